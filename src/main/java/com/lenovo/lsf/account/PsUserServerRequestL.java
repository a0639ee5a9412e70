/*
 * Sends form-encoded account requests to the address that PsServerInfo.queryServerUrl returns for
 * "uss", and turns each reply into a result. The requests cover registration, verification, ticket
 * (TGT/ST) fetch and renewal, password change and reset, logout and third-party token binding.
 * Each request carries the source from ToolUtil and the language from PsDeviceInfo. Session calls
 * also read the ticket stored under the TgtData key in PsPushUserData. All traffic goes through
 * one shared PsPushHttpRequest, and every executeHttps* call is repeated once when it yields code
 * -1. Only 200 means success; otherwise PsXmlDataToolkit.parseFault supplies the server fault. Int
 * methods return 0, the number after "USS-", or the HTTP code; String methods return parsed data
 * or a "USS-" error string.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.net.URLEncoder;

/**
 * All methods are static and share mRequest and the constants below; no per-call state is kept in
 * fields.
 */
class PsUserServerRequestL {
    /**
     * Log tag used only by getverificationstatus; the debug body logs use the "RK_PUSHSDK" tag
     * instead.
     */
    private static final String TAG = "PsUserServerRequestL";

    /**
     * Single request executor reused by every call in this class, built once with the flag true.
     */
    private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);

    /**
     * Query key used whenever the login name has no "@", so phone numbers and any other non-email
     * names are sent under it.
     */
    private static final String ACCOUNT_MSISDN = "msisdn";
    private static final String ACCOUNT_EMAIL = "email";

    /**
     * Content type passed with every POST; bodies are built as name=value pairs joined by "&" to
     * match it.
     */
    private static final String CONTENTTYPE = "application/x-www-form-urlencoded";

    /**
     * Registers a new account.
     * 
     * @param context
     * @param loginName
     * @param pwd
     * @param verifyId
     * @param verifyCode
     * @param location
     *            optional, appended when not null
     * @return 0 on success, otherwise an error code
     */
    public static int registerAccount(Context context, String loginName, String pwd, String verifyId, String verifyCode, String location) {
        // A device id is required; without it the method returns 201 and never contacts the
        // server.
        String deviceId = PsDeviceInfo.getDeviceId(context);

        if (null == deviceId) {
            return 201;
        }

        int ret = 0;
        String accountType;

        /* Check Account type */
        if (null != loginName && loginName.contains("@")) {
            // Reached only when loginName is non-null and contains "@"; a null name takes the
            // msisdn branch below.
            accountType = ACCOUNT_EMAIL;
        } else {
            accountType = ACCOUNT_MSISDN;
        }

        // The login name travels in the query string under the chosen key; everything else goes in
        // the POST body.
        String addr = PsServerInfo.queryServerUrl(context, "uss") + "accounts/1.2/user/new/alldevice?" + accountType + "="
                + loginName;
        // The body carries the verification id and code as t and c, plus device descriptors;
        // getcode=n is a fixed value. Values are concatenated without URL encoding.
        String cmd = "t=" + verifyId + "&c=" + verifyCode + "&lang=" + PsDeviceInfo.getLanguage(context) + "&source=" + ToolUtil.getSource(context) + "&deviceidtype="
                + PsDeviceInfo.getDeviceidType(context) + "&deviceid=" + deviceId + "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context)
                + "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context) + "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context) + "&devicemodel="
                + PsDeviceInfo.getDeviceModel(context) + "&osversion=" + PsDeviceInfo.getOsVersion(context) + "&getcode=n";
        // location is optional; when it is null the location key is left out entirely.
        if (location != null) {
            cmd += "&location=" + location;
        }

        // This runs before the password and IMSI are appended, so the logged body shows neither.
        if (DebugLog.getDebugLevel(context) > 0) {
            Log.i("RK_PUSHSDK", "POST: " + cmd);
        }

        PsPushHttpReturn httpReturn;
        // Appending the password only after the debug log keeps it out of the RK_PUSHSDK line.
        cmd += "&password=" + pwd;
        // The IMSI is optional; when getSubscriberId returns null, the imsi key is omitted.
        String imsi = PsDeviceInfo.getSubscriberId(context);
        if (null != imsi) {
            cmd += "&imsi=" + imsi;
        }
        // The scheme of the configured server address decides HTTPS or plain HTTP, and only the
        // HTTPS path gets a second attempt.
        if (addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
            // A code of -1 triggers exactly one repeat of the same POST; any other code, or a
            // second -1, is handled below.
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
        } else {
            httpReturn = mRequest.executeHttpPost(context, addr, cmd, CONTENTTYPE);
        }

        // Only HTTP 200 counts as success, and the reply body is not parsed in that case.
        if (httpReturn.code == 200) {
            ret = 0;
        } else {
            // For any other code, the reply body is read for a fault string; null means no usable
            // fault was found.
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                // Without a fault, the raw HTTP code becomes the result, for example 500, or -1
                // after the repeated HTTPS try.
                ret = httpReturn.code;
            } else {
                // Fault strings are expected as "USS-" followed by digits; the first three
                // characters are compared case-insensitively.
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    // This drops the four-character "USS-" prefix and parses the rest: "USS-0105"
                    // gives "0105" and then 105. Server fault numbers and HTTP codes therefore
                    // share one int result.
                    resFault = resFault.substring(4);
                    ret = Integer.valueOf(resFault);
                } else {
                    // A fault without the USS prefix is discarded and the HTTP code is used
                    // instead.
                    ret = httpReturn.code;
                }
            }

        }

        // The result is 0 for success, 201 for a missing device id, a server fault number, or an
        // HTTP status code.
        return ret;
    }

    /**
     * Sends the login name and password to the getinfo endpoint and returns 0 or an error code,
     * using the same fault handling as registerAccount. No device id is needed here, and contains
     * is called on loginName directly.
     */
    public static int getVerifyInfo(Context context, String loginName, String pwd) {
        int ret = 0;
        String accountType;

        /*
         * Check Account type
         */
        if (loginName.contains("@")) {
            accountType = ACCOUNT_EMAIL;
        } else {
            accountType = ACCOUNT_MSISDN;
        }

        String addr = PsServerInfo.queryServerUrl(context, "uss") + "accounts/1.2/v/getinfo?" + accountType + "=" + loginName;

        // The password is placed in the body as given, without URL encoding, followed by source
        // and language.
        String cmd = "password=" + pwd + "&lang=" + PsDeviceInfo.getLanguage(context) + "&source=" + ToolUtil.getSource(context);

        PsPushHttpReturn httpReturn;

        if (addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
            // This is the same single repeat on -1 as in registerAccount.
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
        } else {
            httpReturn = mRequest.executeHttpPost(context, addr, cmd, CONTENTTYPE);
        }

        if (httpReturn.code == 200) {
            ret = 0;
        } else {
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                ret = httpReturn.code;
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    resFault = resFault.substring(4);
                    // The "USS-" prefix is stripped here as well; "USS-0110" yields 110.
                    ret = Integer.valueOf(resFault);
                } else {
                    ret = httpReturn.code;
                }
            }

        }

        return ret;
    }

    /**
     * Queries the verification status for the stored lpsutgt.
     * 
     * @param context
     */
    public static String getverificationstatus(Context context) {
        // Logged at debug level on every call, regardless of the DebugLog level.
        Log.d(TAG, "getverificationstatus");
        String ret = "";

        // A stored ticket is required; when none is stored, the method returns "USS-0202" without
        // any network request.
        String lpsuTgt = PsPushUserData.getValue(context, "LenovoUser", "TgtData");
        if (lpsuTgt == null) {
            return "USS-0202";
        }

        // This is a GET, so the ticket, source and language all travel in the URL query.
        String addr = PsServerInfo.queryServerUrl(context, "uss") + "accounts/1.2/v/getverificationstatus?" + "lpsutgt="
                + lpsuTgt + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn httpReturn;

        if (addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsGet(context, addr);
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsGet(context, addr);
        } else {
            httpReturn = mRequest.executeHttpGet(context, addr);
        }
        
        // Logs the PsPushHttpReturn object itself, so the output depends on how that class turns
        // itself into text.
        Log.d(TAG,"getverificationstatus:  ret == " + httpReturn);

        if (httpReturn.code == 200) {
            // A 200 reply is parsed for the status value; a 200 whose body yields no status is
            // reported as "USS-0200".
            String status = PsXmlDataToolkit.parseVerificationData(httpReturn.reader);
            if (status == null) {
                ret = "USS-0200";
            } else {
                ret = status;
            }
        } else {
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                // The HTTP code becomes a string error with the "USS-0" prefix, so 404 becomes
                // "USS-0404", mirroring the form of server faults.
                ret = "USS-0" + String.valueOf(httpReturn.code);
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    // The server fault is returned whole, for example "USS-0105"; the int methods
                    // strip the prefix instead.
                    ret = resFault;
                } else {
                    ret = "USS-0" + String.valueOf(httpReturn.code);
                }
            }
        }

        return ret;
    }

    /**
     * Password login: delegates with isOneKey false, so the get endpoint and the password key are
     * used.
     */
    public static String getTgtData(Context context, String loginName, String pwd) {
        return getTgtData(context, loginName, pwd, false);
    }

    /*
     * return ticket or error
     */
    public static String getTgtData(Context context, String loginName, String pwd, boolean isOneKey) {
        // As in registerAccount, a missing device id ends the call, here returning the string
        // "USS-0201".
        String deviceId = PsDeviceInfo.getDeviceId(context);

        if (null == deviceId) {
            return "USS-0201";
        }

        String ret = "";
        String accountType;
        String pwdarg;

        if (loginName.contains("@")) {
            accountType = ACCOUNT_EMAIL;
        } else {
            accountType = ACCOUNT_MSISDN;
        }

        String addr = PsServerInfo.queryServerUrl(context, "uss");
        // One-key login changes both the endpoint (get2) and the body key (onekpass) under which
        // pwd is sent.
        if (isOneKey) {
            addr += "authen/1.2/tgt/user/get2?" + accountType + "=" + loginName;
            pwdarg = "onekpass=";
        } else {
            addr += "authen/1.2/tgt/user/get?" + accountType + "=" + loginName;
            pwdarg = "password=";
        }

        // The body is built without the secret at first; only device descriptors, source and
        // language go in here.
        String cmd = "source=" + ToolUtil.getSource(context) + "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context) + "&deviceid=" + deviceId
                + "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context) + "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context)
                + "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context) + "&devicemodel=" + PsDeviceInfo.getDeviceModel(context) + "&lang="
                + PsDeviceInfo.getLanguage(context);

        String imsi = PsDeviceInfo.getSubscriberId(context);
        if (null != imsi) {
            cmd += "&imsi=" + imsi;
        }

        // The IMSI is already in the body when this is logged, but the secret is not.
        if (DebugLog.getDebugLevel(context) > 0) {
            Log.i("RK_PUSHSDK", "POST: " + cmd);
        }

        PsPushHttpReturn httpReturn;

        // The secret is appended last under the key chosen above, for example "&onekpass=..." for
        // one-key login.
        cmd += "&" + pwdarg + pwd;
        // One-key requests always go through executeHttpPost whatever the address scheme, so they
        // never get the -1 repeat; password requests follow the scheme.
        if (!isOneKey && addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
        } else {
            httpReturn = mRequest.executeHttpPost(context, addr, cmd, CONTENTTYPE);
        }

        if (httpReturn.code == 200) {
            // On 200, the ticket is parsed from the body; an empty parse gives "USS-0200", so
            // callers receive either a ticket or an error in the same String.
            String ticket = PsXmlDataToolkit.parseTgtData(httpReturn.reader);
            if (ticket == null) {
                ret = "USS-0200";
            } else {
                ret = ticket;
            }
        } else {
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                ret = "USS-0" + String.valueOf(httpReturn.code);
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    ret = resFault;
                } else {
                    ret = "USS-0" + String.valueOf(httpReturn.code);
                }
            }
        }

        // The result is either the ticket or a "USS-" error string.
        return ret;
    }

    /*
     * return ticket or error
     */
    public static String bindingThirdPartyAccount(Context context, String loginName, String pwd, String pkg, String token, String token_sec,
            String version, String userNick, String userid, String nickName, String versionInfo, boolean isOneKey) {
        // A missing device id ends the call with "USS-0201" before any request, as in getTgtData.
        String deviceId = PsDeviceInfo.getDeviceId(context);

        if (null == deviceId) {
            return "USS-0201";
        }

        String ret = "";
        String accountType;
        String pwdarg;

        if (loginName.contains("@")) {
            accountType = ACCOUNT_EMAIL;
        } else {
            accountType = ACCOUNT_MSISDN;
        }

        String addr = PsServerInfo.queryServerUrl(context, "uss");
        // One-key binding uses the authen/1.4 get2 endpoint with onekpass; otherwise the request
        // goes to the phonebinding endpoint with password.
        if (isOneKey) {
            addr += "authen/1.4/tgt/user/get2?" + accountType + "=" + loginName;
            pwdarg = "onekpass=";
        } else {
            addr += "wauthen/phonebinding?" + accountType + "=" + loginName;
            pwdarg = "password=";
        }

        // The body opens with the secret under pwdarg, then the fixed value d=small, the raw
        // nickName and the device descriptors.
        String cmd = pwdarg + pwd + "&d=small" + "&name=" + nickName + "&source=" + ToolUtil.getSource(context) + "&deviceidtype="
                + PsDeviceInfo.getDeviceidType(context) + "&deviceid=" + deviceId + "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context)
                + "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context) + "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context) + "&devicemodel="
                + PsDeviceInfo.getDeviceModel(context) + "&lang=" + PsDeviceInfo.getLanguage(context);
        
        // Third-party credentials follow. Of these, only screenname and thirddesc are URL-encoded,
        // and a null userNick is encoded as an empty string.
        cmd = cmd + "&appkey=" + pkg + "&accesstoken=" + token + "&refreshtoken=" + token_sec + "&oauthversion=" + version + "&screenname="
                + URLEncoder.encode(userNick == null ? "" : userNick) + "&tid=" + userid + "&thirddesc=" + URLEncoder.encode(versionInfo);

        String imsi = PsDeviceInfo.getSubscriberId(context);
        if (null != imsi) {
            cmd += "&imsi=" + imsi;
        }

        if (DebugLog.getDebugLevel(context) > 0) {
            // the body carries the password and tokens, so only the address is logged
            Log.i("RK_PUSHSDK", "POST: " + addr);
        }

        PsPushHttpReturn httpReturn;

        cmd += "&" + pwdarg + pwd;
        // Routing matches getTgtData: one-key requests use plain executeHttpPost, and password
        // requests follow the address scheme with the -1 repeat.
        if (!isOneKey && addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
        } else {
            httpReturn = mRequest.executeHttpPost(context, addr, cmd, CONTENTTYPE);
        }

        if (httpReturn.code == 200) {
            // Success is parsed with the same parseTgtData as login, so the result is a ticket
            // string or "USS-0200".
            String ticket = PsXmlDataToolkit.parseTgtData(httpReturn.reader);
            if (ticket == null) {
                ret = "USS-0200";
            } else {
                ret = ticket;
            }
        } else {
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                ret = "USS-0" + String.valueOf(httpReturn.code);
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    ret = resFault;
                } else {
                    ret = "USS-0" + String.valueOf(httpReturn.code);
                }
            }
        }

        return ret;
    }

    /**
     * Description : Renew the TGT on the server with the stored lpsutgt
     * 
     * @param context
     */
    public static String getNewTgtData(Context context) {
        String ret;
        // Renewal needs the stored ticket; without it the method returns "USS-0202" before any
        // analytics event is sent.
        String lpsuTgt = PsPushUserData.getValue(context, "LenovoUser", "TgtData");
        if (lpsuTgt == null) {
            return "USS-0202";
        }
        // Every trackEvent in this method is preceded by the same setParam call; this pair records
        // the renewal attempt before the request goes out.
        AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
        AnalyticsTracker.getInstance().trackEvent("lenovoid_renewtgt", "renew_tgt", "", 0);

        // Renewal is a POST with the ticket in the body, whereas getStData sends the ticket in the
        // URL.
        String addr = PsServerInfo.queryServerUrl(context, "uss") + "authen/1.2/tgt/renew";

        String cmd = "lpsutgt=" + lpsuTgt + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn httpReturn;

        if (addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
        } else {
            httpReturn = mRequest.executeHttpPost(context, addr, cmd, CONTENTTYPE);
        }

        if (httpReturn.code == 200) {
            // Data parsed by parseNewTgtData is returned as is, and success is tracked as
            // renew_tgt_r_s.
            String status = PsXmlDataToolkit.parseNewTgtData(httpReturn.reader);
            if (status == null) {
                // A 200 without parsable data counts as failure. A generic renew_tgt_r_f event is
                // sent first, then a second event carrying the error, error_USS-0200.
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_renewtgt", "renew_tgt_r_f", "", 0);
                ret = "USS-0200";
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_" + ret, "", 0);
            } else {
                ret = status;
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_renewtgt", "renew_tgt_r_s", "", 0);
            }
        } else {
            // Any non-200 reply records renew_tgt_r_f first; the detailed error event follows once
            // the error string is known.
            AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
            AnalyticsTracker.getInstance().trackEvent("lenovoid_renewtgt", "renew_tgt_r_f", "", 0);
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                // The same "USS-0" plus code text goes into both the event label and the result,
                // for example error_USS-0500.
                AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_USS-0" + String.valueOf(httpReturn.code), "", 0);
                ret = "USS-0" + String.valueOf(httpReturn.code);
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    ret = resFault;
                    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_" + ret, "", 0);
                } else {
                    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_USS-0" + String.valueOf(httpReturn.code), "", 0);
                    ret = "USS-0" + String.valueOf(httpReturn.code);
                }
            }
        }

        // Returns new ticket data or a "USS-" error string; the stored TgtData is not updated in
        // this method.
        return ret;
    }

    /**
     * Description : Get ST from server with the stored lpsutgt
     * 
     * @param realm
     */
    public static String getStData(Context context, String realm) {
        String ret;
        // The ST request needs the stored ticket; without one it returns "USS-0202" before any
        // tracking.
        String lpsuTgt = PsPushUserData.getValue(context, "LenovoUser", "TgtData");
        if (lpsuTgt == null) {
            return "USS-0202";
        }
        AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
        // Event labels embed realm, so each realm is counted separately; for example, realm "abc"
        // gives abc_get_st.
        AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st", realm, 0);

        // This is a GET with the ticket and realm in the URL; realm is inserted without encoding.
        String addr = PsServerInfo.queryServerUrl(context, "uss") + "authen/1.2/st/get?lpsutgt=" + lpsuTgt + "&realm=" + realm
                + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn httpReturn;

        if (addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsGet(context, addr);
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsGet(context, addr);
        } else {
            httpReturn = mRequest.executeHttpGet(context, addr);
        }

        if (httpReturn.code == 200) {
            // parseSTData extracts the service ticket; a null result is reported as "USS-0200".
            String status = PsXmlDataToolkit.parseSTData(httpReturn.reader);
            if (status == null) {
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st_r_f", realm, 0);
                ret = "USS-0200";
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                // Detailed failure events use a realm-specific category, separate from the shared
                // getst category used by the general failure event.
                AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_" + ret, realm, 0);
            } else {
                ret = status;
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st_r_s", realm, 0);
            }
        } else {
            AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
            AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st_r_f", realm, 0);
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0" + String.valueOf(httpReturn.code), realm, 0);
                ret = "USS-0" + String.valueOf(httpReturn.code);
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    ret = resFault;
                    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_" + ret, realm, 0);
                } else {
                    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "QJFOKY5F65WI");
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0" + String.valueOf(httpReturn.code), realm, 0);
                    ret = "USS-0" + String.valueOf(httpReturn.code);
                }
            }
        }

        // Returns the service ticket or a "USS-" error string.
        return ret;
    }

    /**
     * Changes the password of the stored account. The stored AccountType supplies the query key
     * and UserName its value, so both must be saved beforehand. Returns 0 or an error code, as
     * registerAccount does.
     */
    public static int setPasswdInfo(Context context, String oldpwd, String newpwd) {
        String name = PsPushUserData.getValue(context, "LenovoUser", "UserName");

        String accType = PsPushUserData.getValue(context, "LenovoUser", "AccountType");

        String addr = PsServerInfo.queryServerUrl(context, "uss") + "accounts/1.2/passwd/modify?" + accType + "=" + name;

        String arg = "";
        int ret;
        try {
            // Both passwords are URL-encoded as UTF-8 so characters such as "&" or "=" cannot
            // split the form body. If encoding throws, the unencoded values are sent.
            newpwd = URLEncoder.encode(newpwd, "UTF-8");
            oldpwd = URLEncoder.encode(oldpwd, "UTF-8");
        } catch (Exception e) {

        }
        // The old password goes under password and the new one under newpassword.
        arg = "password=" + oldpwd + "&newpassword=" + newpwd + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn httpReturn;

        if (addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsPost(context, addr, arg, CONTENTTYPE);
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsPost(context, addr, arg, CONTENTTYPE);
        } else {
            httpReturn = mRequest.executeHttpPost(context, addr, arg, CONTENTTYPE);
        }

        if (httpReturn.code == 200) {
            ret = 0;
        } else {
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                ret = httpReturn.code;
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    resFault = resFault.substring(4);
                    ret = Integer.valueOf(resFault);
                } else {
                    ret = httpReturn.code;
                }
            }
        }

        return ret;
    }

    /**
     * Starts a password reset for loginName using a verification id and code sent as t and c.
     * There is no device id check, and it returns 0 on success.
     */
    public static int forgetPassword(Context context, String loginName, String verifyId, String verifyCode) {
        int ret = 0;
        String accountType;

        if (loginName.contains("@")) {
            accountType = ACCOUNT_EMAIL;
        } else {
            accountType = ACCOUNT_MSISDN;
        }

        String addr = PsServerInfo.queryServerUrl(context, "uss") + "accounts/1.2/passwd/forgot?" + accountType + "="
                + loginName;

        // No password is sent; the body holds only the verification pair, source and language.
        String cmd = "t=" + verifyId + "&c=" + verifyCode + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn httpReturn;

        if (addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
        } else {
            httpReturn = mRequest.executeHttpPost(context, addr, cmd, CONTENTTYPE);
        }

        if (httpReturn.code == 200) {
            ret = 0;
        } else {
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                ret = httpReturn.code;
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    resFault = resFault.substring(4);
                    ret = Integer.valueOf(resFault);
                } else {
                    ret = httpReturn.code;
                }
            }
        }

        return ret;
    }

    /**
     * Ends the server session for the stored ticket; TgtData is read but not cleared in this
     * method.
     */
    public static int logout(Context context) {
        int ret = 0;

        String tgt = PsPushUserData.getValue(context, "LenovoUser", "TgtData");

        // The ticket goes in the POST body, not in the URL.
        String addr = PsServerInfo.queryServerUrl(context, "uss") + "authen/1.2/clientlogout";

        String cmd = "lpsutgt=" + tgt + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn httpReturn;

        if (addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
        } else {
            httpReturn = mRequest.executeHttpPost(context, addr, cmd, CONTENTTYPE);
        }

        // Result codes follow registerAccount: 0, a server fault number, or an HTTP code.
        if (httpReturn.code == 200) {
            ret = 0;
        } else {
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                ret = httpReturn.code;
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    resFault = resFault.substring(4);
                    ret = Integer.valueOf(resFault);
                } else {
                    ret = httpReturn.code;
                }
            }
        }

        return ret;
    }

    /**
     * Stores third-party tokens against the current ticket; all values are concatenated into the
     * body without URL encoding.
     */
    public static int setThirdAccount(Context context, String thirdName, String uid, String name, String accessToken, String tokenSecret) {
        int ret = 0;

        String tgt = PsPushUserData.getValue(context, "LenovoUser", "TgtData");

        String addr = PsServerInfo.queryServerUrl(context, "uss") + "authen/1.2/user3rd/settoken";

        // Parameter mapping: uid is sent as uidin3rd, name as screenname, and tokenSecret as
        // tokensecret.
        String cmd = "lpsutgt=" + tgt + "&thirdname=" + thirdName + "&accesstoken=" + accessToken + "&tokensecret=" + tokenSecret + "&uidin3rd=" + uid
                + "&screenname=" + name + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn httpReturn;

        if (addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
        } else {
            httpReturn = mRequest.executeHttpPost(context, addr, cmd, CONTENTTYPE);
        }

        if (httpReturn.code == 200) {
            ret = 0;
        } else {
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                ret = httpReturn.code;
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    resFault = resFault.substring(4);
                    ret = Integer.valueOf(resFault);
                } else {
                    ret = httpReturn.code;
                }
            }
        }

        return ret;
    }

    /**
     * Fetches the third-party token for thirdName and returns either the token from parseTokenData
     * or a "USS-" error string.
     */
    public static String getThirdAccount(Context context, String thirdName) {
        String ret = "";

        String tgt = PsPushUserData.getValue(context, "LenovoUser", "TgtData");

        String addr = PsServerInfo.queryServerUrl(context, "uss") + "authen/1.2/user3rd/gettoken";

        String cmd = "lpsutgt=" + tgt + "&thirdname=" + thirdName + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn httpReturn;

        if (addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
        } else {
            httpReturn = mRequest.executeHttpPost(context, addr, cmd, CONTENTTYPE);
        }

        if (httpReturn.code == 200) {
            // A 200 body without a token gives "USS-0200", as in the ticket methods.
            String token = PsXmlDataToolkit.parseTokenData(httpReturn.reader);
            if (token == null) {
                ret = "USS-0200";
            } else {
                ret = token;
            }
        } else {
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                ret = "USS-0" + String.valueOf(httpReturn.code);
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    ret = resFault;
                } else {
                    ret = "USS-0" + String.valueOf(httpReturn.code);
                }
            }

        }

        return ret;
    }

    /**
     * Removes the third-party binding named thirdName for the current ticket and returns 0 or an
     * error code.
     */
    public static int clearThirdAccount(Context context, String thirdName) {
        int ret = 0;

        String tgt = PsPushUserData.getValue(context, "LenovoUser", "TgtData");

        String addr = PsServerInfo.queryServerUrl(context, "uss") + "authen/1.2/user3rd/unbind";

        String cmd = "lpsutgt=" + tgt + "&thirdname=" + thirdName + "&source=" + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn httpReturn;

        if (addr.startsWith("https://")) {
            httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
            if (httpReturn.code == -1)
                httpReturn = mRequest.executeHttpsPost(context, addr, cmd, CONTENTTYPE);
        } else {
            httpReturn = mRequest.executeHttpPost(context, addr, cmd, CONTENTTYPE);
        }

        if (httpReturn.code == 200) {
            ret = 0;
        } else {
            String resFault = PsXmlDataToolkit.parseFault(context, httpReturn.reader);
            if (resFault == null) {
                ret = httpReturn.code;
            } else {
                String strUSS = resFault.substring(0, 3);
                if (strUSS.equalsIgnoreCase("USS")) {
                    resFault = resFault.substring(4);
                    // The "USS-" prefix is stripped as in registerAccount, so "USS-0110" becomes
                    // 110.
                    ret = Integer.valueOf(resFault);
                } else {
                    ret = httpReturn.code;
                }
            }
        }

        return ret;
    }

}
