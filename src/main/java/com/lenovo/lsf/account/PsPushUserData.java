/*
 * Stores account and configuration strings in private SharedPreferences under keys built as sid +
 * "#" + confName. Names containing the lowercase substring "st" go to the StNameCache file and all
 * others go to the userdata file. The read, update and delete paths first call loadDefaultValue,
 * which seeds placeholder login entries into userdata when the user name key is missing. Every
 * method catches exceptions, prints the stack trace, and reports failure as false or null instead
 * of throwing.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

/**
 * 用户数据缓存
 */
class PsPushUserData {
	/**
	 * 用户的userid
	 */
	public final static String CONF_USSUSERID = "Userid";
	/**
	 * 用户的username
	 */
	public final static String CONF_USSUSERNAME = "UserName";
	/**
	 * 用户的密码
	 */
	public final static String CONF_USSPASSWORD = "Password";
	/**
	 * 用户登录时间
	 */
	public final static String CONF_USSLOGINTIME = "LoginTime";
	/**
	 * USS返回的st
	 */
	public final static String CONF_USSTGTDATA = "TgtData";
	/**
	 * 用户名密码是否正确
	 */
	public final static String CONF_USSISLOGON = "IsLogon";
	/**
	 * 用户是否设置了密码
	 */
	public final static String CONF_USSISSETPASSWORD = "IsSetPassword";
	/**
	 * 用户的账户类型
	 */
	public final static String CONF_USSACCOUNTTYPE = "AccountType";
	/**
	 * 存储用户一键登录标识
	 */
	public final static String CONF_ONKEY = "onkey";
	/**
	 * 存储服务端解析数据
	 */
	public final static String SID_VERIFICATIONSTATUS = "verificationstatus";

	public final static String CONF_AUTOONKEYLOGIN = "autoOnekeyLogin";
	/**
	 * UserManager服务端解析数据
	 */
	public final static String SID_PUSS = "PushUser";

	/**
	 * 远程的Data
	 */
	public final static String SID_DATA = "DataCache";

	/**
	 * Preference file for entries whose confName contains "st"; getValue, setValue and delValue
	 * all pick the file with the same test.
	 */
	private static final String PREFERENCE_NAME_ST = "StNameCache";
	public final static String SID_CONF = "ConfData";
	public final static String SID_URL = "UrlCache";
	public final static String SID_URLDATA = "UrlData";
	public final static String SID_LUSS = "LenovoUser";

	private final static String COLUMN_SID = "sid";
	private final static String COLUMN_CONFNAME = "confname";
	private final static String COLUMN_CONFVALUE = "confvalue";

	private static final String KEY_PID = "cm_lnv_lsf_pid_share";

	/**
	 * Set once the defaults have been written; it is read and written only inside the synchronized
	 * loadDefaultValue, under the class lock.
	 */
	private static boolean loadDefaultValueFlag = false;

	/**
	 * 向PUserData表中增加一条记录
	 *
	 * @param context
	 *            上下文
	 * @param sid
	 *            需要设置的项目名
	 * @param confName
	 *            需要设置的配置名称
	 * @param confValue
	 *            值是什么
	 */
	public static boolean addValue(Context context, String sid, String confName, String confValue) {
		// Stays false if getting the preferences or committing throws, so callers see false rather
		// than an exception.
		boolean back=false;
		try {
			// Always writes to userdata, with no "st" routing and no default seeding, which is why
			// loadDefaultValue can call it without recursing into itself.
			SharedPreferences.Editor editor = context.getSharedPreferences("userdata", android.content.Context.MODE_PRIVATE).edit();
			editor.putString(sid + "#" + confName, confValue);
			back = editor.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return back;
	}

	/**
	 * 从PUserData表中删除相应记录
	 *
	 * @param context
	 *            上下文
	 * @param sid
	 *            项目名
	 * @param confName
	 *            属性名
	 */
	public static boolean delValue(Context context, String sid, String confName) {
		boolean back=false;
		try {
			loadDefaultValue(context);
			// Uses getValue's routing, so nothing is removed and false is returned when the key is
			// absent from the file that name maps to.
			String result = getValue(context, sid, confName);
			if (result != null) {
				// Same "st" test as getValue, so the removal targets the file the value was just
				// read from.
				SharedPreferences.Editor editor = context.getSharedPreferences(confName.indexOf("st") >= 0 ? PREFERENCE_NAME_ST : "userdata", android.content.Context.MODE_PRIVATE).edit();
				editor.remove(sid + "#" + confName);
				back = editor.commit();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return back;
	}

	/**
	 *
	 * @description 删除缓存的AccountName所有信息
	 * @param context
	 * @return
	 */
	public static boolean delAllStValue(Context context) {
		boolean back=false;
		try {
			// Clears every entry of StNameCache for all sids and leaves userdata untouched.
			SharedPreferences stPreferences = context.getSharedPreferences(PREFERENCE_NAME_ST, android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor =stPreferences.edit();
			editor.clear();
			back = editor.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return back;
	}

	/**
	 * 删除PUserData表中一个类型的数据
	 * @param context 上下文
	 * @param sid 项目名
	 */
	public static boolean delAllValue(Context context, String sid) {
		boolean back = false;
		loadDefaultValue(context);
		try {
			SharedPreferences stPreferences = context.getSharedPreferences("userdata", android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor =stPreferences.edit();
			// Iterates a snapshot from getAll while removals are queued on the editor, so the loop
			// is not disturbed by them.
			Map<?, ?> map = stPreferences.getAll();
			Iterator<?> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				Object objkey = entry.getKey();
				// Matches sid anywhere in the key, not only before "#": sid "PushUser" matches
				// "PushUser#UserName", and it also matches a key whose confName contains that
				// text.
				if (objkey.toString().indexOf(sid) >= 0) {
					editor.remove(objkey.toString());
				}
			}

			// Commits even when no key matched and returns the commit result.
			back = editor.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return back;
	}

	/**
	 * 更新PUserData指定记录中的属性值
	 *
	 * @param context
	 *            上下文
	 * @param sid
	 *            项目名
	 * @param confName
	 *            属性名
	 * @param confValue
	 *            属性值
	 */
	public static boolean setValue(Context context, String sid, String confName, String confValue) {
		boolean isSuess = false;
		loadDefaultValue(context);
		try {
			// For SID_LUSS, and only when both environment checks pass, the value is also handed
			// to PsUserServerToolkitL under the same composite key; the local write below still
			// happens.
			if (PsCheckEnvUtil.canSsoLogin(context) && PsCheckEnvUtil.isLeCloudHelper(context) && sid.equals(SID_LUSS)) {
				PsUserServerToolkitL.setUserData(context, sid + "#" + confName, confValue);
			}
			// Example: "verificationstatus" contains "st" and is stored in StNameCache, while
			// "UserName" is stored in userdata.
			if (confName.indexOf("st") >= 0) {

				SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME_ST, android.content.Context.MODE_PRIVATE).edit();
				editor.putString(sid + "#" + confName, confValue);
				editor.commit();
				isSuess = true;
			} else {

				SharedPreferences.Editor editor = context.getSharedPreferences("userdata", android.content.Context.MODE_PRIVATE).edit();
				editor.putString(sid + "#" + confName, confValue);
				isSuess = editor.commit();
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return isSuess;
	}

	/**
	 * @param context
	 *            上下文
	 * @param sid
	 *            项目编号
	 * @param confName
	 *            属性名
	 * @return confValue 属性值
	 */
	public static String getValue(Context context, String sid, String confName) {
		String back = null;
		loadDefaultValue(context);
		try {
			// The test is case-sensitive, so "Status", which has no lowercase "st", is read from
			// userdata.
			if (confName.indexOf("st") >= 0) {
				SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME_ST, android.content.Context.MODE_PRIVATE);
				back = preferences.getString(sid + "#" + confName, null);

			} else {
				SharedPreferences preferences = context.getSharedPreferences("userdata", android.content.Context.MODE_PRIVATE);
				// Checks the key with contains first, so a missing entry yields null.
				if (preferences.contains(sid + "#" + confName)) {
					back = preferences.getString(sid + "#" + confName, null);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return back;

	}

	/**
	 * 写入PUserData的默认值
	 *
	 * @param context 上下文
	 */
	private synchronized static void loadDefaultValue(Context context) {

		// Because the method is synchronized, concurrent first callers cannot both run the
		// seeding.
		if (loadDefaultValueFlag == false) {
			SharedPreferences preferences = context.getSharedPreferences("userdata", android.content.Context.MODE_PRIVATE);
			// Seeds only when the user name key is missing, using empty strings and "0" as
			// logged-out placeholders.
			if (!preferences.contains(PsPushUserData.SID_PUSS + "#" + PsPushUserData.CONF_USSUSERNAME)) {

				addValue(context, PsPushUserData.SID_PUSS, PsPushUserData.CONF_USSUSERNAME, "");
				addValue(context, PsPushUserData.SID_PUSS, PsPushUserData.CONF_USSPASSWORD, "");
				addValue(context, PsPushUserData.SID_PUSS, PsPushUserData.CONF_USSISLOGON, "0");
				PsPushUserData.addValue(context, "PushMail", "IsBindedPush", "0");

				loadDefaultValueFlag = true;
			}
		}

	}

}
