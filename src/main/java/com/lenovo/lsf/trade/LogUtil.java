/*
 * Thin static wrappers over android.util.Log that pass tag and message through unchanged and
 * return Log's byte count.
 */
package com.lenovo.lsf.trade;

import android.util.Log;

public class LogUtil {
    public static int info(String tag, String msg) {
        return Log.i(tag, msg);

    }

    public static int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int info(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

}
