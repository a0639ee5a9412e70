/*
 * Resolves the base URL for a named service through a directory server and caches results in the
 * ldsCache preferences. resolveServerAddress first takes a directory URL from a config file owned
 * by a same-signed package, if one exists. It then returns a cached service URL if that has not
 * expired. Otherwise it queries the directory up to three times, parses Address and TTL from the
 * XML reply and stores them. When every query fails, it falls back to a fixed URL, which exists
 * only for the pay service.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;

import com.lenovo.lsf.payment.util.http.HttpRequester;
import com.lenovo.lsf.payment.util.http.HttpResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerAddressResolver {
	/**
	 * Status code of the most recent directory request, updated on each attempt.
	 */
	private static String lastStatusCode = null;
	private static String defaultServerUrl = "https://directory.example/";

	private static HttpRequester httpFetcher = new HttpRequester(false);

	/**
	 * Maps the alias pay to rpay001; any other value, including null, passes through unchanged.
	 */
	private static String toServiceCode(String service) {
		if ("pay".equals(service)) {
			service = "rpay001";
		}
		return service;
	}

	private static String getFixedServerUrl(String service) {
		if ("rpay001".equals(service)) {
			return "https://checkout.example/";
		}

		return null;
	}

	public static String resolveServerAddress(Context context, String service) {
		String fileServerUrl = readAddressFile(context);

		// No stored directory URL means an empty or new cache, so the whole cache is wiped and the
		// default directory is stored.
		String ldsAddress = getCachedValue(context, "lds");
		if (ldsAddress == null) {
			ldsAddress = defaultServerUrl;

			clearCache(context);

			putCachedValue(context, "lds", ldsAddress);
		}

		// Switching directories wipes every cached service entry, so URLs from the old directory
		// are not reused.
		if ((fileServerUrl != null) && (!fileServerUrl.equals(ldsAddress))) {
			clearCache(context);

			putCachedValue(context, "lds", fileServerUrl);
		}

		service = toServiceCode(service);

		// Keys are the service code plus a suffix: for example, pay becomes rpay001url,
		// rpay001time and rpay001ttl.
		String cachedUrl = getCachedValue(context, service + "url");
		String ts = getCachedValue(context, service + "time");
		String ttl = getCachedValue(context, service + "ttl");

		String cachedSvrUrl = getValidCachedUrl(context, service, cachedUrl, ts, ttl);

		if (cachedSvrUrl == null) {
			String did = "unknown";
			String didtype;
			// If getIdType throws, both values become unknown; if only getDeviceId throws, didtype
			// is still reset to unknown and did keeps its default.
			try {
				didtype = DeviceInfo.getIdType(context);

				did = DeviceInfo.getDeviceId(context);
			}catch (Exception e) {
				didtype = "unknown";
			}

			String requestUrl = getCachedValue(context, "lds");

			// Query values are appended without URL encoding.
			requestUrl = requestUrl + "addr/1.0/query?sid=" + service + "&didt=" + didtype + "&did=" + did;

			// Three attempts, with a 1-second sleep after the first failure and a 2-second sleep
			// after the second, none after the last; an interrupt just cuts a sleep short.
			int retry = 3;
			for (int i = 0; i < retry; i++) {
				HttpResult result = httpFetcher.fetch(context, requestUrl);
			
				lastStatusCode = String.valueOf(result.statusCode);
				if (result.statusCode == 200) {
					return parseAddressXml(context, result.reader, service);
				}
				if (i != retry - 1) {
					try {
						Thread.sleep((i + 1) * 1000);
					} catch (InterruptedException ignored) {
					}
				}

			}

			return getFixedServerUrl(service);
		}

		// At this point cachedUrl equals the validated value, since it was non-null and unexpired.
		return cachedUrl;
	}

	private static String parseAddressXml(Context context, Reader reader, String service) {
		String address = null;
		String ttl = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(reader);
			int nEventCode = parser.getEventType();
			for (;; nEventCode = parser.next()) {
				if (nEventCode == XmlPullParser.END_DOCUMENT) {
					break;
				}
				switch (nEventCode) {
				case XmlPullParser.START_TAG:
					String localName = parser.getName();
					if (localName.equalsIgnoreCase("Address")) {
						address = parser.nextText();
					} else if (localName.equalsIgnoreCase("TTL")) {
						ttl = parser.nextText();
					}
					break;
				}
			}
			// The cache is written only when both tags were found; the timestamp is stored in
			// seconds.
			if ((address != null) && (ttl != null)) {
				Time time = new Time();
				time.setToNow();

				putCachedValue(context, service + "url", address);
				putCachedValue(context, service + "ttl", ttl);
				putCachedValue(context, service + "time", String.valueOf(time.toMillis(false) / 1000L));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On a parse failure or a missing Address tag, the stored URL is returned without any
		// expiry check, or null if none is stored.
		if (address == null) {
			address = getCachedValue(context, service + "url");
		}
		return address;
	}

	private static String readAddressFile(Context context) {
		BufferedReader in = null;
		try {
			PackageManager pm = context.getPackageManager();
			// Only a package signed with the same certificate as this app may supply the override;
			// otherwise, or if that package is not installed, the result is null.
			if (pm.checkSignatures(context.getPackageName(), "com.lenovo.pay.ChangeServerAddress") != PackageManager.SIGNATURE_MATCH) {
				return null;
			}
			ApplicationInfo info = pm.getApplicationInfo("com.lenovo.pay.ChangeServerAddress", PackageManager.GET_META_DATA);
			String filePath = info.dataDir + "/files/lds.cfg";
			File f = new File(filePath);
			if (f.exists()) {
				in = new BufferedReader(new FileReader(f));
				// Only the first line is read; an empty file gives null.
				String line = in.readLine();
				if (line != null) {
					return line;
				}
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
		return null;
	}

	public static String getCachedValue(Context context, String name) {
		String result = null;
		try {
			SharedPreferences prefs = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			if (prefs.contains(name))
				result = prefs.getString(name, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean putCachedValue(Context context, String key, String value) {
		boolean result = false;
		try {
			SharedPreferences prefs = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			result = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * An already empty cache counts as success without a commit.
	 */
	private static boolean clearCache(Context context) {
		boolean result = false;
		Map<String, ?> all = null;
		try {
			SharedPreferences prefs = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			all = prefs.getAll();
			if ((all == null) || (all.isEmpty()))
				result = true;
			else {
				for (Map.Entry<String, ?> entry : all.entrySet()) {
					editor.remove(entry.getKey());
				}
				result = editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getValidCachedUrl(Context context, String service, String cachedUrl, String ts, String ttl) {
		try {
			if ((cachedUrl != null) && (!"".equals(cachedUrl))) {
				// The entry expires 60 seconds early: with ts 1000 and ttl 3600 it stays valid
				// while the current second is below 4540. A null or non-numeric ts or ttl throws,
				// and the entry is treated as expired.
				long longTS = Long.valueOf(ts) + Long.valueOf(ttl) - 60L;

				Time time = new Time();
				time.setToNow();

				if (time.toMillis(false) / 1000L >= longTS)
					cachedUrl = null;
			} else {
				cachedUrl = null;
			}
		} catch (Exception e) {
			e.printStackTrace();

			cachedUrl = null;
		}
		return cachedUrl;
	}
}
