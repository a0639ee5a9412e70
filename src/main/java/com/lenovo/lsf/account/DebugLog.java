/*
 * Static debug helpers: appendMessage has an empty body and getDebugLevel returns 2 for any
 * context.
 */
package com.lenovo.lsf.account;

import android.content.Context;

class DebugLog {
    DebugLog() {
    }

    public static void appendMessage(Context context, String tag, String info) {
    }

    public static int getDebugLevel(Context context) {
        return 2;
    }
}
