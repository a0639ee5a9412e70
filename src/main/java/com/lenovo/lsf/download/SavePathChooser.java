/*
 * Picks where a download's file is stored and decides whether the download may go on, using free
 * space on external storage and in the app's internal files directory. chooseSaveDirectory first
 * looks up a path saved in preferences under the downloader's downloadKey. If that file is gone,
 * or sits outside both known directories, it clears the record, resets the current task's progress
 * and calls resolveSaveFile to pick a fresh place. Both methods refresh the cached space figures
 * first and write savePath and saveFile straight into the FileDownloader passed in; the boolean
 * result says whether downloading should proceed.
 */
package com.lenovo.lsf.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lenovo.lsf.download.util.DeviceHelper;
import com.lenovo.lsf.download.util.PrefsHelper;
import com.lenovo.lsf.download.util.TaskManager;

import java.io.File;
import java.io.IOException;

public class SavePathChooser {
	private String logTag = "PAY_APK";
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	public static SavePathChooser instance;
	/**
	 * Byte counts cached by updateSpaceInfo; externalSize holds -1 when external storage isn't
	 * mounted.
	 */
	long reserveSize;
	long externalSize;
	long internalSize;
	public static SavePathChooser getInstance() {
		if (instance == null) {
			instance = new SavePathChooser();
		}
		return instance;
	}
	private void updateSpaceInfo()
	{
		
		// Margin that must stay free after the download: 5*1024*1024 = 5,242,880 bytes.
		reserveSize = DeviceHelper.minFreeSpace;
		externalSize =DeviceHelper.getExternalFreeBytes();
		internalSize = DeviceHelper.getInternalFreeBytes();		
		Log.i(logTag, "SD==ExterSize====>" + externalSize + "DATA==InterSize====>" + internalSize + "moreSize===="
				+ ">" + reserveSize);
	}

	/**
	 * Returns true when the download should start or resume. TaskManager.currentTask must be set
	 * on the paths that reset progress, and downloader.totalSize and downloadedSize must already
	 * be known for the space checks.
	 */
	protected boolean chooseSaveDirectory( String fileName, FileDownloader downloader, PrefsHelper prefs, Context ctx) {
		// 1. read the saved save path of the file first
		boolean needDownload = true;
		updateSpaceInfo();
		// Path stored for this download in the preference file named by downloadKey.
		downloader.savePath = prefs.readString(downloader.downloadKey, "fileSavePath");
		Log.i(logTag, "getsaveFileDir====>" + downloader.savePath);
		downloader.saveFile = new File(downloader.savePath);
		if (!downloader.saveFile.exists()) {
			// 1.1.1 file doesn't exist, then resolve the save position, and
			// download all bytes
			TaskManager.currentTask.setProgress(0);
			// Drops every saved entry for this download so it starts over from byte zero.
			prefs.clearPrefs(downloader.downloadKey);
			needDownload = resolveSaveFile(fileName, downloader, ctx);
		} else {
			// 1.1.2 file exists, then check if there is enough space to
			// continue downloading
			String fileDir = downloader.savePath.substring(0, downloader.savePath.lastIndexOf("/"));
			String sdcardDir = Environment.getExternalStorageDirectory().toString();
			String dataDir = ctx.getFilesDir().toString();
			// Only files saved directly in the external storage root or in the app's files
			// directory are resumed; any other directory falls to the last branch.
			if (fileDir.equals(sdcardDir)) {

				// check is there enough space or not on sdcard
				if(externalSize<(downloader.totalSize - downloader.downloadedSize)+reserveSize){
					// -1 is the not-mounted marker from getExternalFreeBytes: then the partial
					// file is dropped and a new place chosen, whereas a mounted but full card just
					// stops the download and keeps the file.
					if(externalSize==-1){
						Log.i(logTag, "SD卡不存在");
						// No sdcard, select another save place
						prefs.clearPrefs(downloader.downloadKey);
						if (downloader.saveFile.exists()) {
							downloader.saveFile.delete();
						}
						TaskManager.currentTask.setProgress(0);
						// Get new file's save path
						needDownload = resolveSaveFile(fileName, downloader, ctx);
					}else{
					needDownload = false;
					}
				}

			} else if (fileDir.equals(dataDir)) {

				// check is there enough space or not on data
				if(internalSize<(downloader.totalSize - downloader.downloadedSize)+reserveSize){
					needDownload = false;
				}

			} else {
				Log.i(logTag, "get new file's save place");
				prefs.clearPrefs(downloader.downloadKey);
				downloader.saveFile.delete();
				TaskManager.currentTask.setProgress(0);
				// 重新获取该文件的保存路径
				needDownload = resolveSaveFile(fileName, downloader, ctx);
			}
		}
		return needDownload;
	}

	/**
	 * Prefers external storage, then the internal files directory, each needing room for the whole
	 * file plus the reserve (totalSize 20 MiB needs 25 MiB free). Returns false when neither has
	 * room or the permission change fails, leaving savePath untouched in those cases.
	 */
	protected boolean resolveSaveFile(String fileName, FileDownloader downloader, Context ctx) {

		boolean needdownload = true;
		updateSpaceInfo();
		// If the sdcard has enough space, then select sdcard
		if (externalSize >= downloader.totalSize + reserveSize) {

			// ====get sdcard
			// dir====//
			downloader.savePath = Environment.getExternalStorageDirectory().toString() + "/"
					+ fileName;
			downloader.saveFile = new File(downloader.savePath);
			Log.i(logTag, "saveFile=sdcard=>" + downloader.saveFile.getAbsolutePath());

		} else if (internalSize >= downloader.totalSize + reserveSize) {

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
					// Runs the shell chmod with mode 711 on the files directory (owner full
					// access, others execute only); a non-zero exit code counts as failure.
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
			downloader.savePath = ctx.getFilesDir().toString() + "/" + fileName;
			downloader.saveFile = new File(downloader.savePath);
			Log.i(logTag, "saveFile=data=>" + downloader.saveFile.getAbsolutePath());
		} else {
			needdownload = false;
		}
		return needdownload;
	}
}
