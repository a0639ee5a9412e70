/*
 * Decides whether the separate ICS package is installed and usable, and whether single sign-on
 * through it is allowed. Both checks return false while OldPsAuthenServiceL.isNoUi is set. Only
 * isICSApkInstalled caches its answer, in bInstallICS.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This class is used to check the environment
 */
public class PsCheckEnvUtil {
	
	private static  final String APK_NAME_ICS = "com.lenovo.lsf";
	
	private static boolean bPackage = false;
	
	/**
	 * 0 means not yet checked, 1 installed and 2 missing. PsAuthenServiceL.showAccountPage resets
	 * it to 0 when starting the account activity fails, which forces a fresh package lookup.
	 */
	static  int bInstallICS = 0;
	public static boolean isICSApkInstalled(Context context) {
		if(OldPsAuthenServiceL.isNoUi) {
			return false;
		}
		if(bInstallICS == 1) {
			return true;
		}
		
		if(bInstallICS == 2) {
			return false;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(APK_NAME_ICS,
					PackageManager.GET_SIGNATURES);
			if(packageInfo != null) {
				// older ICS versions count as installed only while a user name is available
				if(packageInfo.versionName.startsWith("V3.5.") || packageInfo.versionName.startsWith("V4.0.0.")
						 || packageInfo.versionName.startsWith("V4.0.5.")) {
					// This branch returns before bInstallICS is set, so for these versions the
					// user-name check runs again on every call.
					return (UserAuthen.getUserName(context)!=null);
				}
			}
			bInstallICS = 1;
			return true;
		} catch (Exception e) {
			bInstallICS = 2;
			return false;
		} 
	}
	
	static boolean canSsoLogin(Context context) {
		try {
			if(OldPsAuthenServiceL.isNoUi) {
				return false;
			}
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(APK_NAME_ICS,
					PackageManager.GET_SIGNATURES);
			if(packageInfo ==  null) {
				return false;
			}
			// V3.5. and V4.0.0. never allow SSO. V4.0.5. allows it only for the package names
			// isLeCloudHelper accepts, and any other version, for example V4.1.0, allows it.
			if(packageInfo.versionName.startsWith("V3.5.") || packageInfo.versionName.startsWith("V4.0.0.")) {
				return false;
			} else if(packageInfo.versionName.startsWith("V4.0.5.")) {
				if(!isLeCloudHelper(context)) {
					return false;
				}
			}
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	static boolean isLeCloudHelper(Context context) {
		try {
			String current =context.getPackageName();
			if("com.lenovo.leos.cloud.sync".equals(current) ||("com.lenovo.lsf.sdk.test".equals(current)))  {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

}
