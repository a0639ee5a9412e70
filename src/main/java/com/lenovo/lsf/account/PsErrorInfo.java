/*
 * Turns a server error code string into a localized message from the app's string resources,
 * finding each resource id by name through PsLoginActivity.getIdentifier.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.res.Resources;

/**
 * Maps error codes to readable error strings.
 */
public class PsErrorInfo {
	
	/**
	 * 
	 * @param context your context of this app
	 * @param error the error code
	 * @return Returns a String of error string
	 */
	public static String getErrorString(Context context, String error) {
		Resources res = context.getResources(); 
		     
		// Codes are compared case-insensitively, and error must not be null. 100, 103 and 135
		// share psauthen_error3, 999 maps to psauthen_text20 and 120 maps to tgt_error. A code not
		// listed here, such as "42", falls through to psauthen_error8, the same message that "200"
		// gets.
		if (error.equalsIgnoreCase("-1"))
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error1"));
		else if (error.equalsIgnoreCase("101"))
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error4"));
		else if (error.equalsIgnoreCase("100") || error.equalsIgnoreCase("103") || error.equalsIgnoreCase("135"))
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error3"));
		else if (error.equalsIgnoreCase("105"))
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error5"));
		else if (error.equalsIgnoreCase("111"))
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error6"));
		else if (error.equalsIgnoreCase("151"))
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error7"));
		else if (error.equalsIgnoreCase("200"))
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error8"));
		else if (error.equalsIgnoreCase("202"))
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error2"));
		else if (error.equalsIgnoreCase("204"))
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error10"));
		else if (error.equalsIgnoreCase("999"))
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_text20"));
		else if (error.equalsIgnoreCase("120"))
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "tgt_error"));
		else
			return res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error8"));		
	}
}
