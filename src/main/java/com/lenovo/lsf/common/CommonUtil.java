/*
 * Thin static wrappers over Android's info logging and ProgressDialog.show.
 */
package com.lenovo.lsf.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class CommonUtil {
    public static int log(String tag, String msg) {
        // Returns Log.i's result, the number of bytes written.
        return Log.i(tag, msg);
    }

    public static ProgressDialog showProgressDialog(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener onCancel) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable, onCancel);
    }
}
