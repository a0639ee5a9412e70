/*
 * Shows a modal dialog for a WebView JavaScript alert, using the title and message from a JSON
 * object.
 */
package com.lenovo.lsf.payment.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.lenovo.lsf.payment.res.ResourceIds;

import org.json.JSONObject;

public class JsAlertHelper
{

    public static void showJsAlert(Context context, WebView view, String url, String message, final JsResult result, JSONObject paras)
        throws Exception
    {
        // getString throws on a missing key before any dialog is built, and the exception reaches
        // the caller.
        String sTitle = paras.getString("title");
        String sMessage = paras.getString("message");
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(sTitle).setMessage(sMessage).setPositiveButton(context.getString(ResourceIds.getOkLabel()), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                result.confirm();
            }
        });
        // Back press cannot close the dialog; OK is the only button, and it confirms the result.
        builder.setCancelable(false);
        builder.create().show();
    }
}
