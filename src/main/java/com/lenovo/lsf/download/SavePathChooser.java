package com.lenovo.lsf.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lenovo.lsf.download.util.PrefsHelper;
import com.lenovo.lsf.download.util.TaskManager;

import java.io.File;
import java.io.IOException;

public class SavePathChooser {
	private String logTag = "PAY_APK";
	public static SavePathChooser instance;
	long reserveSize;
	long externalSize;
	long internalSize;
	public static SavePathChooser getInstance() {
		if (instance == null) {
			instance = new SavePathChooser();
		}
		return instance;
	}
	private void updateSpaceInfo(FileDownloader instance)
	{
		
		reserveSize = instance.networkChecker.minFreeSpace;
		externalSize =instance.networkChecker.getExternalFreeBytes();
		internalSize = instance.networkChecker.getInternalFreeBytes();		
		Log.i(logTag, "SD==ExterSize====>" + externalSize + "DATA==InterSize====>" + internalSize + "moreSize===="
				+ ">" + reserveSize);
	}

	protected boolean chooseSaveDirectory( String savetempFileName, FileDownloader instance, PrefsHelper prefs, Context ctx) {
		// 1. read the saved save path of the file first
		boolean needDownload = true;
		updateSpaceInfo(instance);
		instance.pendingError = prefs.readString(instance.downloadKey, "fileSavePath");
		Log.i(logTag, "getsaveFileDir====>" + instance.pendingError);
		instance.saveFile = new File(instance.pendingError);
		if (!instance.saveFile.exists()) {
			// 1.1.1 file doesn't exist, then resolve the save position, and
			// download all bytes
			TaskManager.currentTask.setProgress(0);
			prefs.clearPrefs(instance.downloadKey);
			needDownload = resolveSaveFile(savetempFileName, instance, ctx);
		} else {
			// 1.1.2 file exists, then check if there is enough space to
			// continue downloading
			String fileDir = instance.pendingError.substring(0, instance.pendingError.lastIndexOf("/"));
			String sdcardDir = Environment.getExternalStorageDirectory().toString();
			String dataDir = ctx.getFilesDir().toString();
			if (fileDir.equals(sdcardDir)) {

				// check is there enough space or not on sdcard
				if(externalSize<(instance.totalSize - instance.downloadedSize)+reserveSize){
					if(externalSize==-1){
						Log.i(logTag, "SD卡不存在");
						// No sdcard, select another save place
						prefs.clearPrefs(instance.downloadKey);
						if (instance.saveFile.exists()) {
							instance.saveFile.delete();
						}
						TaskManager.currentTask.setProgress(0);
						// Get new file's save path
						needDownload = resolveSaveFile(savetempFileName, instance, ctx);
					}else{
					needDownload = false;
					}
				}

			} else if (fileDir.equals(dataDir)) {

				// check is there enough space or not on data
				if(internalSize<(instance.totalSize - instance.downloadedSize)+reserveSize){
					needDownload = false;
				}

			} else {
				Log.i(logTag, "get new file's save place");
				prefs.clearPrefs(instance.downloadKey);
				instance.saveFile.delete();
				TaskManager.currentTask.setProgress(0);
				// 重新获取该文件的保存路径
				needDownload = resolveSaveFile(savetempFileName, instance, ctx);
			}
		}
		return needDownload;
	}

	protected boolean resolveSaveFile(String savetempFileName, FileDownloader instance, Context ctx) {

		boolean needdownload = true;
		updateSpaceInfo(instance);
		// If the sdcard has enough space, then select sdcard
		if (externalSize >= instance.totalSize + reserveSize) {

			// ====get sdcard
			// dir====//
			instance.pendingError = Environment.getExternalStorageDirectory().toString() + "/"
					+ savetempFileName;
			instance.saveFile = new File(instance.pendingError);
			Log.i(logTag, "saveFile=sdcard=>" + instance.saveFile.getAbsolutePath());

		} else if (internalSize >= instance.totalSize + reserveSize) {

			// ===get data
			// dir====//
			String fileDir = ctx.getFilesDir().toString().trim();
			File mFileDir = new File(fileDir);
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}

			if (mFileDir.isDirectory()) {

				Process p;
				try {
					p = Runtime.getRuntime().exec("chmod 711 " + mFileDir);
					if (p.waitFor() != 0) {
						Log.i(logTag, "modify file's power error------fileDir------");
						needdownload = false;
						return needdownload;
					}
				} catch (IOException e) {
					e.printStackTrace();
					needdownload = false;
					return needdownload;
				} catch (InterruptedException e) {
					e.printStackTrace();
					needdownload = false;
					return needdownload;
				}

			}
			instance.pendingError = ctx.getFilesDir().toString() + "/" + savetempFileName;
			instance.saveFile = new File(instance.pendingError);
			Log.i(logTag, "saveFile=data=>" + instance.saveFile.getAbsolutePath());
		} else {
			needdownload = false;
		}
		return needdownload;
	}
}
