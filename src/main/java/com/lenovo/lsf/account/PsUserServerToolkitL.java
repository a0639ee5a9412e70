/*
 * Wraps the account server requests with a local login cache. A successful login or third-party
 * binding gives a reply that is split into token, TTL and user id. These are stored in the
 * LenovoUser section of PsPushUserData, an SSO or system account may be registered, and a status
 * broadcast is sent. Per-application service tickets are served from that cache until an hour
 * before they expire, and the cached token is renewed once half its TTL has passed. Replies
 * beginning with USS are status codes returned in place of data; USS-0120 from a token or ticket
 * request starts a logout, which deletes the cached login data.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

class PsUserServerToolkitL 
{
	private static final String TAG = "RK_PUSHSDK";
	/**
	 * Set by logout and cleared at the end of removeLenovoAccount. While it is true, getStData and
	 * newStData return USS-0202, and newStData and renewTgtData do not start another logout on
	 * USS-0120.
	 */
	public static  boolean isLogoutting = false;
	/**
	 * getStData and newStData set this before calling renewTgtData so that a second caller does
	 * not start another renewal. renewTgtData clears it after its server call, or straight away
	 * when the user is not logged in.
	 */
	private static boolean isRenewTgting = false;
	
	
	public static int registerAccountNew(Context context,String userName,String password,String verifyId,String verifyCode,String countryCode)
	{
		return PsUserServerRequestL.registerAccount(context, userName, password, verifyId, verifyCode, countryCode);
	}
	
	public static int getVerifyInfo(Context context,String userName, String password)
	{
		return PsUserServerRequestL.getVerifyInfo(context, userName, password);
	}
	
	public static String getverificationstatus(Context context)
	{
		return PsUserServerRequestL.getverificationstatus(context);
	}
	
	
	/**
	 * When the auth service reports status 2, no request is made: the cached token is returned for
	 * the same user name and USS-0999 for any other. Otherwise RefreshTgt is called with save set
	 * to true and isSpecial passed through.
	 */
	public static synchronized String loginUser(Context context, String userName, String password,boolean save,boolean isSpecial,String rid) 
	{
		if(PsAuthenServiceL.getStatus(context) == 2)
		{
			if(PsAuthenServiceL.getUserName(context).equals(userName))
			return PsPushUserData.getValue(context, "LenovoUser", "TgtData");
			else
				return "USS-0999";
		}
		
		if(isSpecial)
			return RefreshTgt(context, userName, password, true,true,rid);
		else
			return RefreshTgt(context, userName, password, true,false,rid);
	}
	
	
	/**
	 * A successful reply has the form token:ttl:userid. For example, "abc:7200:42" makes this
	 * method return "abc", with 7200 stored as the TTL and 42 as the user id.
	 */
	public static String RefreshTgt(Context context, String userName, String password,boolean save,boolean isSpecial,String rid) 
	{
		String tgtData = "";
		if ((userName == null) || (userName.equalsIgnoreCase("")))
			return "USS-0103";
		
		if ((password == null) || (password.equalsIgnoreCase("")))
			return "USS-0101";
		
		if(isSpecial)
		{
			tgtData = PsUserServerRequestL.getTgtData(context, userName, password,true);
		}
		else
		{
			tgtData = PsUserServerRequestL.getTgtData(context, userName, password);
		}
		
		// A reply whose first three characters are USS, in any case, is a status code and is
		// returned unchanged. The substring call needs a reply of at least three characters.
		String status = tgtData.substring(0, 3);
		if (status.equalsIgnoreCase("USS"))
			return tgtData;
		else 
		{
			Time tgtTime = new Time();
			tgtTime.setToNow();
			String[] tgtFields = tgtData.split(":");
			if((tgtFields[0] == null) || (tgtFields[1] == null) || (tgtFields[2] == null))
				return "USS-0200";
			
			// An account is registered only when saving is requested and the environment allows
			// SSO login. The local cache below is written in either case.
			if(save && PsCheckEnvUtil.canSsoLogin(context)){
				addLenovoAccount2(context, rid, tgtFields[2], userName, password, tgtFields[0], tgtFields[1]);
			}
			
			saveLoginInfo(context, userName, password, tgtFields[0], tgtFields[1], tgtFields[2],save);
			return tgtFields[0];
		}
		
	}
	
	
	/**
	 * Uses the standard token request and passes no rid.
	 */
	public static String RefreshTgt(Context context, String userName, String password,boolean save) 
	{
		return  RefreshTgt(context,userName,password,save,false,null);
	}
	
	
	 /**
	  * Writes the user id, credentials, token, TTL and fetch time in seconds, sets IsLogon to 1,
	  * sets the system flag lenovoid_has_login to 1 and broadcasts status 2. isTgtValid later
	  * reads the TgtDatatime and TgtDatattl values written here.
	  */
	 static public void saveLoginInfo(Context context,String userName,String password,String tgtData,String tgtDataTtl,String userid,boolean save)
	{
		Time tgtTime = new Time();
		tgtTime.setToNow();
		AnalyticsTracker.getInstance().setUserId(userid);
		PsPushUserData.setValue(context, "LenovoUser", "Userid", userid);
		PsPushUserData.setValue(context, "LenovoUser", "UserName", userName);
		PsPushUserData.setValue(context, "LenovoUser", "Password", password);
		PsPushUserData.setValue(context, "LenovoUser", "IsLogon", "1");
		PsPushUserData.setValue(context, "LenovoUser", "TgtData", tgtData);
		PsPushUserData.setValue(context, "LenovoUser", "TgtDatattl", tgtDataTtl);
		PsPushUserData.setValue(context, "LenovoUser", "TgtDatatime", String.valueOf(tgtTime.toMillis(false) / 1000L));
		
		// LoginTime is stored in milliseconds, while TgtDatatime is in seconds.
		if(save)
			PsPushUserData.setValue(context, "LenovoUser", "LoginTime", String.valueOf(System.currentTimeMillis()));
		
		// A user name containing @ is recorded as email; any other is recorded as msisdn.
		if(userName.contains("@"))
			PsPushUserData.setValue(context, "LenovoUser", "AccountType","email");
		else
			PsPushUserData.setValue(context, "LenovoUser", "AccountType","msisdn");

		Settings.System.putInt(context.getContentResolver(), "lenovoid_has_login", 1);
		sendStatusIntent(context, 2);
	}
	
	 //bind account with 3rd-part
	 public static String bindingThirdPartyAccount(Context context,String rid,String userName,String password,String thirdPartyType,
	  String openId,String accessToken,String expiresIn,String refreshToken,String nickName,String gender,String pictureUrl,boolean isMobile){
		 
		 if ((userName == null) || (userName.equalsIgnoreCase("")))
				return "USS-0103";
		 
		 // Unlike RefreshTgt, the password is not checked here. A successful reply is always
		 // cached with save set to true, and it is registered as an account when SSO login is
		 // allowed.
		 String tgtData = PsUserServerRequestL.bindingThirdPartyAccount(context, userName, password, thirdPartyType, openId, accessToken, expiresIn, refreshToken, nickName, gender, pictureUrl, isMobile);
		
		 String status = tgtData.substring(0, 3);
			if (status.equalsIgnoreCase("USS"))
				return tgtData;
			else 
			{
				String[] tgtFields = tgtData.split(":");
				if((tgtFields[0] == null) || (tgtFields[1] == null) )
					return "USS-0200";
						
				if(PsCheckEnvUtil.canSsoLogin(context))
					addLenovoAccount2(context, rid,  tgtFields[2], userName, password,tgtFields[0], tgtFields[1]);
				
				saveLoginInfo(context, userName, password, tgtFields[0], tgtFields[1], tgtFields[2],true);
				return tgtFields[0];
			}
		 
	 }
	
	
	//判断TGT是否有效
	private static boolean isTgtValid(Context context)
	{
		boolean flag = false;
		
		if (PsPushUserData.getValue(context, "LenovoUser", "TgtData") == null)
			return false;
		
		try
		{
			String bsTgtTime = PsPushUserData.getValue(context, "LenovoUser", "TgtDatatime");
			String bsTgtTtl = PsPushUserData.getValue(context, "LenovoUser", "TgtDatattl");
			// The token counts as valid until half its TTL has passed. Fetched at 1000 with a TTL
			// of 7200, the limit is 1000 + 7200 - 3600 = 4600, so it stays valid while the current
			// time in seconds is below 4600.
			long ltgttTime = Long.parseLong(bsTgtTime)
			+ Long.parseLong(bsTgtTtl)
					- Long.parseLong(bsTgtTtl) / 2L;
			Time time = new Time();
			time.setToNow();
			long curTime = time.toMillis(false) / 1000L;
			if (curTime < ltgttTime)
			{
				if(DebugLog.getDebugLevel(context) > 0)
					 Log.i(TAG,"regetTgtData(): cache tgtdata is valid");
				
				flag = true;
			}
			else
			{
				flag = false;
			}
		}
		catch (NumberFormatException nfe)
		{
			// A missing time or TTL makes parseLong throw NumberFormatException, which is treated
			// as an expired token.
			flag = false;
		}
		
		return flag;
	}
		
	//获取TGT通信接口
	private static String renewTgtData(Context ctx)
	{
		String bsIsLogon = PsPushUserData.getValue(ctx,"LenovoUser", "IsLogon");
		// When no login is recorded, the renewal flag is cleared and USS-0202 is returned without
		// a request.
		if ((bsIsLogon == null) || (Integer.parseInt(bsIsLogon) == 0))
		{
			isRenewTgting = false;
			return "USS-0202";
		}
		
		if(DebugLog.getDebugLevel(ctx) > 0)
			Log.i(TAG,"regetTgtData(): cache tgtdata is invalid");
		
		String status = PsUserServerRequestL.getNewTgtData(ctx);
		
		// The flag is cleared once the server call returns, so a later ticket request may renew
		// again.
		if(isRenewTgting)
			isRenewTgting = false;
		
		if (status.substring(0, 3).equalsIgnoreCase("USS"))
		{
			// USS-0120 logs the user out unless a logout is already running.
			if ((status.equalsIgnoreCase("USS-0120"))&&(!isLogoutting))
			{
				AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
				AnalyticsTracker.getInstance().trackEvent("lenovoid_logout", "tgt_invalid_logout", null, 0);	
				logout(ctx);
			}
			return status;
		}
		else
		{
			Time tgtTime = new Time();
			tgtTime.setToNow();
			String[] tgtData = status.split(":");
			if ((tgtData[0] == null) || (tgtData[1] == null) || (tgtData[2] == null))
			{
				return "USS-0200";
			}
			
			// Only the token, TTL, user id and fetch time are rewritten. IsLogon and the stored
			// credentials stay as they are.
			PsPushUserData.setValue(ctx, "LenovoUser", "TgtData", tgtData[0]);
			PsPushUserData.setValue(ctx, "LenovoUser", "TgtDatattl", tgtData[1]);
			PsPushUserData.setValue(ctx, "LenovoUser", "Userid", tgtData[2]);
			PsPushUserData.setValue(ctx, "LenovoUser", "TgtDatatime", String.valueOf(tgtTime.toMillis(false) / 1000L));
			return tgtData[0];
		}
		
		
	}

	
	/**
	 * Ticket data for each application is kept under keys made by appending st, ttl and time to
	 * applicationID.
	 */
	public static String getStData(Context context, String applicationID) 
	{
		String bsIsLogon = PsPushUserData.getValue(context,
				"LenovoUser", "IsLogon");
		if ((bsIsLogon == null) || (Integer.parseInt(bsIsLogon) == 0)
				|| isLogoutting) 
		{
			return "USS-0202";
		} 
		else 
		{
			String bsStData = PsPushUserData.getValue(context,
					"LenovoUser", applicationID + "st");
			if (bsStData != null) 
			{
				String bsStTime = PsPushUserData.getValue(
						context, "LenovoUser", applicationID + "time");
				String bsStTtl = PsPushUserData.getValue(
						context, "LenovoUser", applicationID + "ttl");
				if ((bsStTime != null) && (bsStTtl != null)) 
				{
					// A cached ticket is reused until one hour before its TTL ends. Stored at 1000
					// with a TTL of 10000, it is returned while the current time in seconds is
					// below 1000 + 10000 - 3600 = 7400.
					long ltStTime = Long.parseLong(bsStTime) + Long.parseLong(bsStTtl) - 3600L;
					Time time = new Time();
					time.setToNow();
					long curTime = time.toMillis(false) / 1000L;
					if (curTime < ltStTime) 
					{
						if(DebugLog.getDebugLevel(context) > 0)
							Log.i(TAG,"getStData(): cache stdata is valid");
						
						return bsStData;
					}
				}
			}
			
			// The token is renewed first so that the ticket request can use a fresh token. The
			// ticket request goes ahead whatever renewTgtData returns.
			if (!isTgtValid(context) && !isRenewTgting)
			{
				isRenewTgting = true;
				renewTgtData(context);
			}
			
			if(DebugLog.getDebugLevel(context) > 0)
				Log.i(TAG,"getStData(): cache stdata is invalid");
			
			String status = PsUserServerRequestL.getStData(context, applicationID);
			if (status.substring(0, 3).equalsIgnoreCase("USS")) 
			{
				// Here USS-0120 starts a logout without checking isLogoutting, unlike newStData
				// and renewTgtData.
				if (status.equalsIgnoreCase("USS-0120")) 
				{
					Log.i(TAG,"getStData(): TGT invalid");
					AnalyticsTracker.getInstance().setParam(5,
							"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
					AnalyticsTracker.getInstance().trackEvent("lenovoid_logout",
							"tgt_invalid_logout", null, 0);
					logout(context);
				}
			} 
			else 
			{
				Time tgttime = new Time();
				tgttime.setToNow();
				// A successful reply is ticket:ttl. When it has exactly four fields, the last two
				// are a new token and its TTL, and these replace the cached token as well.
				String[] stData = status.split(":");
				PsPushUserData.setValue(context, "LenovoUser", applicationID + "st", stData[0]);
				PsPushUserData.setValue(context, "LenovoUser", applicationID + "ttl", stData[1]);
				PsPushUserData.setValue(context, "LenovoUser", applicationID + "time",
						String.valueOf(tgttime.toMillis(false) / 1000L));
				if (stData.length == 4)
				{
					PsPushUserData.setValue(context, "LenovoUser",
							"TgtData", stData[2]);
					PsPushUserData.setValue(context, "LenovoUser",
							"TgtDatattl", stData[3]);
					PsPushUserData.setValue(context, "LenovoUser",
							"TgtDatatime",
							String.valueOf(tgttime.toMillis(false) / 1000L));
				}
				
				return stData[0];
			}
			return status;
		}
	}

	/**
	 * Works like getStData but never reads the cached ticket: it always requests a new one. The
	 * result is still cached for later getStData calls.
	 */
	public static String newStData(Context context, String applicationID)
	{
		String bsIsLogon = PsPushUserData.getValue(context,
				"LenovoUser", "IsLogon");
		if ((bsIsLogon == null) || (Integer.parseInt(bsIsLogon) == 0)
				|| isLogoutting) 
		{
			return "USS-0202";
		}
		else 
		{
			if (!isTgtValid(context) && !isRenewTgting)
			{
				isRenewTgting = true;
				renewTgtData(context);
			}
			
			Log.i(TAG,"newStData(): ");
			String status = PsUserServerRequestL.getStData(context, applicationID);
			if (status.substring(0, 3).equalsIgnoreCase("USS")) 
			{
				if (status.equalsIgnoreCase("USS-0120") && !isLogoutting) 
				{
					AnalyticsTracker.getInstance().setParam(5,
							"SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
					AnalyticsTracker.getInstance().trackEvent("lenovoid_logout",
							"tgt_invalid_logout", null, 0);
					logout(context);
				}
			} 
			else 
			{
				Time tgttime = new Time();
				tgttime.setToNow();
				String[] stData = status.split(":");
				PsPushUserData.setValue(context, "LenovoUser", applicationID + "st", stData[0]);
				PsPushUserData.setValue(context, "LenovoUser", applicationID + "ttl", stData[1]);
				PsPushUserData
						.setValue(context, "LenovoUser", applicationID + "time",
								String.valueOf(tgttime.toMillis(false) / 1000L));
				if (stData.length == 4)
				{
					PsPushUserData.setValue(context, "LenovoUser",
							"TgtData", stData[2]);
					PsPushUserData.setValue(context, "LenovoUser",
							"TgtDatattl", stData[3]);
					PsPushUserData.setValue(context, "LenovoUser",
							"TgtDatatime",
							String.valueOf(tgttime.toMillis(false) / 1000L));
				}
				
				return stData[0];
			}
			
			return status;
		}
	}


	//修改密码
	public static int setPasswdInfo(Context context,String username,String password)
	{
		int status = PsUserServerRequestL.setPasswdInfo(context, username, password);
		
		// The cached password is updated only when the server status is 0.
		if(status == 0)
			PsPushUserData.setValue(context, "LenovoUser","Password", password);
		
		return status;
	}
	
	//找回密码
	public static int forgetPassword(Context context,String userName,String verifyId,String verifyCode)
	{
		return PsUserServerRequestL.forgetPassword(context, userName, verifyId, verifyCode);
	}
	
	//注销登陆
	public static synchronized int logout(Context context) 
	{
		// Set first, so that ticket calls made during the logout return USS-0202.
		// removeLenovoAccount clears it again.
		isLogoutting = true;
		// The server result is not checked. Local data is removed and 0 is returned whatever the
		// server replies.
		PsUserServerRequestL.logout(context);
		removeLenovoAccount(context);
		PsPushUserData.setValue(context,"DataCache", "autoOnekeyLogin", "0");
		AnalyticsTracker.getInstance().setUserId(null);
		// Status 1 marks logout, while saveLoginInfo broadcasts 2 for login.
		sendStatusIntent(context, 1);
		return 0;
	}

	private static void sendStatusIntent(Context context, int status) 
	{
		// The action is prefixed with the package name; for example, package com.example yields
		// com.example.android.intent.action.LENOVOUSER_STATUS. The status is sent as a string
		// extra.
		String newAction = context.getPackageName() + ".android.intent.action.LENOVOUSER_STATUS";
		Intent intent = new Intent(newAction);
		intent.putExtra("status", String.valueOf(status));
		context.sendBroadcast(intent);
	}

	/**
	 * 移除所有信息
	 * @param context
	 */
	static public void removeLenovoAccount(Context context) 
	{
		//Clear SSO Local Cache Flow
		//1:PsPushUserData
		//2:st_SSO32
		//3:SSO_Database
		//4:isLogoutting Flag
		
		PsPushUserData.delAllValue(context, "LenovoUser");
		PsPushUserData.delAllStValue(context);
		// The shared provider rows are deleted too, but only when PsLoginActivity.isInstalled or
		// isInstalledOld returns true.
		if(PsLoginActivity.isInstalled(context) || PsLoginActivity.isInstalledOld(context))
			delAllValue(context, "LenovoUser");
		isLogoutting = false;
	}
	
	/*
	 * sso数据底层库
	 */
    private static final Uri USERDATA_URI = Uri.parse("content://com.android.provider.pushsetting/userdata");
	
    private static boolean delAllValue(Context context,String sid)
    {
    	// Matches rows whose sid column equals the given value, written in double quotes. The
    	// method returns true when at least one row was deleted.
    	String where = "(" + "sid=\"" +sid + "\")";
        int ret = context.getContentResolver().delete(USERDATA_URI, where, null);
        return ret > 0;
    }

	/**
	 * 向系统AccountManager添加账号
	 * @param context
	 * @param userId 账号名
	 * @param tgtData 账号密码
	 */
	static void addLenovoAccount(Context context, String userId, String tgtData)
	{
		Log.d("test", "HHHHHHHHHHHHHHHHH addLenovoAccount");
		try{
			AccountManager am = AccountManager.get(context);
			// The account is named after the first value and uses the second as its password. Any
			// exception is only printed, so a failure goes unnoticed by the caller.
			Account acc = new Account(userId, "com.lenovo.lsf.account");
			am.addAccountExplicitly(acc, tgtData, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param appId 应用Id
	 * @param userId 用户Id
	 * @param userName 用户名（手机号或者邮箱）
	 * @param userPasswd 用户密码
	 * @param tgtData Tgt
	 * @param tgtTtl ttl
	 */
	static void addLenovoAccount2(Context context, String appId, String userId, String userName, String userPasswd, String tgtData, String tgtTtl)
	{
		// In the LeCloud helper environment, a plain AccountManager account is built from the user
		// name and password. Every other environment goes through UserAuthen.ssoLogin with the
		// full token data.
		if(PsCheckEnvUtil.isLeCloudHelper(context)){//lecloud helper
			addLenovoAccount(context, userName, userPasswd);
		}else{//others
			UserAuthen.ssoLogin(context, appId, userId, userName, userPasswd, tgtData, tgtTtl);
		}
	}
	
	
	/**
	 * Stores the key and value on the first account of type com.lenovo.lsf.account. It returns
	 * false if AccountManager throws.
	 */
	static boolean setUserData(Context context, String key, String value)
	{
		boolean result = true;
		try{
			Account acc = getAccount(context);
			AccountManager am = AccountManager.get(context);
			am.setUserData(acc, key, value);
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	private static Account getAccount(Context context) 
	{
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType("com.lenovo.lsf.account");
		Account resultAcc = null;
		if(accounts != null && accounts.length > 0) {
			// When several accounts of this type exist, only the first one returned is used; null
			// is returned when there are none.
			resultAcc = accounts[0];
		}
		
		return resultAcc;
	}
	
}
