/*
 * Thin static wrappers over android.util.Log: each method logs at one level and returns Log's own
 * int result unchanged, so callers can use it as they would use Log.
 */
package com.lenovo.lsf.payment.util;

import android.util.Log;

public class Logger {
    /**
     * log and logWarn log at the same levels as info and warn, with nothing added to the tag or
     * the message.
     */
    public static int log(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int logWarn(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return Log.d(tag, msg, tr);
    }

    public static int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int warn(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int warn(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    public static int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }
}
