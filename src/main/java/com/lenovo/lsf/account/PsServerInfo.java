/*
 * Resolves the base URL of a named backend service and caches it, with its lifetime, in the
 * private ldsCache preference file. queryServerUrl first settles the lookup server: the cached
 * "lds" value, a built-in default, or an address read from a signature-matched companion app's
 * file, and any change wipes the cache. It then maps short aliases to service ids and returns a
 * cached URL while it is within its TTL. Otherwise it queries the lookup server over HTTP,
 * parseServerUrl reads Address and TTL from the XML reply and caches them, and a built-in
 * per-service default is the last fallback.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.Time;

import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 存储服务器地址和任务相关内容类
 */
class PsServerInfo {

	/**
	 * Status code of the most recent HTTP attempt, kept as a string; null until the first network
	 * query, and shared by all callers.
	 */
	private static String mErrorCode = null;

	private static String defLds = "http://lds.service-host.example/";

	/**
	 * One request object shared by every query.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(false);

	/**
	 * Maps aliases to service ids and returns any other value unchanged: "uss" gives "russ001",
	 * and "russ001" stays "russ001".
	 */
	private static String getSid(String sid) {
		if ("rwebdsk".equals(sid)) {
			return "rpbs001";
		}
		else if ("rfw0001".equals(sid)) {
			return "rfus001";
		}
		else if ("pay".equals(sid)) {
			return "rpay001";
		}
		else if ("psb".equals(sid)) {
			return "rpsb001";
		}
		else if ("uss".equals(sid)) {
			return "russ001";
		}
		else if ("wth".equals(sid)) {
			return "rwthr01";
		}

		return sid;
	}

	/**
	 * Returns null for any id not listed, so queryServerUrl can itself return null.
	 */
	private static String getDefaultUrl(String sid) {
		if ("rpbs001".equals(sid)) {
			return "http://pbs.service-host.example/";
		}
		else if ("rfus001".equals(sid)) {
			return "http://fus.service-host.example/";
		}
		else if ("rpay001".equals(sid)) {
			return "https://pay.service-host.example/";
		}
		else if ("rpsb001".equals(sid)) {
			return "http://psb.service-host.example/";
		}
		else if ("russ001".equals(sid)) {
			return "https://uss.service-host.example/";
		}
		else if ("rwthr01".equals(sid)) {
			return "http://wth.service-host.example/";
		}
		else if ("rapp001".equals(sid)) {
			return "http://ams.service-host.example/";
		}
		return null;
	}

	/**
	 * 查询服务器地址：缓存未过期时直接返回缓存，否则联网读取
	 */
	public static String queryServerUrl(Context context, String sid) {
		// Null unless the companion signature check and file read both succeed.
		String oldUrl=getChangeServerAddress(context);

		String ldsAddr = getValue(context, "lds");
		// When no lookup address is stored, the cache is wiped before the default is saved, so no
		// URL resolved against an earlier server survives.
		if (ldsAddr == null) {
			ldsAddr = defLds;
			delAllValues(context);
			setValue(context, "lds", ldsAddr);
		}
		// An override that differs from the stored address wipes the cache and replaces it; later
		// calls find them equal and keep the cache.
		if(oldUrl!=null && !oldUrl.equals(ldsAddr)){
			delAllValues(context);
			setValue(context, "lds", oldUrl);
		}

		// From here on the id forms the cache keys id + "url", id + "time" and id + "ttl".
		sid = getSid(sid);

		try {
			String url = getValue(context, sid + "url");
			if (url != null && !"".equals(url)) {
				String time = getValue(context, sid + "time");
				String ttl = getValue(context, sid + "ttl");
				// Example: time 1000 and ttl 3600 give 4600, then 4540 after the 60-second margin,
				// so the cached URL is returned while now is below 4540. A missing or non-numeric
				// time or ttl throws NumberFormatException, which is caught below, and the lookup
				// falls through to the network.
				long expiretime = Long.valueOf(time) + Long.valueOf(ttl);
				expiretime = expiretime - 60;// 提前60秒过期
				Time t = new Time();
				t.setToNow(); // 取得系统时间。
				// Seconds since the epoch, the same unit as the stored time.
				long curtime = t.toMillis(false) / 1000;
				if (curtime < expiretime) {
					return url;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// 没有在缓存中,或者缓存过期了,联网读取
		String didt = "unknown", did = "unknown";

		// On failure only didt is reset; did keeps whatever value it had reached.
		try {
			didt = PsDeviceInfo.getDeviceidType(context);
			did = PsDeviceInfo.getDeviceId(context);
		}
		catch (Exception e) {
			didt = "unknown";
		}

		String lds = getValue(context, "lds");
		// Without a lookup address no query can be built, so the built-in default for the id is
		// returned.
		if (lds == null) {

			return getDefaultUrl(sid);

		}
		String sUrl = lds + "addr/1.0/query?sid=" + sid + "&didt=" + didt + "&did=" + did;
		// 最多重试2次
		for (int i = 0; i < 3; i++) {
			PsPushHttpReturn phr = mRequest.executeHttpGet(context, sUrl);
			mErrorCode = String.valueOf(phr.code);
			if (phr.code == 200) {
				// A 200 reply ends the loop even if parsing yields nothing; parseServerUrl then
				// falls back to the cached URL, not the built-in default.
				return parseServerUrl(context, phr.reader, sid);
			}
			else if (i != 2) {
				try {
					Thread.sleep((i + 1) * 1000);
				}
				catch (InterruptedException e) {
				}
			}
		}
		return getDefaultUrl(sid);
	}

	private static String parseServerUrl(Context context, Reader reader, String sid) {

		String url = null;
		String ttl = null;
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			// Walks the whole document and matches tag names case-insensitively; a repeated
			// Address or TTL tag overwrites the earlier one, so the last one wins.
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("Address")) {
						url = xpp.nextText();
					}
					else if (xpp.getName().equalsIgnoreCase("TTL")) {
						ttl = xpp.nextText();
					}
				}
				eventType = xpp.next();
			}
			// ttl和url同时不为空，才是正确的，才应该存入pref文件
			if (url != null && ttl != null) {

				// The fetch time is stored now, so expiry is measured from when the reply was
				// parsed.
				Time t = new Time();
				t.setToNow(); // 取得系统时间。
				long curtime = t.toMillis(false) / 1000;
				setValue(context, sid + "url", url);
				setValue(context, sid + "ttl", ttl);
				setValue(context, sid + "time", String.valueOf(curtime));

			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// When no Address was parsed, returns whatever URL is cached for the id, which may be
		// expired or null.
		return url == null ? getValue(context, sid + "url") : url;
	}

	/**
	 * 获取最后一次请求的错误代码
	 */
	public static String getLastError() {
		return mErrorCode;
	}

	/**
	 * Returns the first line of files/lds.cfg in the companion package's data directory, only when
	 * that package's signature matches this app's; a failed check, a missing or empty file, or any
	 * exception gives null.
	 */
	private static String  getChangeServerAddress(Context context) {
		String tempAddress=null;
		String oldChangeServerAddress = null;
		BufferedReader mBufferReader = null;
		try {
			if (context.getPackageManager().checkSignatures(context.getPackageName(),
					"com.lenovo.ChangeServerAddress") != PackageManager.SIGNATURE_MATCH) {
				return null;
			}
			oldChangeServerAddress = context.getPackageManager()
					.getApplicationInfo("com.lenovo.ChangeServerAddress",
							PackageManager.GET_META_DATA).dataDir
					+ "/files/lds.cfg";

			File file = new File(oldChangeServerAddress);
			if (!file.exists()) {
				return null;
			}
			mBufferReader = new BufferedReader(new FileReader(file));
			tempAddress = mBufferReader.readLine();
			if (tempAddress !=null) {
				return tempAddress;
			}else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}finally{
			// The finally block closes the reader on every path that opened it, including the
			// early returns.
			if(mBufferReader != null)
				try{
					mBufferReader.close();
				}catch (Exception e){}
		}

	}
	/**
	 * Public reader of ldsCache, also used for the "lds" key; returns null when the key is absent.
	 */
	public static String getValue(Context context, String confName) {
		String back = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences("ldsCache", android.content.Context.MODE_PRIVATE);
			if (preferences.contains(confName)) {
				back = preferences.getString(confName, null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return back;
	}

	private static boolean setValue(Context context, String confName, String confValue) {
		boolean back = false;
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("ldsCache", android.content.Context.MODE_PRIVATE).edit();
			editor.putString(confName, confValue);
			back = editor.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return back;
	}

	@SuppressWarnings("unchecked")
	private static boolean delAllValues(Context context) {
		boolean back = false;
		Map map = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences("ldsCache", android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			map = preferences.getAll();
			// An already empty file counts as success without a commit.
			if (map == null || map.isEmpty()) {
				back = true;
			}
			else {
				Iterator iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object objkey = entry.getKey();
					editor.remove(objkey.toString());
				}
				back = editor.commit();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return back;
	}

}
