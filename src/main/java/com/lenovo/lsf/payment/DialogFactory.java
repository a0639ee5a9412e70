/*
 * Builds the dialogs used by the payment screens, each bound to the context given at construction.
 * The confirm dialog and the cancelable progress dialog report the user's choice through
 * ResultCallback as a string code plus a boolean. The loading dialog takes its style, layout and
 * text view from ResourceIds.
 */
package com.lenovo.lsf.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lenovo.lsf.payment.res.ResourceIds;
import com.lenovo.lsf.payment.util.Logger;

public class DialogFactory {
	Context context;
	private String TAG = "PAY_APK";

	public DialogFactory(final Context context) {
		this.context = context;
	}

	/**
	 * Back cannot dismiss this dialog, so the outcome comes only from the buttons: positive
	 * reports ("0", true) and the second button reports ("1", false). The negative text goes on
	 * the neutral button. With a null callback, both buttons just close the dialog.
	 */
	public AlertDialog createConfirmDialog(String message,
			String positiveButtonText, String negativeButtonText,
			final ResultCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(positiveButtonText,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Logger.log(TAG, "开始下载====?");
								if (null != callback) {
									callback.onResult("0", true);
								}
							}
						})
				.setNeutralButton(negativeButtonText,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (null != callback) {
									callback.onResult("1", false);
								}
							}
						});
		return builder.create();
	}
	
	public ProgressDialog createProgressDialog(String message,final ResultCallback callback,boolean cancelable){
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		// The listener is attached only when cancelable is true, so a back-press cancel reports
		// ("3", true); touching outside never cancels.
		if(cancelable)
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(null!=callback)callback.onResult("3", true);
			}
		});
		return dialog;
	}
	
	public Dialog createLoadingDialog(String message){
		Dialog dialog = new Dialog(context,ResourceIds.getTransitionDialogStyle());
		dialog.setContentView(ResourceIds.getDialogLayout());
		// The layout must contain a view with this id, or findViewById returns null and setText
		// throws.
		TextView tv = (TextView)dialog.findViewById(ResourceIds.getDialogTextId());
		tv.setText(message);
		return dialog;
	}
}
