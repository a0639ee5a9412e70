/*
 * Gets user data and service tokens through Android's AccountManager from the first account of one
 * fixed account type. Synchronous helpers read the user name, user id and tokens on the caller's
 * thread. The asynchronous getStData and ssoLogin each start a thread that calls
 * getAuthTokenByFeatures and record the outcome when its callback runs. All paths share static
 * state: st holds the last token, mErrorCode and mErrorString hold the last error, and
 * getLastError and getLastErrorString expose them.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.IOException;

class UserAuthen {
    public static final String ACCOUNT_EMAIL = "email";
    public static final String ACCOUNT_MSISDN = "msisdn";
    /**
     * getStatus returns the literals 1 and 2 rather than these constants, so changing the values
     * here does not change what it returns.
     */
    public static final int LENOVOUSER_OFFLINE = 1;
    public static final int LENOVOUSER_ONLINE = 2;
    private static final String TAG = "RK_PUSHSDK";
    private static final String accountType = "com.lenovo.lsf.account";
    /**
     * Context of the latest asynchronous call; the blocking getStData reuses it when that context
     * is an Activity and its own is not.
     */
    private static Context mContext;
    /**
     * Last service token; volatile because the callback path writes it while the blocking
     * getStData polls it from another thread.
     */
    private static volatile String st = null;
    /**
     * Last error code: null before any request, "" after a success, otherwise the code reported by
     * the authenticator or parsed from the token; the polling loop keeps waiting only while it is
     * "".
     */
    private static volatile String mErrorCode = null;
    /**
     * Message for mErrorCode, taken from the result bundle or resolved from string resources by
     * setErrorString.
     */
    private static String mErrorString = null;

    public interface OnAuthenListener {
        void onFinished(boolean success, String result);
    }

    UserAuthen() {
    }

    public static int getStatus(Context context) {
        return getAccount(context) == null ? 1 : 2;
    }

    public static String getUserName(Context context) {
        Account account = getAccount(context);
        return account == null ? null : account.name;
    }

    /**
     * Returns null at once when there is no account. If the account exists but its user data
     * yields null or throws, it falls back to the "userid" preferences of another package's
     * context, and returns null when that package is not installed.
     */
    public static String getUserId(Context context) {
        String userId = null;
        try {
            Account account = getAccount(context);
            if (account == null) {
                return null;
            }
            userId = AccountManager.get(context).getUserData(account, "LenovoUser#Userid");
        } catch (Exception e) {
        }
        Log.d("RK_PUSHSDK", "getUserId  case 0");
        if (userId == null) {
            Log.d("RK_PUSHSDK", "getUserId  case 1");
            try {
                Log.d("RK_PUSHSDK", "getUserId  case 2");
                Context mycontext = context.createPackageContext("com.lenovo.lsf", Context.CONTEXT_IGNORE_SECURITY);
                SharedPreferences set = mycontext.getSharedPreferences("userid", Context.MODE_WORLD_READABLE);
                userId = set.getString("LenovoUser#Userid", null);
                Log.d("RK_PUSHSDK", "getUserId  case 3   userid = " + userId);
            } catch (PackageManager.NameNotFoundException e2) {
                Log.d("RK_PUSHSDK", "getUserId  case 4");
            }
        }
        Log.d("RK_PUSHSDK", "getUserId  case 5  userid = " + userId);
        return userId;
    }

    /**
     * Fetches the token for the appId-prefixed type without prompting, then invalidates it in the
     * cache so the next call reaches the authenticator again; returns null when there is no
     * account or on any exception.
     */
    public static String getMD5AuthToken(Context context, String appId) {
        String authToken = null;
        try {
            AccountManager am = AccountManager.get(context);
            Account account = getAccount(context);
            if (account != null) {
                String token = am.blockingGetAuthToken(account, "_MD5::" + appId, false);
                am.invalidateAuthToken(account.type, token);
                authToken = token;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authToken;
    }

    /**
     * Returns a service token for rid, blocking the calling thread on getResult. With flag true it
     * first fetches and invalidates the cached token, then asks again with get_st_no_from_catche
     * set so a new one is issued. Returns null when there is no account, on any exception, or when
     * the token carries an error.
     */
    public static String getStData(final Context context, final String rid, boolean flag) {
        Log.i("RK_PUSHSDK", "rid=" + rid + ",flag=" + flag);
        try {
            AccountManager am = AccountManager.get(context);
            Account account = getAccount(context);
            if (account == null) {
                return null;
            }
            Bundle options = new Bundle();
            options.putString("source", PsDeviceInfo.getSource(context));
            options.putString("androidPackageName", context.getPackageName());
            Bundle bd = null;
            if (flag) {
                Bundle future = (Bundle) am.getAuthToken(account, rid, options, null, null, null).getResult();
                st = future.getString("authtoken");
                if (st != null) {
                    am.invalidateAuthToken("com.lenovo.lsf.account", st);
                }
                options.putBoolean("get_st_no_from_catche", true);
                bd = (Bundle) am.getAuthToken(account, rid, options, null, null, null).getResult();
            } else {
                bd = (Bundle) am.getAuthToken(account, rid, options, null, null, null).getResult();
            }
            if (bd == null) {
                return null;
            }
            st = bd.getString("authtoken");
            // A token starting with USS in any case is an error; its code is everything from index
            // 5 on, e.g. "USS-0101" gives "101", which setErrorString maps to a message.
            if (st != null && st.substring(0, 3).equalsIgnoreCase("USS")) {
                mErrorCode = st.substring(5);
                setErrorString(context);
                return null;
            }
            // Setting "" marks success, which is also the condition the polling loop below needs
            // in order to keep waiting.
            mErrorCode = "";
            setErrorString(context);
            // No token and no error: falls back to the asynchronous request with flag true, so the
            // cache is bypassed, and waits for its callback.
            if (st == null) {
                Log.d("test", "HHHHHHHHHHHHHH st == null");
                Context mycontext = context;
                // The asynchronous path casts its context to Activity, so an Activity saved by an
                // earlier call replaces a non-Activity context when one is available.
                if (!(context instanceof Activity) && mContext != null && (mContext instanceof Activity)) {
                    mycontext = mContext;
                }
                getStData(mycontext, rid, new OnAuthenListener() {
                    @Override
                    public void onFinished(boolean success, String result) {
                        UserAuthen.st = success ? result : null;
                    }
                }, true);
                // Wait up to 30 seconds for the asynchronous request to deliver a token
                int count = 0;
                // Polls once a second for at most 30 seconds; the callback above fills st from
                // another thread, a failure it reports (an error code) ends the wait with st
                // still null, and if it never fires the loop ends with st still null.
                while (st == null && "".equals(mErrorCode) && count < 30) {
                    Thread.sleep(1000L);
                    count++;
                }
                if (count == 30) {
                    Log.e("RK_PUSHSDK", " *****************   get st timeout ! ");
                }
            }
            return st;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asynchronous variant that accepts a cached token (flag false) and starts with an empty
     * option bundle.
     */
    public static void getStData(Context context, String rid, OnAuthenListener callback) {
        getStData(context, rid, callback, false);
    }

    public static void getStData(Context context, String rid, OnAuthenListener callback, boolean flag) {
        getStData(context, rid, callback, flag, new Bundle());
    }

    /**
     * Starts a worker thread and returns at once; the result arrives through callback. With flag
     * true the cached token is invalidated first and get_st_no_from_catche asks for a new one. The
     * caller's option bundle is modified and passed both as add-account options and as token
     * options. The context must be an Activity: otherwise the cast throws inside the thread, the
     * exception is only printed and callback is never called.
     */
    public static void getStData(final Context context, final String rid, final OnAuthenListener callback, final boolean flag, final Bundle option) {
        // Saved before the thread starts so a later blocking getStData can reuse this Activity.
        mContext = context;
        new Thread() {
            @Override
            public void run() {
                try {
                    if (flag) {
                        UserAuthen.invalidateAuthToken(context, rid);
                    }
                    option.putString("androidPackageName", context.getPackageName());
                    option.putString("source", PsDeviceInfo.getSource(context));
                    option.putBoolean("get_st_no_from_catche", flag);
                    AccountManager am = AccountManager.get(context);
                    // getAuthTokenByFeatures picks an account of the type and, given the Activity,
                    // can show add-account screens when none exists; because no Handler is passed,
                    // the callback runs on the main thread.
                    am.getAuthTokenByFeatures(UserAuthen.accountType, rid, null, (Activity) context, option, option, new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                Bundle rst = future.getResult();
                                String errorCode = rst.getString("errorCode");
                                // A non-empty errorCode marks failure, and callback receives that
                                // code in place of a token.
                                if (errorCode != null && !"".equals(errorCode)) {
                                    UserAuthen.mErrorCode = errorCode;
                                    UserAuthen.mErrorString = rst.getString("errorMessage");
                                    callback.onFinished(false, errorCode);
                                } else {
                                    // Success path: the error code is cleared and the token, which
                                    // may be null, is handed to callback.
                                    UserAuthen.mErrorCode = "";
                                    UserAuthen.mErrorString = rst.getString("errorMessage");
                                    String st = rst.getString("authtoken");
                                    callback.onFinished(true, st);
                                }
                            } catch (OperationCanceledException e) {
                                // Cancellation and authenticator errors are both reported as the
                                // code "cancel" with a fixed message.
                                UserAuthen.mErrorCode = "cancel";
                                UserAuthen.mErrorString = "用户取消";
                                callback.onFinished(false, UserAuthen.mErrorCode);
                            } catch (AuthenticatorException e2) {
                                UserAuthen.mErrorCode = "cancel";
                                UserAuthen.mErrorString = "用户取消";
                                callback.onFinished(false, UserAuthen.mErrorCode);
                            } catch (Exception e3) {
                                // Other exceptions, such as IOException, are only printed;
                                // callback is not called and mErrorCode stays as it was, so a
                                // waiting blocking getStData runs until its timeout.
                                e3.printStackTrace();
                            }
                        }
                    }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Starts a sign-in through the authenticator, passing the user id, username, password and
     * ticket data as options. Nothing is reported to a caller; only mErrorCode and mErrorString
     * change, so callers read getLastError afterwards. As in getStData, the context must be an
     * Activity for the cast below.
     */
    static void ssoLogin(final Context context, final String rid, final String userId, final String username, final String password, final String tgtData, final String tgtExpiredTime) {
        mContext = context;
        new Thread() {
            @Override
            public void run() {
                try {
                    Bundle options = new Bundle();
                    options.putString("source", PsDeviceInfo.getSource(context));
                    options.putString("userId", userId);
                    options.putString("username", username);
                    options.putString("password", password);
                    options.putString("tgtData", tgtData);
                    options.putString("tgtExpiredTime", tgtExpiredTime);
                    AccountManager am = AccountManager.get(context);
                    am.getAuthTokenByFeatures(UserAuthen.accountType, rid, null, (Activity) context, options, options, new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                Bundle rst = future.getResult();
                                String errorCode = rst.getString("errorCode");
                                if (errorCode != null && !"".equals(errorCode)) {
                                    UserAuthen.mErrorCode = errorCode;
                                    UserAuthen.mErrorString = rst.getString("errorMessage");
                                } else {
                                    UserAuthen.mErrorCode = "";
                                    UserAuthen.mErrorString = rst.getString("errorMessage");
                                }
                            } catch (OperationCanceledException e) {
                            } catch (AuthenticatorException e2) {
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                    }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Fetches the cached token for rid without prompting and removes it from the cache; when there
     * is no account or the fetch fails, nothing is invalidated and no error is reported.
     */
    private static void invalidateAuthToken(Context context, String rid) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(context);
        if (account != null) {
            try {
                String st = accountManager.blockingGetAuthToken(account, rid, false);
                if (st != null) {
                    accountManager.invalidateAuthToken("com.lenovo.lsf.account", st);
                }
            } catch (IOException e) {
            } catch (AuthenticatorException e2) {
            } catch (OperationCanceledException e3) {
            }
        }
    }

    /**
     * Maps mErrorCode to a string resource looked up by name in the app's own package. mErrorCode
     * must be non-null, and each caller shown sets it first. The app must define each resource,
     * since getString throws for identifier 0. Codes 100, 103 and 135 share one message; 200 and
     * any unlisted code, including "", share another.
     */
    static void setErrorString(Context context) {
        String packageName;
        Resources res;
        try {
            packageName = context.getPackageName();
            res = context.getResources();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (mErrorCode.equalsIgnoreCase("-1")) {
            int id = res.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error1", null, null);
            mErrorString = res.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("101")) {
            int id = res.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error4", null, null);
            mErrorString = res.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("100") || mErrorCode.equalsIgnoreCase("103") || mErrorCode.equalsIgnoreCase("135")) {
            int id = res.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error3", null, null);
            mErrorString = res.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("105")) {
            int id = res.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error5", null, null);
            mErrorString = res.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("111")) {
            int id = res.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error6", null, null);
            mErrorString = res.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("151")) {
            int id = res.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error7", null, null);
            mErrorString = res.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("200")) {
            int id = res.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error8", null, null);
            mErrorString = res.getString(id);
        } else if (mErrorCode.equalsIgnoreCase("202")) {
            int id = res.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error2", null, null);
            mErrorString = res.getString(id);
        } else {
            int id = res.getIdentifier(packageName + ":string/com_lenovo_lsf_psauthen_error8", null, null);
            mErrorString = res.getString(id);
        }
    }

    /**
     * Reflects only the most recent request from any thread, because the error state is shared by
     * every caller.
     */
    public static String getLastError() {
        return mErrorCode;
    }

    public static String getLastErrorString() {
        return mErrorString;
    }

    /**
     * Returns the first account of the type in the order AccountManager lists them, or null when
     * there is none.
     */
    public static Account getAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(accountType);
        if (accounts != null && accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }
}
