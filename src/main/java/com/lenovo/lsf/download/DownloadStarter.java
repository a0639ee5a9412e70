/*
 * Prepares a download by comparing the progress stored in preferences for the file key with the
 * file on disk. It also fixes the total size and publishes a Task as TaskManager.currentTask.
 * prepare returns a status that FileDownloader.start switches on: 0 ready, 8 downloader
 * unavailable, 9 unexpected error, 10 runtime error while checking, 11 already complete, 12
 * stopped by canRun.
 */
package com.lenovo.lsf.download;

import android.util.Log;

import com.lenovo.lsf.download.util.HttpDownloader;
import com.lenovo.lsf.download.util.PrefsHelper;
import com.lenovo.lsf.download.util.Task;
import com.lenovo.lsf.download.util.TaskManager;

import java.io.File;

public class DownloadStarter {
	private final String logTag = "PAY_APK";
	Task taskInfo = null;
	/**
	 * Cleared by FileDownloader.cancel when no task is current, so a cancel during prepare stops
	 * the task from being published.
	 */
	public static boolean canRun = true;

	public DownloadStarter() {
	}

	/**
	 * Sets the static FileDownloader.prefsFilePath and changes downloader.downloadedSize and
	 * totalSize, which start() and transfer() read afterwards.
	 */
	public int prepare(HttpDownloader httpDownloader, PrefsHelper prefStore,
			FileDownloader downloader) {
		taskInfo = new Task();
		int status = 0;
		try {
			// 检查文件是否存在
			FileDownloader.prefsFilePath = FileDownloader.sharedPrefsDir
					+ downloader.downloadKey + ".xml";
			File fileexit = new File(FileDownloader.prefsFilePath);
			Log.i(logTag, "fileexit===>" + fileexit);
			if (fileexit.exists()) {
				// 本地报存的下载文件
				downloader.downloadedSize = prefStore.readInt(
						downloader.downloadKey, "downloadlength");
				FileDownloader
						.logInfo("hasdownloadSize:" + downloader.downloadedSize);
			} else {
				downloader.downloadedSize = 0;
			}
			if (httpDownloader.isAvailable()) {
				try {
					// apk文件总大小
					int fileSize = prefStore.readInt(downloader.downloadKey,
							"saveFileSize");
					Log.i(logTag, "savefileSize=====>" + fileSize);
					// A stored size of 0 means unknown, so the length is fetched from the server
					// once and cached under saveFileSize; later runs reuse the cached value.
					if (fileSize == 0) {
						int contentLength = httpDownloader.getContentLength();
						Log.i(logTag, "server's size======>" + contentLength);
						downloader.totalSize = contentLength;
						// 保存
						prefStore.writeInt(downloader.downloadKey,
								"saveFileSize", downloader.totalSize);
					} else {
						downloader.totalSize = fileSize;
					}

					// 判断已经下载完成的文件是否存在和完好
					if (downloader.downloadedSize > 0) {
						String fileSavePath = prefStore.readString(
								downloader.downloadKey, "fileSavePath");
						Log.i(logTag, "file save dir==========>" + fileSavePath);
						File savefile = new File(fileSavePath.trim());
						if (savefile.exists()) {
							long fileLength = savefile.length();
							Log.i(logTag, "file has down length==========>"
									+ fileLength);
							// For example, 5000 recorded bytes out of 5000 return 11, and start()
							// reports completion without downloading again.
							if (downloader.downloadedSize >= downloader.totalSize) {
								httpDownloader.disconnect();
								return 11;
							} else {
								// A file on disk that is shorter than the recorded progress, say
								// 3000 bytes against 5000, cannot back that progress. The file and
								// the key's prefs are discarded and the download restarts from 0.
								if (fileLength < downloader.downloadedSize) {
									Log.i(logTag,
											"file'length less than the file's diary,delete the file,download again");
									savefile.delete();
									prefStore.clearPrefs(downloader.downloadKey);
									downloader.downloadedSize = 0;
								}
							}
						} else {
							// 保存的安装文件为删掉
							Log.i(logTag, "the download file is not exit");
							prefStore.clearPrefs(downloader.downloadKey);
							downloader.downloadedSize = 0;
						}
					}

				} catch (RuntimeException rex) {
					status = 10;
					httpDownloader.disconnect();
					return status;
				}
				Log.i("", "notStopTaskInfo==================>" + canRun);
				if (canRun) {
					taskInfo.setTotalSize(downloader.totalSize);
					taskInfo.setUrl(downloader.taskKey);
					taskInfo.setType(1);
					taskInfo.setCancelled(false);
					// This progress becomes the resume offset that transfer() starts from.
					taskInfo.setProgress(downloader.downloadedSize);
					TaskManager.currentTask = taskInfo;
				} else {
					status = 12;
				}
			} else {
				status = 8;
				httpDownloader.disconnect();
			}
		} catch (Exception ex) {
			status = 9;
			httpDownloader.disconnect();
		}

		return status;
	}
}
