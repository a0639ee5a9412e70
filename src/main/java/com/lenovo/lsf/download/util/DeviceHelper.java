/*
 * Device checks built around a Context: network availability, a dialog that sends the user to
 * wireless settings, opening the app-management settings screen, and static free-space queries for
 * external and internal storage.
 */
package com.lenovo.lsf.download.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.lsf.payment.res.ResourceIds;

import java.io.File;

public class DeviceHelper {
	Context context;
	public AlertDialog dialog = null;
	/**
	 * Reserve kept free on storage, 5*1024*1024 = 5,242,880 bytes, held as a boxed Long.
	 */
	public final static  Long minFreeSpace = 5*1024*1024L;

	public DeviceHelper(Context context) {
		this.context = context;
	}

	/**
	 * True only when a ConnectivityManager exists and its active network is present and reports
	 * available.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				if (info.isAvailable()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The dialog can't be cancelled with back; its positive button opens wireless settings and
	 * clears the dialog field.
	 */
	public void showNetworkDialog() {

		View view = LayoutInflater.from(context).inflate(
				context.getResources().getLayout(
						ResourceIds.getNetworkTipDialogLayout()), null);

		dialog = new AlertDialog.Builder(context)
				.setIcon(null)
				.setTitle(ResourceIds.getDialogAppName()).setView(view)
				.setCancelable(false)
				.setPositiveButton(ResourceIds.getDownloadNetworkSetMsg(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(intent);
						DeviceHelper.this.dialog = null;
					}
				}).create();
		dialog.show();
	}
	
	public void openAppSettings(){
		
			Intent intent = new Intent();  
			intent.setAction(Intent.ACTION_MAIN);   
			intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");  
			context.startActivity(intent);
		}
	

	/**
	 * Available bytes = available blocks × block size, e.g. 1000 blocks of 4096 bytes give
	 * 4,096,000. Returns -1 when external storage isn't mounted, which SavePathChooser reads as no
	 * card.
	 */
	public static long getExternalFreeBytes() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} 
		return -1;
	}

	/**
	 * Same block computation for the data partition, with no mount check.
	 */
	public static long getInternalFreeBytes() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

}
