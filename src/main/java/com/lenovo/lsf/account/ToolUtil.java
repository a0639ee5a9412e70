/*
 * Runs an SMS-based one-step account registration and parses the XML replies.
 * getOneKeyRegisterDataNew posts device details, a generated six-digit password and, where found,
 * the subscriber ID and operator codes. It then parses the reply into a OneKeyInfo holding a query
 * key, a lifetime, phone number lists and a message body. sendMessage sends a given text to the
 * first number of a list, and getOneKeyRegisterResultNew polls with the stored query key. The
 * static oneKeyInfo field links these steps: parseOneKeyRegisterData writes it and the poll reads
 * it, so polling needs a prior data request that got HTTP 200.
 */
package com.lenovo.lsf.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.Reader;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class ToolUtil {

	/**
	 * Cached lazily by getSource; setSource replaces it, and a null set here makes the next
	 * getSource query the device again.
	 */
	private static String source;

	/**
	 * One request object is shared by every post in this class.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);

	private static final String TAG = "ToolKit";

	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";

	/**
	 * Latest registration data from parseOneKeyRegisterData; getOneKeyRegisterResultNew takes its
	 * query key from here.
	 */
	public static OneKeyInfo oneKeyInfo;

	public static String getSource(Context context) {
		// A null from PsDeviceInfo is not cached, so the lookup repeats on the next call.
		if (source == null) {
			source = PsDeviceInfo.getSource(context);
		}
		return source;
	}

	public static void setSource(String source) {
		ToolUtil.source = source;
	}

	/**
	 * 产生随机密码，专为一键注册用
	 * @return
	 */
	private static String getRandomPassword() {
		StringBuffer returnString = null;
		int a;
		returnString = new StringBuffer();
		// Ten characters: a is 0 to 9; an even a appends that digit, and an odd a appends a
		// letter, lowercase when a % 3 == 1 (1 or 7) and uppercase for 3, 5 or 9. For example, a =
		// 4 appends "4" and a = 7 appends a letter from 'a' to 'z'.
		for (int i = 0; i < 10; i++) {
			a = (int) (Math.random() * 10);
			char x = ((a % 3 == 1) ? (char) ('a' + Math.random() * 26) : (char) ('A' + Math.random() * 26));
			if (a % 2 == 0) {
				returnString.append(a);
			} else {
				returnString.append(x);
			}
		}
		return returnString.toString();
	}

	/**
	 * 获取一键注册初始数据
	 * 
	 * @param context
	 * @return
	 */
	public static OneKeyInfo getOneKeyRegisterDataNew(Context context) {

		String deviceid = PsDeviceInfo.getDeviceId(context);
		OneKeyInfo oneKeyInfo = new OneKeyInfo();
		// Without a device ID no request is made and the result carries only error code USS-0201.
		if (deviceid == null) {
			oneKeyInfo.setErrorMessage("USS-0201");
		} else {

			String userServer = PsServerInfo.queryServerUrl(context, "uss");
			Log.d(TAG, "getOneKeyRegisterDataNew : userServer == " + userServer);
			String url = userServer + "accounts/1.4/user/new/sms";
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String param;

			SecureRandom rand = new SecureRandom();
			// nextInt(999999) yields 0 to 999998, and values under 100000 are lifted by 100000, so
			// the password always has six digits: 42 becomes 100042.
			int value = rand.nextInt(999999);
			String password = "";
			if (value < 100000) {
				value = value + 100000;
				password = "" + value;
			} else {
				password = "" + value;
			}

			String sourceValue = getSource(context);
			String deviceidType = PsDeviceInfo.getDeviceidType(context);
			String devicecategory = PsDeviceInfo.getDeviceCategory(context);
			String devicevendor = PsDeviceInfo.getDeviceVendor(context);
			String devicefamily = PsDeviceInfo.getDeviceFamily(context);
			String devicemodel = PsDeviceInfo.getDeviceModel(context);
			String lang = PsDeviceInfo.getLanguage(context);

			param = "password=" + password + "&source="
					+ sourceValue + "&deviceidtype=" + deviceidType
					+ "&deviceid=" + deviceid + "&devicecategory="
					+ devicecategory + "&devicevendor=" + devicevendor + "&devicefamily="
					+ devicefamily + "&devicemodel=" + devicemodel + "&lang="
					+ lang + "&type=1";

			// Slot 0 is tried first and slot 1 only when slot 0 gives null or an empty string; if
			// both are empty, no imsi parameter is sent.
			String imsi = ToolUtil.getIMSI(context,0);
			String imsi1 = ToolUtil.getIMSI(context,1);
			if (imsi == null || imsi.equals("")){
				if (imsi1 == null|| imsi1.equals("")){
					imsi = null;
				}else {
					imsi = imsi1;
				}
			}
			if (imsi != null) {
				param = param + "&imsi=" + imsi;
			}
			// Operator codes are appended only when getSimString yields a non-blank value; with a
			// null IMSI and no operator string both are left out.
			String sim = getSimString(imsi, mTelephonyMgr.getSimOperator());
			Log.d(TAG, "simOperator  ======= "+sim);
			if (sim != null && !sim.trim().equals("")) {
				param = param + "&so=" + sim;
			}
			String networkOperator = getSimString(imsi, mTelephonyMgr.getNetworkOperator());
			Log.d(TAG, "networkOperator  ======= "+networkOperator);
			if (networkOperator != null && !networkOperator.trim().equals("")) {
				param = param + "&no=" + networkOperator;
			}
			

			// The password is masked in the log while the real value is posted.
			Log.d(TAG, "postData === " + param.replace("password=" + password, "password=***"));

			PsPushHttpReturn phr = mRequest.executeHttpPost(context, url, param, CONTENTTYPE);
			// On 200 the parsed data becomes the result, and the locally generated password is
			// stored on it for the caller.
			if (phr.code == 200) {
				oneKeyInfo = parseOneKeyRegisterData(phr.reader);
				if (oneKeyInfo != null) {
					oneKeyInfo.setPassword(password);
				}
			} else {
				// A fault text starting with USS in any case is kept as is; otherwise the HTTP
				// code is turned into a code, so 500 gives "USS-0500". On this path the static
				// oneKeyInfo is left unchanged.
				String faultInfo = PsXmlDataToolkit.parseFault(context, phr.reader);
				if (faultInfo == null) {
					oneKeyInfo.setErrorMessage("USS-0" + String.valueOf(phr.code));
				} else {
					if (faultInfo.substring(0, 3).equalsIgnoreCase("USS")) {
						oneKeyInfo.setErrorMessage(faultInfo);
					} else {
						oneKeyInfo.setErrorMessage("USS-0" + String.valueOf(phr.code));
					}
				}
			}
		}
		return oneKeyInfo;
	}

	/**
	 * Picks an operator code. A null or blank sim falls back to the first five IMSI characters, or
	 * null when the IMSI is null or five characters or shorter. A sim without a comma is returned
	 * unchanged. For a comma list, the first part containing "46" wins, then the second; for
	 * "310260,46001" the result is "46001".
	 */
	private static String getSimString(String imsi, String sim) {
		Log.d(TAG, "getSimString  sim  ======= "+sim);
		String[] simArray;
		if (sim != null && sim.trim().length() > 0){
			if (sim.contains(",")) {
				simArray = sim.split(",");
				Log.d(TAG, "sim.split() ======= "+simArray);
				if (simArray.length > 0) {
					if (simArray[0].contains("46")) {
						sim = simArray[0];
					} else if (simArray.length > 1 && simArray[1].contains("46")){
						sim = simArray[1];
					} else {
						sim = null;
					}
				} else {
					if (imsi != null && imsi.length() > 5){
						sim = imsi.substring(0, 5);
					} else {
						sim = null;
					}
				}
			}
		} else {
			if (imsi != null && imsi.length() > 5){
				sim = imsi.substring(0, 5);
			} else {
				sim = null;
			}
		}
		return sim;
	}

	/**
	 * 用于查询一键注册后，lid是否生成
	 * 
	 * @param context
	 * @param value
	 * @return
	 */
	public static String getOneKeyRegisterResultNew(Context context, String value) {

		// Precondition: oneKeyInfo must already be set by an earlier data request, since its query
		// key is posted as k.
		String userServer = PsServerInfo.queryServerUrl(context, "uss");
		String url = userServer + "accounts/1.4/user/q/sms";
		String param = "k=" + oneKeyInfo.getQueryMessage() + "&type"
				+ "=1";
		PsPushHttpReturn phr = mRequest.executeHttpPost(context, url, param, CONTENTTYPE);
		String result = null;
		// A 200 reply without a status tag is reported as "USS-0200"; error replies map to codes
		// the same way as in getOneKeyRegisterDataNew.
		if (phr.code == 200) {
			result = parseOneKeyRegisterResult(phr.reader);
			if (result == null) {
				result = "USS-0200";
			}
		} else {
			result = PsXmlDataToolkit.parseFault(context, phr.reader);
			if (result == null) {
				result = "USS-0" + String.valueOf(phr.code);
			} else {
				if (!result.substring(0, 3).equalsIgnoreCase("USS")) {
					result = "USS-0" + String.valueOf(phr.code);
				}
			}
		}
		return result;
	}

	/**
	 * 解析一键注册后，lid是否生成
	 * 
	 * @param reader
	 * @return
	 */
	private static String parseOneKeyRegisterResult(Reader reader) {
		// Returns "username:password:status:flag", where absent tags appear as the text "null". It
		// returns null only when status is missing or empty.
		String status = null;
		String flag = null;
		String lenovoid = null;
		String password = null;
		// Parse errors are only printed, so values read before the error still count toward the
		// result.
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(reader);

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("username")) {
						lenovoid = xpp.nextText();
					} else if (name.equalsIgnoreCase("password")) {
						password = xpp.nextText();
					} else if (name.equalsIgnoreCase("status")) {
						status = xpp.nextText();
					} else if (name.equalsIgnoreCase("flag")) {
						flag = xpp.nextText();
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (status == null || status.equals("")) {
			return null;
		} else {
			return lenovoid + ":" + password + ":" + status + ":" + flag;
		}
	}

	/**
	 * 从结果中解析出一键注册初始数据
	 * 
	 * @param reader
	 * @return
	 */
	private static OneKeyInfo parseOneKeyRegisterData(Reader reader) {
		// Each from and to tag is appended in document order, while for k, ttl and body the last
		// occurrence wins.
		String queryMessage = null;
		String invalidTime = null;
		ArrayList<String> numberFromList = new ArrayList<String>();
		ArrayList<String> numberSendList = new ArrayList<String>();
		String body = null;
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(reader);

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("k")) {
						queryMessage = xpp.nextText();
					} else if (name.equalsIgnoreCase("ttl")) {
						invalidTime = xpp.nextText();
					} else if (name.equalsIgnoreCase("from")) {
						numberFromList.add(xpp.nextText());
					} else if (name.equalsIgnoreCase("to")) {
						numberSendList.add(xpp.nextText());
					} else if (name.equalsIgnoreCase("body")) {
						body = xpp.nextText();
					}
					break;
				}
				eventType = xpp.next();
			}

			// A fresh object replaces the static one on each call. Absent tags set null here
			// rather than keeping the class defaults, so a reply without k leaves a null query
			// key.
			oneKeyInfo = new OneKeyInfo();
			oneKeyInfo.setQueryMessage(queryMessage);
			oneKeyInfo.setInvalidTime(invalidTime);
			oneKeyInfo.setNumberFromList(numberFromList);
			oneKeyInfo.setNumberSendList(numberSendList);
			oneKeyInfo.setSendBody(body);
		} catch (Exception e) {
			e.printStackTrace();
			oneKeyInfo = new OneKeyInfo();
		}

		// When parsing throws, empty data is returned, never an earlier call's.
		return oneKeyInfo;
	}

	/**
	 * The text of each country tag is the key and the latest id text the value. An entry is
	 * written when a lang tag starts, so id and country must come before lang. A lang with no
	 * earlier country stores a null key.
	 */
	private static Map<String, String> parseGetCountryResult(Reader reader) {
		String id = null;
		String language = null;
		Map<String, String> idAndLanguageMap = new HashMap<String, String>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(reader);

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("id")) {
						id = xpp.nextText();
					} else if (name.equalsIgnoreCase("country")) {
						language = xpp.nextText();
					} else if (name.equalsIgnoreCase("lang")) {
						idAndLanguageMap.put(language, id);
					}
					break;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return idAndLanguageMap;
	}

	/**
	 * 获取Pid和pid的别名一一对应
	 * 
	 * @param reader
	 * @return
	 */
	private static Map<String, String> parseGetPidAliasResult(Reader reader) {
		// Each onepid tag must be followed at once by a pid element and then, right after pid's
		// end, by a pidalias element. When the tag found is not the expected one, that value stays
		// null in the map.
		Map<String, String> PidAlias = new HashMap<String, String>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(reader);

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = xpp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("onepid")) {
						String pid = null;
						String pidalias = null;
						xpp.next();
						if (xpp.getName().equalsIgnoreCase("pid")) {
							pid = xpp.nextText();
						}
						xpp.next();
						if (xpp.getName().equalsIgnoreCase("pidalias")) {
							pidalias = xpp.nextText();
						}
						PidAlias.put(pid, pidalias);
					}

					break;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return PidAlias;
	}

	/**
	 * Only the first number in the list gets the message. A null or empty list sends nothing, and
	 * a send failure is thrown on to the caller. The sent status goes out as a broadcast with the action
	 * "SMS_SEND_ACTIOIN".
	 */
	public static void sendMessage(Context context, String message, ArrayList<String> numberSendList) {

		SmsManager sm = SmsManager.getDefault();
		Intent it = new Intent("SMS_SEND_ACTIOIN");
		// With the same action and request code 1, repeated calls get a matching PendingIntent
		// rather than separate ones.
		PendingIntent mi = PendingIntent.getBroadcast(context, 1, it, PendingIntent.FLAG_IMMUTABLE);
		if (numberSendList != null) {
			if (numberSendList.size() > 0) {
				try {
					// The delivery intent is null, so only the sent status is reported, not
					// delivery.
					sm.sendTextMessage(numberSendList.get(0), null, message, mi, null);
				} catch (Exception e) {
					throw new RuntimeException("SMS not sent", e);
				}
			}
		}
	}
	
	/**
	 * Tries getSubscriberId(int), then getSubscriberIdGemini(int), then the plain
	 * getSubscriberId(), moving on only when the previous result is null or empty. The last step
	 * ignores type, so slot 1 can return the slot 0 ID. Each failure is swallowed, and null means
	 * none worked.
	 */
	public static String getIMSI(Context context, int type) {
		String imsi = null;
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// dual-sim
		try {
			imsi = (String) getTelephonyManagerInvoke(mTelephonyMgr,
					"getSubscriberId", type);
		} catch (Exception e) {
		}

		if (imsi == null || imsi.length() == 0) {
			try {
				imsi = (String) getTelephonyManagerInvoke(mTelephonyMgr,
						"getSubscriberIdGemini", type);
			} catch (Exception e) {
			}
		}

		if (imsi == null || imsi.length() == 0) {

			try {
				imsi = mTelephonyMgr.getSubscriberId();
			} catch (Exception e) {
			}
		}
		return imsi;
	}
	
	/**
	 * Returns null when the name is not declared on TelephonyManager, when no public method with
	 * one int parameter exists on the runtime class, or when the call throws.
	 */
	private static Object getTelephonyManagerInvoke(
			TelephonyManager mTelephonyMgr, String methodName, int index)
	{
		Object invokeResult = null;
		try {
			if (getMethodDeclaration(TelephonyManager.class, methodName)) {
				Method method = mTelephonyMgr.getClass().getMethod(methodName,
						int.class);
				invokeResult = method.invoke(mTelephonyMgr, new Object[] { index });
			}
		} catch (Exception e) {
			invokeResult = null;
		}
		
		return invokeResult;
	}
	/**
	 * Matches by name only, over methods declared directly on the given class, whatever their
	 * parameters.
	 */
	private static boolean getMethodDeclaration(Class<?> mClass,
			String methodName)
	{
		boolean isDeclaration = false;
		try {
			Method[] methods = mClass.getDeclaredMethods();
			int count = methods.length;
			for (int i = 0; i < count; i++) {
				String method = methods[i].getName();
				if (methodName.equals(method)) {
					isDeclaration = true;
				}
			}
		} catch (Exception e) {
			isDeclaration = false;
		}
		return isDeclaration;
	}
	
	/**
	 * The key is "LenovoID_" followed by year, two-digit month and two-digit day with no
	 * separators. Calendar.MONTH is zero-based, so January is 00.
	 */
	public static String getOneKeyLoginTimesKeyInOneDay() {
		// Uses the default time zone, so the key changes at local midnight; the fifth day of the
		// third month appends "0205".
		Calendar calendar = Calendar.getInstance();
		
		StringBuilder key = new StringBuilder();
		key.append("LenovoID_");
		key.append(calendar.get(Calendar.YEAR)).append(String.format("%02d", calendar.get(Calendar.MONTH)))
		.append(String.format("%02d", calendar.get(Calendar.DATE)));
		return key.toString();
	
	}
	/**
	 * Holds one registration reply and its outcome. Defaults are empty strings, a ttl of "0",
	 * empty lists and a null error.
	 */
	public static class OneKeyInfo {

		private String queryMessage = "";

		/**
		 * Kept as the raw ttl text; nothing here converts it to a number.
		 */
		private String invalidTime = "0";

		private ArrayList<String> numberFromList = new ArrayList<String>();

		private ArrayList<String> numberSendList = new ArrayList<String>();

		private String Password = "";

		private String sendBody = "";

		/**
		 * Stays null unless getOneKeyRegisterDataNew records a failure code such as USS-0201.
		 */
		private String errorMessage;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("{one key info}");
			sb.append("{query Message|" + queryMessage);
			sb.append("||invalidTime|" + invalidTime);
			sb.append("||numberFromList|" + numberFromList);
			sb.append("||numberSendList|" + numberSendList);
			sb.append("||sendBody|" + sendBody);
			sb.append("||Password|" + Password);
			sb.append("||errorMessage|" + errorMessage);
			sb.append("}");
			return sb.toString();
		}

		public String getQueryMessage() {
			return queryMessage;
		}

		public String getPassword() {
			return Password;
		}

		public void setPassword(String password) {
			Password = password;
		}

		public void setQueryMessage(String queryMessage) {
			this.queryMessage = queryMessage;
		}

		public String getInvalidTime() {
			return invalidTime;
		}

		public void setInvalidTime(String invalidTime) {
			this.invalidTime = invalidTime;
		}

		public ArrayList<String> getNumberFromList() {
			return numberFromList;
		}

		/**
		 * Stores the given list itself, not a copy, and the getter returns that same list.
		 */
		public void setNumberFromList(ArrayList<String> numberFromList) {
			this.numberFromList = numberFromList;
		}

		public ArrayList<String> getNumberSendList() {
			return numberSendList;
		}

		public void setNumberSendList(ArrayList<String> numberSendList) {
			this.numberSendList = numberSendList;
		}

		public String getSendBody() {
			return sendBody;
		}

		public void setSendBody(String sendBody) {
			this.sendBody = sendBody;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
	}

}
