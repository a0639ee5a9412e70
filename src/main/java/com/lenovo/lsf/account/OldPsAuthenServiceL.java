/*
 * Reports the signed-in account's state from stored user data and obtains service-ticket data for
 * a service id. It can return that data directly, deliver it to a listener from a worker thread,
 * or send the caller to PsLoginActivity. When the caller's bundle asks for automatic one-key login
 * and the app's signing key is on the allowlist, a worker thread fetches registration data, sends
 * an SMS and polls the server once a second. LoginMessageHandler receives that thread's timeout,
 * start-login and error messages and either starts the login, answers the stored callback, or
 * opens the login activity. Static fields shared by every flow hold the last error code and text,
 * the pending callback, the timeout flag and the password-set flag.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

class OldPsAuthenServiceL {
	private static final String TAG = "RK_PUSHSDK";
	static public final String ACCOUNT_EMAIL = "email"; 
	static public final String ACCOUNT_MSISDN = "msisdn"; 
	
	/**
	 * Callback for the one-key flow; stored before the flow starts and cleared by finishLogin
	 * after its single invocation.
	 */
	private static OnAuthenListener mCallback;
	/**
	 * Error code taken from the last "USS" reply, set to "" after a success and null before any
	 * call; setErrorString turns it into mErrorString.
	 */
	private static String mErrorCode = null;
	private static String mErrorString = null;
	/**
	 * Cleared by the polling thread before its loop and set by the handler's timeout message;
	 * volatile so the worker thread sees the write made on the handler's thread.
	 */
	private static volatile boolean isTimeout = false;
	/**
	 * Written by the polling thread from the fourth field of the server reply, then read by the
	 * login thread to decide whether to store the generated password.
	 */
	private static boolean isPasswordSet = false;
	/**
	 * When true, one-key errors and timeouts go straight to the callback instead of opening the
	 * login activity; it is read from the caller's bundle.
	 */
	private static boolean isHandleErrorBySelf = false;
	static boolean isNoUi = false;
	static public final int LENOVOUSER_OFFLINE = 1;
	static public final int LENOVOUSER_ONLINE = 2;

	public interface OnAuthenListener extends Serializable{
		 long serialVersionUID = 797347439398169561L;

		 public void onFinished(boolean result, String message);
	}
	
	/**
	 * The three message kinds LoginMessageHandler dispatches on.
	 */
	private static final int MSG_TIMEOUT = 1;                   
	private static final int MSG_STARTLOGIN = 2;
	private static final int MSG_LOGIN_ERROR = 3;
	
    /**
     * Returns ONLINE only when the stored logon flag parses to a non-zero integer. For example,
     * "1" gives 2, while "0" or a missing flag gives 1.
     */
    public static int getStatus(Context context) {
    	
    	AnalyticsTracker.getInstance().setUserId(OldPsAuthenServiceL.getUserId(context));
    	String isLogon = PsPushUserData.getValue(context, "LenovoUser", "IsLogon");
    	Log.i(TAG, "isLogon: " + isLogon);
    	int ret = LENOVOUSER_OFFLINE;
    	if(isLogon != null) {
    		if( 0 != Integer.valueOf(isLogon))  {
    			ret = LENOVOUSER_ONLINE;
    		}
    	}
    	return ret;
    }
	
	public static String getType(Context context){
		
		return PsPushUserData.getValue(context, "LenovoUser", "AccountType");
	}
	
	public static String getUserName(Context context){
		
		AnalyticsTracker.getInstance().setUserId(OldPsAuthenServiceL.getUserId(context));		
		
		return PsPushUserData.getValue(context, "LenovoUser", "UserName");
	}
	
	
	public static String getUserId(Context context){
		
		return PsPushUserData.getValue(context, "LenovoUser", "Userid");
	}

	/**
	 * Hashes username + password + time with MD5PasswordEncoder; for example, username "a",
	 * password "b" and time "123" hash "ab123". The result is null for a missing or empty
	 * username, or when any step throws.
	 */
	public static String getMD5AuthToken(Context context, String time) {
		String result = null;
		try{
			String username = PsPushUserData.getValue(context, "LenovoUser", "UserName");
			if ((username == null) || (username.equalsIgnoreCase(""))){
				return result;
			}
			String password = PsPushUserData.getValue(context, "LenovoUser", "Password");
			String hash = username + password;
			hash = hash + time;
			MD5PasswordEncoder encoder = MD5PasswordEncoder.instance();
			result = encoder.encode(hash);
		} catch(Exception e){
		}
			
		return result;
	}
	
	/**
	 * asyncType false calls getStData and true calls newStData. A reply beginning "USS" (any case)
	 * is an error whose code is the text from index 5; for example, "USS-0-1" gives "-1", and the
	 * method then returns null. Any other reply clears the code to "" and is returned unchanged.
	 */
	public static String getStData(Context context, String service, boolean asyncType){
		
		AnalyticsTracker.getInstance().setUserId(OldPsAuthenServiceL.getUserId(context));
	
		String stData = null;
		
		if(false == asyncType){
			stData = PsUserServerToolkitL.getStData(context, service);
		}else{
			stData = PsUserServerToolkitL.newStData(context, service);
		}
		
		if(stData.substring(0, 3).equalsIgnoreCase("USS")){
			mErrorCode = stData.substring(5);
			setErrorString(context);
			stData = null;
		}else{
			
			mErrorCode = "";
			setErrorString(context);
			
		}	
		return stData;
	}
	
	public static void getStData(final Context context, final String rid, final OnAuthenListener listener){
			
			getStData(context, rid, listener, false);
	}

	/**
	 * This overload forwards a null bundle; one-key login is chosen only by the bundle's
	 * auto_onekey_login entry, which showLoginRegisterDialog reads.
	 */
	public static void getStData(final Context context, final String rid, final OnAuthenListener listener, boolean autoOnekey){
		
		getStData(context, rid, listener, autoOnekey, null);
	}
	
	/**
	 * A logged-off user goes to showLoginRegisterDialog. Otherwise a new thread fetches the ticket
	 * and calls the listener on that worker thread, with true and the data or false and the raw
	 * "USS" reply.
	 */
	public static void getStData(final Context context, final String rid, final OnAuthenListener listener, boolean autoOnekey, Bundle bundle){
			
		AnalyticsTracker.getInstance().setUserId(OldPsAuthenServiceL.getUserId(context));	
		
		String isLogon = PsPushUserData.getValue(context,"LenovoUser","IsLogon");
		if(isLogon == null || Integer.valueOf(isLogon) == 0) {
			showLoginRegisterDialog(context, rid, listener, bundle);
		} else {
			
			new Thread() {
				@Override
				public void run() {
					String stData = PsUserServerToolkitL.getStData(context, rid);
					
					if(stData.substring(0, 3).equalsIgnoreCase("USS")){
						mErrorCode = stData.substring(5);
						setErrorString(context);
						listener.onFinished(false, stData);
					}else{
						mErrorCode = "";
						setErrorString(context);
						listener.onFinished(true, stData);
					}			
				}
			}.start();
		}
	}
	
	/**
	 * 登陆注册对话框
	 * @param context 上下文
	 * @param rid	业务ID
	 */
	private static void showLoginRegisterDialog(Context context, String rid, OnAuthenListener callback, Bundle bundle) {
		AnalyticsTracker.getInstance().setUserId(OldPsAuthenServiceL.getUserId(context));
		// The null bundle is replaced so the putString calls further down always have a target.
		if (bundle == null)
			bundle = new Bundle();
		if (bundle.getBoolean("auto_onekey_login", false)) {
			isNoUi = bundle.getBoolean("auto_onekey_login_no_ui_sso", false);
			int times = getOnkeyLoginTimes(context);
			Log.d("test", "HHHHHHHHHHHHHHH times is " + times);
			// The daily one-key count reaching 10, or a signing key missing from the allowlist,
			// blocks one-key login. No-UI callers then get a failure callback: the permission text
			// when the count is under 10, the limit text otherwise. UI callers fall through to the
			// login activity.
			if(times >= 10 || !hasPermission(context)) {
				if(isNoUi) {
					if(times < 10)
						callback.onFinished(false, context.getResources().getString(PsLoginActivity.getIdentifier(context, "string", "auto_oneKeyLogin_application_no_permissions")));
					else
						callback.onFinished(false, context.getResources().getString(PsLoginActivity.getIdentifier(context, "string", "auto_oneKeyLogin_times_more_than_limit")));
					return;
				}
			}else {
				isHandleErrorBySelf = bundle.getBoolean("auto_onekey_login_handle_by_self", false);
				// The flow starts only with a ready SIM and airplane mode off. A timeout bundle
				// value of 0 or below falls back to 90 seconds. If the caller handles errors
				// itself, the SIM failure goes to the callback; otherwise it falls through to the
				// login activity.
				if(PsLoginActivity.isSimReady(context) && !PsLoginActivity.isAirplaneModeOn(context)) {
					
					mCallback = callback;
					
					// timeout 默认值为90秒
					long timeout = bundle.getLong("auto_onekey_login_time_out");
					if(timeout <= 0)
						timeout = 90;
					startPreOneKeyLoginProgress(context, rid, timeout);
					return;
				}else{
					if(isHandleErrorBySelf){
						// SIM卡不可用，由调用方自行处理错误
					     callback.onFinished(false, context.getResources().getString(PsLoginActivity.getIdentifier(context, "string", "sim_error")));
					     return;
					}
				}
			}
		}
		

		// The login activity takes its callback through a static setter, and the bundle carries
		// the rid, the source and any caller entries.
		PsLoginActivity.setCallback(callback);
		Intent intent = new Intent(context, PsLoginActivity.class);
		bundle.putString("rid", rid);
		bundle.putString("source", com.lenovo.lsf.util.PsDeviceInfo.getSource(context));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * Maps mErrorCode to a localized message, looked up either by package-qualified identifier or
	 * through PsLoginActivity.getIdentifier. Unmatched codes, including "" after a success, get
	 * the same text as "200". If the package or resources cannot be read, mErrorString keeps its
	 * earlier value.
	 */
	private static void setErrorString(Context context){
		
		String packageName;
		Resources resources;
		try{
			packageName = context.getPackageName();
			resources = context.getResources();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		if (mErrorCode.equalsIgnoreCase("-1")){
			mErrorString = resources.getString(resources.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error1", null, null));
		}else if(mErrorCode.equalsIgnoreCase("101")){
			mErrorString = resources.getString(resources.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error4", null, null));
		}else if(mErrorCode.equalsIgnoreCase("100") || mErrorCode.equalsIgnoreCase("103") || mErrorCode.equalsIgnoreCase("135")){
			mErrorString = resources.getString(resources.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error3", null, null));
		}else if(mErrorCode.equalsIgnoreCase("105")){
			mErrorString = resources.getString(resources.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error5", null, null));
		}else if(mErrorCode.equalsIgnoreCase("111")){
			mErrorString = resources.getString(resources.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error6", null, null));
		}else if(mErrorCode.equalsIgnoreCase("151")){
			mErrorString = resources.getString(resources.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error7", null, null));
		}else if(mErrorCode.equalsIgnoreCase("200")){
			mErrorString = resources.getString(resources.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error8", null, null));
		}else if(mErrorCode.equalsIgnoreCase("202")){
			mErrorString = resources.getString(resources.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error2", null, null));
		} else if(mErrorCode.equalsIgnoreCase("204")){
			mErrorString = resources.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error10"));
		} else if(mErrorCode.equalsIgnoreCase("999")){
			mErrorString = resources.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_text20"));
		} else if(mErrorCode.equalsIgnoreCase("120")){
			mErrorString = resources.getString(PsLoginActivity.getIdentifier(context, "string", "tgt_error"));
		} else{
			mErrorString = resources.getString(resources.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error8", null, null));
		}
	}
	
	public static String getLastError(){
		return mErrorCode;
	}
	
	public static String getLastErrorString(){
		return mErrorString;
	}
	
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created it. startOneKeyLoginProcess is called from handleMessage, so its handler uses
	 * that same looper.
	 */
	private static class LoginMessageHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 一键登陆请求短信超时
			case MSG_TIMEOUT:
				AnalyticsTracker.getInstance().setParam(5,
						"SPECIAL_TOKEN", "QJFOKY5F65WI");
				AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
						"clk_login_auto_onekey_query_sms_timeout", null,
						0);
				// Setting this flag ends the polling loop at its next check, so no further queries
				// are sent after the timeout.
				isTimeout = true;

				Context context = (Context) msg.obj;
				Log.d(TAG, "HHHHHHHHHH login timeout");
				Bundle bundle = msg.getData();
				// 开发者选择处理超时，只回调一个消息
				if (isHandleErrorBySelf) {
					finishLogin(
							context,
							false,
							context.getResources().getString(
									PsLoginActivity.getIdentifier(context,
											"string", "register_time_out")));
				} else {
					// The login activity gets the pending callback and the timeout flag, so it can
					// show the timeout instead of a fresh login.
					PsLoginActivity.setCallback(mCallback);
					Intent intent = new Intent(context, PsLoginActivity.class);
					// time out bundle
					bundle.putBoolean("autonLoginTimeout", true);
					bundle.putString("source",
							com.lenovo.lsf.util.PsDeviceInfo.getSource(context));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				break;
			// 开始一键登陆
			case MSG_STARTLOGIN:
				bundle = msg.getData();
				String username = bundle.getString("username");
				String password = bundle.getString("password");
				String rid = bundle.getString("rid");
				context = (Context) msg.obj;
				// Stores the number-derived username in system settings under a fixed tag before
				// the login request starts.
				Settings.System.putString(context.getContentResolver(),
						"lenovo_phone_number_tag", username);
				startOneKeyLoginProcess(context, rid, username, password);
				break;
			// 一键登陆发生错误回调
			case MSG_LOGIN_ERROR:
				context = (Context) msg.obj;
				bundle = msg.getData();
				String error = bundle.getString("error");
				// Only a "USS" error updates the code and text; for example, "USS-0-1" becomes
				// code "-1". Any other string leaves the previous error in place.
				if (error != null
						&& error.substring(0, 3).equalsIgnoreCase("USS")) {
					mErrorCode = error.substring(5);
					setErrorString(context);
				}

				// 开发者自行处理错误时只回调错误信息，否则进入登陆界面
				if (isHandleErrorBySelf) {
					finishLogin(context, false,
							OldPsAuthenServiceL.getLastErrorString());
				} else {
					PsLoginActivity.setCallback(mCallback);
					Intent intent = new Intent(context, PsLoginActivity.class);
					bundle.putString("source",
							com.lenovo.lsf.util.PsDeviceInfo.getSource(context));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 获取一键登陆数据。整个登陆过程。
	 * @param context 上下文
	 * @param rid	业务ID
	 * @param timeout 超时时间
	 */
	private static void startPreOneKeyLoginProgress(final Context context, final String rid, final long timeout) {
		// Records the start event, then runs the whole exchange off the calling thread. The
		// handler is created here, on the caller's thread, so its timeout and result messages come
		// back there.
		AnalyticsTracker.getInstance().setParam(
				5, "SPECIAL_TOKEN",
				"QJFOKY5F65WI");
		AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
				"clk_login_auto_onekey", rid,
				-1);

		// 一键登陆请求 超时控制
		final LoginMessageHandler myHandler = new LoginMessageHandler();
		new Thread() {
			@Override
			public void run() {
				try {
					
					// 1. 获取一键注册信息：包括号码，短信内容等信息。
					ToolUtil.OneKeyInfo infoHolder = ToolUtil.getOneKeyRegisterDataNew(context.getApplicationContext());
					// An empty SMS body or an empty number list means registration data was not
					// obtained, so the flow ends through the error path with the server's message.
					if (infoHolder.getSendBody().equals("") || (infoHolder.getNumberSendList().size() <= 0)) {
						// 获取获取一键注册信息信息失败。
						String errorMessage = infoHolder.getErrorMessage();
						Log.d(TAG, "One Key Login: get key value from server error!--" + errorMessage);
						sendErrorMsg(myHandler, context, rid, errorMessage);
						return;
					}
					
					// 2. 发送短信
					ToolUtil.sendMessage(context, infoHolder.getSendBody(), infoHolder.getNumberSendList());
					
					// 3. 超时控制
					Message message = new Message();
					message.obj = context;
					message.what = MSG_TIMEOUT;
					Bundle bundle = new Bundle();
					bundle.putString("rid", rid);
					message.setData(bundle);
					// The timeout is in seconds; for example, 90 becomes 90000 ms. The flag is
					// cleared only after scheduling, and the loop below runs until the handler
					// sets it.
					myHandler.sendMessageDelayed(message, timeout * 1000);
					isTimeout = false;
					while (!isTimeout) {
						
						// 4. 等待服务开通一键登陆
						sleep(1000);

						// 5. 查询注册结果。
						String query = ToolUtil.oneKeyInfo.getQueryMessage();
						String result = ToolUtil.getOneKeyRegisterResultNew(context.getApplicationContext(), query);
						// A null query result stops the flow: the pending timeout is removed and a
						// generic "USS-0-1" error is reported.
						if(result == null) {
							// 查询出错，结束后续流程
							myHandler.removeMessages(MSG_TIMEOUT);
							sendErrorMsg(myHandler, context, rid, "USS-0-1");
							return;
						}
						// A "USS-0" reply other than "USS-0-1" ends the flow with that error.
						// "USS-0-1" falls through the loop and is queried again after the next
						// one-second sleep.
						if (result.startsWith("USS-0")) {
							Log.i(TAG, "Uss Exception : " + result);
							if(!"USS-0-1".equals(result)) { 
								sendErrorMsg(myHandler, context, rid, result);
								return;
							}
						}
						else {

							// A non-error reply is colon-separated: field 0 is the username, field
							// 2 the status and field 3 the password-set flag. For example,
							// "name:x:1:0" has status 1, which is a success, and field 3 "0", so
							// isPasswordSet is false.
							switch(Integer.valueOf(result.split(":")[2])) {
							case -1:
								// 继续通过短信获取，进入下一次循环
								Log.d(TAG, "retry 1s later");
								// This continue skips the timeout removal and return below, so
								// status -1 keeps the loop polling.
								continue;
							case 0:
							case 1:
							case 2:
								// 注册成功，开始自动登陆流程
								Message msg = myHandler.obtainMessage();
								bundle = new Bundle();
								bundle.putCharSequence("username", result.split(":")[0]);
								bundle.putCharSequence("password", infoHolder.getPassword());
								if (result.split(":")[3] != null
										&& result.split(":")[3]
												.equalsIgnoreCase("0")) {
									bundle.putCharSequence("isPasswordSet", "false");
									isPasswordSet = false;
								} else {
									bundle.putCharSequence("isPasswordSet", "true");
									isPasswordSet = true;
								}
								bundle.putString("rid", rid);
								msg.setData(bundle);
								msg.obj = context;
								msg.what = MSG_STARTLOGIN;
								myHandler.sendMessage(msg);
								break;
							case -2:
								// 服务器端注册失败。
								Log.d(TAG, "register progress at server failed");
								sendErrorMsg(myHandler, context, rid, "USS-0-1");
								break;
							default:
								sendErrorMsg(myHandler, context, rid, "USS-0-1");
								break;
							}
							// Every status except -1 reaches here, so the timeout is cancelled
							// once a final answer, success or failure, has been sent to the
							// handler.
							myHandler.removeMessages(MSG_TIMEOUT);
							Log.d(TAG, "getOneKeyRegisterResult=" + result);
							return;
							
						}
					}
				} catch (Exception e) {
					// Any exception, including a reply with too few fields, is reported as the
					// generic "USS-0-1" error.
					e.printStackTrace();
					sendErrorMsg(myHandler, context, rid, "USS-0-1");
				}
			}
		}.start();
	}

	/**
	 * 一键登陆请求。
	 * @param context
	 * @param rid
	 * @param username
	 * @param password
	 */
	private static void startOneKeyLoginProcess(final Context context, final String rid, final String username, final String password) {
		// Called from handleMessage, so this handler shares the looper of the handler that started
		// the login.
		final LoginMessageHandler myHandler = new LoginMessageHandler();
		new Thread() {
			@Override
			public void run() {
				
				// 1. 自动登陆请求
				String result = PsUserServerToolkitL.loginUser(context, username, password, true, true, rid);
				if (result.substring(0, 3).equalsIgnoreCase("USS")) {
					// 失败
					AnalyticsTracker.getInstance().setParam(
							5,
							"SPECIAL_TOKEN", "QJFOKY5F65WI");
					AnalyticsTracker.getInstance().trackEvent(
							"lenovoid_login",
							"clk_login_auto_onekey_r_f", username,
							-1);
					AnalyticsTracker.getInstance().setParam(
							5,
							"SPECIAL_TOKEN", "QJFOKY5F65WI");
					AnalyticsTracker.getInstance().trackEvent(
							"lenovoid_clk_login_auto_onekey_r_f",
							"error_" + result, username,
							-1);
					sendErrorMsg(myHandler, context, rid, result);
				} else {
					// 成功
					AnalyticsTracker.getInstance().setParam(
							5,
							"SPECIAL_TOKEN", "QJFOKY5F65WI");
					AnalyticsTracker.getInstance().trackEvent(
							"lenovoid_login",
							"clk_login_auto_onekey_r_s", username,
							1);

					// The generated password is stored only when the server reported that no
					// password had been set.
					if (!isPasswordSet)
						PsPushUserData.setValue(context, "LenovoUser",
								"onkey", password);
					Log.d(TAG, "rid =========== "+rid);
					PsPushUserData
							.setValue(context, "DataCache", "UserName", username);
					
                     // 支持SSO登陆时，在此处打上标识
			        if(PsCheckEnvUtil.canSsoLogin(context))
			        {
			        	PsPushUserData.setValue(context,"DataCache","autoOnekeyLogin","1");
			        }
			        
					// With a null rid, neither finishLogin nor an error message is sent after a
					// successful login.
					if (rid != null) {
						result = PsUserServerToolkitL.getStData(context, rid);
						if (result.substring(0, 3).equalsIgnoreCase("USS")) {
							PsErrorInfo.getErrorString(context, result
									.substring(5));
							sendErrorMsg(myHandler, context, rid, result);
						} else {
							finishLogin(context, true, result);
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * Removing the pending timeout first keeps the timeout path from running later for a flow that
	 * already failed.
	 */
	private static void sendErrorMsg(Handler handler, Context context, String rid, String error) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error", error);
		bundle.putString("rid", rid);
		msg.setData(bundle);
		msg.obj = context;
		msg.what = MSG_LOGIN_ERROR;
		// 这里需要去掉超时控制消息队列
		handler.removeMessages(MSG_TIMEOUT);
		handler.sendMessage(msg);
	}
	
	/**
	 * Only the first call after a flow starts reaches the callback, since mCallback is cleared
	 * afterwards. Each such call also raises the stored daily one-key count by one.
	 */
	private static void finishLogin(Context context, boolean result, String data) {
		if(mCallback != null) {
			int times = getOnkeyLoginTimes(context);
			// 记录今天一键登陆的次数
			Settings.System.putInt(context.getContentResolver(), ToolUtil.getOneKeyLoginTimesKeyInOneDay(), times+1);
			mCallback.onFinished(result, data);
			mCallback = null;
		}
	}

	/**
	 * Reads the count under the per-day key from ToolUtil, or 0 when it is not yet stored.
	 */
	private static int getOnkeyLoginTimes(Context context) {
		return Settings.System.getInt(context.getContentResolver(), ToolUtil.getOneKeyLoginTimesKeyInOneDay(), 0);
	}
	
	////////////////////////////////////////// contol premit start ////////////////////////////
	private static StringBuffer sbSign = new StringBuffer();
	static 
	{
		// 允许使用一键登陆的发布证书公钥摘要列表
		sbSign.append(",");
		sbSign.append("b4ff3646c0993ca9,");
		sbSign.append("e4f148e188d80813,");
		sbSign.append("e1d5ad8632c59795,");
		sbSign.append("5b4ffe7e09263c1b,");
		sbSign.append("451a38f5aaa9849d,");
		sbSign.append("27c691d026db1115,");
		sbSign.append("f262f444404ea056,");
		sbSign.append("15b9a5bd4cf140de,");
		sbSign.append("85a100f00ba73577,");
	}
	
	/** 
	 * 检查证书签名串
	 * @return
	 */
	private static boolean hasPermission(final Context context)
	{
		// Uses only the first signing certificate. Any failure reading package info gives false,
		// and a null digest cannot match because the list holds no "null" entry.
		boolean ret = false;
		String strSign = "";
		try
		{
			PackageInfo packageInfos = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			
			strSign = getPublicKey(packageInfos.signatures[0].toByteArray());
		} catch (Exception e) 
		{
			return false;	
		}

		if(sbSign.indexOf(("," + strSign + ",")) >= 0)
			ret = true;
		
		return ret;
	}
	    
	/** 
	 * 取公钥
	 * @param sign
	 * @return  
	 */
    private static String getPublicKey(byte[] sign) 
    {
        String ret = null;
        try {
                // Parses the signature bytes as an X.509 certificate and hashes the modulus text
                // from the public key's toString. That text is cut at "modulus: " up to the next
                // newline, or at "modulus=" up to the next comma. If neither marker is found, the
                // whole string is hashed; a CertificateException returns null.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sign));
                String publickey = cert.getPublicKey().toString();
                ret = publickey;
                int start = publickey.indexOf("modulus: ");
                if(start>0){
                        start += "modulus: ".length();
                        ret = publickey.substring(start, publickey.indexOf("\n", publickey.indexOf("modulus:")));
                } else {
             	   start = publickey.indexOf("modulus=");
             	   if(start>0){
             		     int end = publickey.indexOf(",", publickey.indexOf("modulus="));
             		     Log.d("test", "getPublicKey publickey end ==== " + end);
             		     start += "modulus=".length();
             		     ret = publickey.substring(start, publickey.indexOf(",", end));
             	   }
                }
                ret = MD5(ret);
        } catch (CertificateException e) {
                Log.d("Upgrade", e.getMessage());
        }
        return ret;
	}

    private static String MD5(String paramString) 
    {
    	MessageDigest localMessageDigest = null;
        try
        {
          localMessageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e)
        {
          Log.d("Upgrade", e.getMessage());
        }
        
        // Hashes the string's bytes in the platform default charset. Each byte becomes two hex
        // digits, so the digest gives 32 characters. Only the middle 16 are returned, characters 8
        // through 23, which is the length of each allowlist entry.
        localMessageDigest.update(paramString.getBytes());
        byte[] arrayOfByte = localMessageDigest.digest();
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < arrayOfByte.length; i++) 
        {
          int j = 0xFF & arrayOfByte[i];
          if (j < 16)
            localStringBuilder.append("0");
          String str = Long.toString(j, 16);
          localStringBuilder.append(str);
        }
        String src = localStringBuilder.toString();
        return src.substring(8, src.length()-8);
    }
	/////////////////////////////////////////// control premit end ///////////////////////////
}
