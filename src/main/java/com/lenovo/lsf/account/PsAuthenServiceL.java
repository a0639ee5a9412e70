package com.lenovo.lsf.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lsf.util.PsDeviceInfo;

/**
 * This class include some authentication Methods.
 * The developers use these methods to do authentication
 */
public class PsAuthenServiceL {
	/**
	 * Logged at the start of each callback-based getStData and of showAccountPage.
	 */
	private static final String SDK_VERSION = "V4.0.6.6";

	/** Notifies that the callback is over */
	public interface OnAuthenListener {
		/**
		 * A method that indicates the lsf is working done
		 * 
		 * @param success
		 *            TURE for success and NOT then
		 * @param result
		 *            st string
		 */
		public void onFinished(boolean success, String result);
	}

	/** off line */
	final static public int LENOVOUSER_OFFLINE = 1;
	/** on line */
	final static public int LENOVOUSER_ONLINE = 2;
	
	/** user name */
	final static public String PRE_USERNAME = "username";
	
	/** auto onekey login */
	final static public String PRE_AUTO_ONEKEY_LOGIN="auto_onekey_login";
	
	/** auto onekey login with no ui and sso */
	final static String PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO = "auto_onekey_login_no_ui_sso";
	
	/** auto onekey login time out */
	final static public String PRE_AUTO_ONEKEY_LOGIN_TIME_OUT="auto_onekey_login_time_out";
	
	/** auto onekey login handle by self */
	final static public String PRE_AUTO_ONEKEY_LOGIN_HANDLE_BY_SELF="auto_onekey_login_handle_by_self";
	
	/** get st with no check cache */
	final static public String GET_ST_NO_FROM_CATCHE="get_st_no_from_catche";
	

	/**
	 * Returns whether the user is already login lenovo-account system
	 * 
	 * @param context
	 *            context Context object
	 * @return LENOVOUSER_ONLINE if is login and LENOVOUSER_OFFLINE if not
	 */
	public static int getStatus(Context context) {
		// Each accessor routes by the same check: UserAuthen when the com.lenovo.lsf package
		// counts as installed, otherwise OldPsAuthenServiceL. Once the check has a definite answer
		// it is cached, so later calls take the same branch.
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			return UserAuthen.getStatus(context);
		} else {
			return OldPsAuthenServiceL.getStatus(context);
		}
	}

	/**
	 * Returns the user name for now
	 * 
	 * @param context
	 *            context Context object
	 * @return	null if unknown, the user name if known
	 */
	public static String getUserName(Context context) {
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			return UserAuthen.getUserName(context);
		} else {
			return OldPsAuthenServiceL.getUserName(context);
		}
	}
	/** 
	 * Returns the User Id for now
	 * 
	 * @param context
	 * 			context Context object
	 * @return	null if unknown, the user id if known
	 */
	public static String getUserId(Context context){
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			return UserAuthen.getUserId(context);
		} else {
			return OldPsAuthenServiceL.getUserId(context);
		}
    }
	
	/**
	 * Returns the MD5 auth token
	 * 
	 * @param context
	 *            context Context object
	 * @param domainName
	 *            the server name
	 * @return the token, or null on error
	 */

	public static String getMD5AuthToken(Context context, String domainName) {
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			return UserAuthen.getMD5AuthToken(context, domainName);
		} else {
			return OldPsAuthenServiceL.getMD5AuthToken(context, domainName);
		}
	}

	/**
	 * Returns the service ticket
	 * 
	 * @param context
	 *            context Context object
	 * @param domainName
	 *            the server name
	 * @return null is error and the string Of st
	 */
	public static String getStData(Context context, String domainName) {
		// Defaults isReRedirect to false, so a used or expired ticket is not replaced.
		return getStData(context, domainName, false);
	}

	/**
	 * Returns the service ticket. If the st has been used or expired and
	 * isReRedirect is true call getStData return a new st, otherwise return a
	 * error exception
	 * 
	 * @param context
	 *            context Context object
	 * @param domainName
	 *            the server name
	 * @param isReRedirect
	 *            if it is true when st is expired, it will get a new st.
	 * @return null is error and the string Of st
	 */
	public static String getStData(Context context, String domainName,
			boolean isReRedirect) {
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			return UserAuthen.getStData(context, domainName, isReRedirect);
		} else {
			return OldPsAuthenServiceL.getStData(context, domainName,
					isReRedirect);
		}
	}

	/**
	 * Returns a new service ticket if the current is used or null
	 * 
	 * @param context
	 *            context Context object
	 * @param domainName
	 *            the server name
	 * @param listener
	 *            OnAuthenListener instance
	 */
	public static void getStData(final Context context, final String domainName,
			final OnAuthenListener listener) {

		Log.d("LenovoID", "Lsf sdk version is  "+SDK_VERSION);
		// listener must not be null; the adapter calls it unconditionally on either path.
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			UserAuthen.getStData(context, domainName,
					new UserAuthen.OnAuthenListener() {

						@Override
						public void onFinished(boolean success, String result) {
							listener.onFinished(success, result);
						}
					});
		} else {
			OldPsAuthenServiceL.getStData(context, domainName,
					new OldPsAuthenServiceL.OnAuthenListener() {

						@Override
						public void onFinished(boolean success, String result) {
							listener.onFinished(success, result);
						}
					});
		}

	}

	/**
	 * Returns a service ticket. If the st has been used or expired and
	 * isReRedirect is true call getStData return a new st, otherwise return a
	 * error exception
	 * 
	 * @param context
	 *            Context object
	 * @param domainName
	 *            the server name
	 * @param isReRedirect
	 *            if it is TURE when st is expired, it will get a new st.
	 * @param listener
	 *            OnAuthenListener instance
	 */
	public static void getStData(final Context context, final String domainName,
			final OnAuthenListener listener, final boolean isReRedirect) {

		Log.d("LenovoID", "Lsf sdk version is  "+SDK_VERSION);
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			UserAuthen.getStData(context, domainName,
					new UserAuthen.OnAuthenListener() {

						@Override
						public void onFinished(boolean success, String result) {
							listener.onFinished(success, result);
						}
					}, isReRedirect);
		} else {
			OldPsAuthenServiceL.getStData(context, domainName,
					new OldPsAuthenServiceL.OnAuthenListener() {

						@Override
						public void onFinished(boolean success, String result) {
							listener.onFinished(success, result);
						}
					}, isReRedirect);
		}

	}
	
	/**
	 * Returns a service ticket. If the st has been used or expired and
	 * isReRedirect is true call getStData return a new st, otherwise return a
	 * error exception
	 * 
	 * @param context
	 *            Context object
	 * @param domainName
	 *            the server name
	 * @param isReRedirect
	 *            if it is TURE when st is expired, it will get a new st.
	 * @param listener
	 *            OnAuthenListener instance
	 * @param bundle
	 * 			  login options, such as whether auto onekey login is enabled
	 */
	public static void getStData(final Context context, final String domainName,
			final OnAuthenListener listener, boolean isReRedirect, Bundle bundle) {
		
		Log.d("LenovoID", "Lsf sdk version is  " + SDK_VERSION);
		// A null bundle is treated as empty, so every option reads as false.
		if (bundle == null) {
			bundle = new Bundle();
		}
		boolean autoOnekeyLogin = bundle.getBoolean(
				PsAuthenServiceL.PRE_AUTO_ONEKEY_LOGIN, false);
		boolean noUiAndSso = bundle
				.getBoolean(
						PsAuthenServiceL.PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO,
						false);

		boolean isICSInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
		boolean isCanSso = PsCheckEnvUtil.canSsoLogin(context);

		Log.d("test", "Lsf sdk  : onekeyLogin = " + autoOnekeyLogin);
		Log.d("test", "Lsf sdk  : isNoUi = " + noUiAndSso);
		Log.d("test", "Lsf sdk  : isICSInstalled = " + isICSInstalled);
		Log.d("test", "Lsf sdk  : isCanSso = " + isCanSso);

		// UserAuthen is used only when the package is installed and either one-key login is off,
		// or it is on while SSO is unavailable and the no-UI flag is off. Everything else goes to
		// OldPsAuthenServiceL. For example, installed with autoOnekeyLogin=true and canSso=true
		// takes the second path.
		if (isICSInstalled && ((!autoOnekeyLogin)
				|| (autoOnekeyLogin && (!isCanSso) && (!noUiAndSso)))) {
			// Used only for the log line below; it is not passed to UserAuthen.
			boolean oneKeyWithoutSso = (autoOnekeyLogin && (!PsCheckEnvUtil.canSsoLogin(context)) && (!noUiAndSso));
			Log.d("LenovoID", "Lsf sdk version is case 1 "+oneKeyWithoutSso);
			UserAuthen.getStData(
					context,
					domainName,
					new UserAuthen.OnAuthenListener() {

						@Override
						public void onFinished(boolean success, String result) {
							listener.onFinished(success, result);
						}
					}, isReRedirect, bundle);
		} else {
			OldPsAuthenServiceL.getStData(
					context,
					domainName,
					new OldPsAuthenServiceL.OnAuthenListener() {

						@Override
						public void onFinished(boolean success, String result) {
							// The cleanup runs before the caller's listener, whether or not login
							// succeeded. If SSO is possible and DataCache holds autoOnekeyLogin
							// "1", the LenovoUser values and cached tickets are removed first.
							if(PsCheckEnvUtil.canSsoLogin(context)) {
								String canSsoLogin = PsPushUserData.getValue(
										context, "DataCache",
										"autoOnekeyLogin");
								if((canSsoLogin != null) && (canSsoLogin.equals("1"))) {
									PsPushUserData.delAllValue(context, "LenovoUser");
									PsPushUserData.delAllStValue(context);
								}
							}
							listener.onFinished(success, result);
						}
					}, isReRedirect, bundle);
		}
	}

	/**
	 * Returns the last error
	 * 
	 * @param context
	 *            Context object
	 * @return the last error code
	 */
	public static String getLastError(final Context context) {
		// The error comes from whichever implementation the check selects at the time of this
		// call.
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			return UserAuthen.getLastError();
		} else {
			return OldPsAuthenServiceL.getLastError();
		}
	}

	/**
	 * Returns a string that shows the error information.
	 * 
	 * @param context
	 *            Context object
	 * @return a String
	 */
	public static String getLastErrorString(Context context) {
		if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			return UserAuthen.getLastErrorString();
		} else {
			return OldPsAuthenServiceL.getLastErrorString();
		}
	}

	/**
	 * Starts an activity that shows the lenovo-account system.
	 * 
	 * @param context
	 *            Context object
	 * @param rid
	 *            passed to the activity as "rid"
	 */
	public static void showAccountPage(Context context, String rid) {
		Log.d("LenovoID", "Lsf sdk version is  " + SDK_VERSION);
		// A null context logs and returns without starting anything.
		if (context == null) {
			Log.e("lsf", "showAccountPage : context is null");
			return;
		}
		try {
			Intent intent;
			// When the package is installed, its settings activity is named explicitly. Otherwise
			// this app's own PsUserSettingActivity is started.
			if(PsCheckEnvUtil.isICSApkInstalled(context)){
				intent = new Intent();
				intent.setClassName("com.lenovo.lsf",
						"com.lenovo.lsf.account.PsUserSettingActivity");
			}else{
				intent = new Intent(context, PsUserSettingActivity.class);
			}
			intent.putExtra("rid", rid);
			intent.putExtra("source",PsDeviceInfo.getSource(context));
			context.startActivity(intent);
		} catch (Exception e) {
			// A failed launch resets the cached check to unknown, so the next isICSApkInstalled
			// call asks PackageManager again.
			PsCheckEnvUtil.bInstallICS = 0;
			e.printStackTrace();
		}
	}
}
