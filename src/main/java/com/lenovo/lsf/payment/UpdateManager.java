/*
 * Downloads an update package on a background thread, launches the system installer for it, and
 * turns download error codes into toasts plus a JavaScript call in a WebView. Progress and
 * outcomes go to the caller's Handler as messages: what 1 with arg1 11 at the start, then either
 * what 18 on success, or what 2 with arg1 11 followed by what 19 carrying the error text. payType
 * decides whether the downloaded path lands in Payment or RechargeActivity static fields.
 */
package com.lenovo.lsf.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.download.DownloadStarter;
import com.lenovo.lsf.download.FileDownloader;
import com.lenovo.lsf.download.callback.Callback;
import com.lenovo.lsf.download.util.TaskManager;
import com.lenovo.lsf.payment.res.ResourceIds;
import com.lenovo.lsf.payment.util.Logger;

import java.io.File;

public class UpdateManager {
	Context context;
	String payType;

	public UpdateManager(Context context, String payType) {
		this.context = context;
		this.payType = payType;
	}

	public void downloadUpdate(Handler handler) {
		new Thread() {

			public void run() {
				// post runs the Runnable on the Handler's own thread, so the start message is sent
				// from there and not from this worker thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						handler.obtainMessage(1, 11, 0).sendToTarget();
					}

				});
				Logger.log("PAY", "开始下载====?");

				Logger.log("PAY", "mUpdateUrl====?"
						+ SubmitInterface.mUpdateUrl);

				FileDownloader fileDownloader = new FileDownloader(context);
				Logger.log("PAY", "fileDownloader====?" + fileDownloader);

				Logger.log("PAY", "开始下载====?");

				fileDownloader.start(new Callback() {
					public void onCompleteWithData(String path, String json) {

						Logger.log("PAY", "文件正常下载完成"+path);
						Logger.log("PAY",
								"mtypePay===>" + payType);

						// Both outcomes reset DownloadStarter.canRun to true and clear
						// TaskManager.currentTask before messaging the handler.
						DownloadStarter.canRun = true;
						TaskManager.currentTask = null;
						// Any payType other than "payment" stores the path in
						// RechargeActivity.pendingOrderId; a null payType throws here.
						if (payType.equals("payment")) {
							Payment.downloadedApkPath = path;
						} else {
							RechargeActivity.pendingOrderId = path;
						}
						handler.obtainMessage(18, 0)
								.sendToTarget();

					}

					public void onComplete(String errMsg) {
						Logger.log("PAY", "文件下载被中断!!"+ errMsg);
						TaskManager.currentTask = null;
						DownloadStarter.canRun = true;
						handler.obtainMessage(2, 11, 0).sendToTarget();
						handler.obtainMessage(19, errMsg)
								.sendToTarget();
					}

				}, SubmitInterface.mUpdateUrl);
			}
		}.start();

	}

	public void installApk(String apkPath, String msgReturn, String apkName) {
		Logger.log("PAY", apkPath);
		// The message and path are placed in ApkInstallReceiver's static fields before the
		// installer activity starts.
		ApkInstallReceiver.installMessage = msgReturn;

		ApkInstallReceiver.apkPath = apkPath;
		Logger.log("PAY", "apkPath===>" + apkPath);

		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work from a non-Activity context, which otherwise throws.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtra("apk_from", "com.lenovo.appstore");
		// The path is trimmed of surrounding whitespace before it becomes a file URI typed as an
		// Android package.
		i.setDataAndType(Uri.fromFile(new File(apkPath.trim())),
				"application/vnd.android.package-archive");

		context.startActivity(i);
	}
	
	/**
	 * Matches msg.toString() against the listed DWN_ codes and shows the matching localized
	 * string; for example "DWN_008" shows the network-error text. A code not listed shows nothing
	 * and makes no JavaScript call. A null msg shows a fixed message.
	 */
	public void handleDownloadResult(Object msg,final String jscb,final String result,final WebView view) {
		
		if (msg != null) {


			final String msgreturn = msg.toString();

			Logger.log("PAY", "msgreturn==========================>" + msgreturn);
			
			if (msgreturn.equals("DWN_011")) {
				showToastAndCallback(context.getString(ResourceIds.getDownloadFileNotFoundMsg()),jscb,result,view);
			} else if (msgreturn.equals("DWN_012")) {
				showToastAndCallback(context.getString(ResourceIds.getDownloadInitFailedMsg()),jscb,result,view);
			} else if (msgreturn.equals("DWN_013")) {
				showToastAndCallback(context.getString(ResourceIds.getDownloadOverInitFailedMsg()),jscb,result,view);
			} else if (msgreturn.equals("DWN_014")) {
				showToastAndCallback(context.getString(ResourceIds.getDownloadOverPowerErrorMsg()),jscb,result,view);
			} else if (msgreturn.equals("DWN_015")) {
				showToastAndCallback(context.getString(ResourceIds.getDownloadOverDataFailedMsg()),jscb,result,view);
			} else if (msgreturn.equals("DWN_006")) {
				showToastAndCallback(context.getString(ResourceIds.getDownloadDeviceNotEnoughMsg()),jscb,result,view);
			}else if (msgreturn.equals("DWN_007")) {
				showToastAndCallback(context.getString(ResourceIds.getDownloadStopMsg()),jscb,result,view);
			}else if (msgreturn.equals("DWN_008")) {
				showToastAndCallback(context.getString(ResourceIds.getDownloadNetworkErrorMsg()),jscb,result,view);
			}else if (msgreturn.equals("DWN_009")) {
				showToastAndCallback(context.getString(ResourceIds.getDownloadIoErrorMsg()),jscb,result,view);
			}
			else if (msgreturn.equals("DWN_010")) {
				showToastAndCallback(context.getString(ResourceIds.getDownloadRuntimeErrorMsg()),jscb,result,view);
			}else if (msgreturn.equals("DWN_0041")) {
				showToastAndCallback(context.getString(ResourceIds.getDownloadStopGoOnMsg()),jscb,result,view);
			}
	}else{
		showToastAndCallback("文件下载中断,请稍后再试",jscb,result,view);
	}
	}
	
	private void showToastAndCallback(String str,String jscb,String result ,WebView view){
		Toast.makeText(context, str, Toast.LENGTH_SHORT)
		.show();
		
		// When result is "Y" only the toast appears. Otherwise, with jscb "onPay" and result "N",
		// the page loads "javascript:onPay(N)", with result inserted unquoted.
		if (!"Y".equals(result)) {
			view.loadUrl("javascript:" + jscb + "(" + result
					+ ")");
		}
	}

}
