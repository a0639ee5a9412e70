/*
 * Downloads a file over HTTP with resume support and reports the outcome through a Callback. start
 * checks the network, derives downloadKey from the file name, runs DownloadStarter.prepare, and
 * for a ready task chooses a save file and runs transfer on a new thread. transfer writes the
 * stream into a RandomAccessFile from the stored offset, saving progress after each chunk and
 * polling for cancellation and connectivity. Success goes through finish, which may chmod the file
 * before onCompleteWithData. Failures go through reportError as DWN_ codes. start refuses new work
 * while TaskManager.currentTask is set.
 */
package com.lenovo.lsf.download;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.download.callback.Callback;
import com.lenovo.lsf.download.util.DeviceHelper;
import com.lenovo.lsf.download.util.HttpDownloader;
import com.lenovo.lsf.download.util.PrefsHelper;
import com.lenovo.lsf.download.util.Task;
import com.lenovo.lsf.download.util.TaskManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileDownloader {

	protected int totalSize = 0;

	protected String savePath = null;

	protected String downloadKey = "";
	/**
	 * Static and overwritten by every constructor; DownloadStarter builds prefsFilePath from it.
	 */
	public static String sharedPrefsDir = "";
	public static String prefsFilePath = null;
	File saveFile;
	/**
	 * Bytes already on disk: set by prepare, possibly reset to 0 there, then increased by
	 * transfer.
	 */
	protected int downloadedSize = 0;
	Task taskInfo = null;
	HttpDownloader httpDownloader;
	InputStream inputStream = null;
	TaskManager taskManager;
	RandomAccessFile randomAccessFile;
	Callback callback;
	DeviceHelper networkChecker;
	boolean cancelled = false;
	protected String taskKey;
	boolean networkOk = true;
	private PrefsHelper prefStore;
	String fileName = "";
	private Context context;

	public FileDownloader(Context context) {
		this.context = context;
		prefStore = PrefsHelper.getInstance(context);
		taskInfo = new Task();
		sharedPrefsDir = context.getApplicationInfo().dataDir + "/shared_prefs/";
	}

	protected synchronized void saveDownloadLength(int downloadedSize) {
		prefStore.storeInt(downloadKey, "downloadlength", downloadedSize);
		TaskManager.currentTask.setProgress(TaskManager.currentTask.getProgress());
	}

	public void start(Callback callback, final String url) {
		networkChecker = new DeviceHelper(context);
		httpDownloader = new HttpDownloader(url);
		this.callback = callback;
		if (!networkChecker.isNetworkAvailable()) {

			reportError("DWN_001");
			return;
		}
		if (taskManager == null) {
			taskManager = TaskManager.getInstance();
		}
		Log.i("PAY_APK", "downloadUrl====>" + url);
		fileName = httpDownloader.getFileName();
		Log.i("PAY_APK", "downloadfilename====>" + fileName);
		// The key is the file name without its extension, so app.apk becomes app, and a name with
		// no dot is used whole. The key names every prefs entry for this download.
		downloadKey = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
		Log.i("PAY_APK", "downloadsavefileopername====>" + downloadKey);
		DownloadStarter task = new DownloadStarter();
		int taskState = 0;

		// An active task blocks a new start with code 12; otherwise canRun is reset so an earlier
		// cancel does not stop this run.
		if (TaskManager.currentTask != null) {
			taskState = 12;
		} else {
			DownloadStarter.canRun = true;
			taskState = task.prepare(httpDownloader, prefStore, this);
		}
		switch (taskState) {
		case -1:
			reportError("DWN_012");
			break;
		case 0: // 新任务启动
			SavePathChooser savePathChooser = SavePathChooser.getInstance();
			boolean canBeContinue = false;
			// A resumed download goes through chooseSaveDirectory with the prefs, a fresh one
			// through resolveSaveFile; either returning false ends with DWN_006.
			if (downloadedSize > 0) {
				canBeContinue = savePathChooser.chooseSaveDirectory(fileName,
						this, prefStore, context);
			} else {
				canBeContinue = savePathChooser.resolveSaveFile(fileName, this,
						context);
			}
			if (canBeContinue) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// This runs off the caller's thread: cancelTask is called for this url,
						// then currentTask is registered under its url and the start time
						// recorded.
						taskManager.cancelTask(url);
						taskManager.tasks.put(
								TaskManager.currentTask.getUrl(),
								TaskManager.currentTask);
						TaskManager.startTimeMillis = System.currentTimeMillis();
						transfer();
					}
				}).start();
			} else {
				reportError("DWN_006");
			}
			break;
		case 8:// 无网络
			reportError("DWN_008");
			break;
		case 9:// 访问断点文件
			reportError("DWN_009");
			break;
		case 10:// 远程文件访问出错
			reportError("DWN_010");
			break;
		case 11:// 任务已执行完毕
			finish(1);
			break;
		case 12:// 当前有任务正在执行
			reportError("DWN_007");
			break;
		}
	}

	public void transfer() {
		networkOk = networkChecker.isNetworkAvailable();
		if (networkOk) {
			try {
				randomAccessFile = new RandomAccessFile(this.saveFile, "rwd");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				reportError("DWN_011");
				return;
			}
			// Sizing the file to totalSize up front lets writes land at any offset; an unknown
			// size of 0 skips this.
			if (totalSize > 0) {
				try {
					randomAccessFile.setLength(totalSize);
				} catch (IOException e) {
					e.printStackTrace();
					reportError("DWN_009");
					return;
				}
			}
			logInfo("the download's file length:"
					+ TaskManager.currentTask.getProgress());
			logInfo("fileSize:" + this.totalSize);

			if (prefStore.readString(downloadKey, "fileSavePath") != null) {
				prefStore.storeString(downloadKey, "fileSavePath",
						saveFile.getAbsolutePath());
			} else {
				prefStore.writeString(downloadKey, "fileSavePath",
						saveFile.getAbsolutePath());
			}
			// The range starts at the progress set by prepare; for example, 5000 of 20000 passes
			// 5000 and 20000 to openStream, and seek below writes from the same offset.
			int startPos = TaskManager.currentTask.getProgress();
			int endPos = TaskManager.currentTask.getTotalSize();
			Log.i("PAY_APK", "startPos==>" + startPos);
			Log.i("PAY_APK", "endPos==>" + endPos);
			inputStream = httpDownloader.openStream(startPos, endPos);
			if (inputStream == null) {
				Log.i("PAY_APK", "stop download,networkerror");
				reportError("DWN_008");
			} else {
				cancelled = TaskManager.currentTask.isCancelled();
				if (cancelled) {
					Log.i("PAY_APK", "stop download,canceldownload");
					reportError("DWN_007");
				} else {
					byte[] buffer = new byte[8 * 1024];
					try {
						randomAccessFile.seek(startPos);
						int offset = 0;
						// Each pass checks cancellation and network, writes the bytes read on the
						// previous pass and saves the new total, then reads up to 1024 bytes. The
						// first pass writes nothing because offset starts at 0, and end of stream
						// (-1) breaks before any write.
						while (true) {
							cancelled = TaskManager.currentTask.isCancelled();
							if (cancelled) {
								reportError("DWN_007");
								return;
							}
							networkOk = networkChecker.isNetworkAvailable();
							if (!networkOk) {
								reportError("DWN_001");
								return;
							}
							randomAccessFile.write(buffer, 0, offset);
							downloadedSize += offset;
							Log.i("PAY_APK", "the file's size has download:"
									+ downloadedSize);
							saveDownloadLength(downloadedSize);
							offset = inputStream.read(buffer, 0, 1024);
							if (offset == -1 || cancelled || !networkOk) {
								Log.i("PAY_APK", "the file's size has download:"
										+ downloadedSize);
								break;
							}

						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						reportError("DWN_011");
						return;
					} catch (IOException e) {
						e.printStackTrace();
						reportError("DWN_009");
						return;
					} catch (Exception e) {
						e.printStackTrace();
						reportError("DWN_007");
						return;
					}
					// An end of stream short of totalSize, such as 19000 of 20000, is reported as
					// DWN_007 rather than success.
					if (downloadedSize >= totalSize) {
						finish(0);
					} else {
						reportError("DWN_007");
					}
				}
			}
		} else {
			reportError("DWN_008");
		}
	}

	/**
	 * resultType 1 means prepare found the file already complete, so the path comes from prefs; 0
	 * means transfer has just written saveFile. Files in a directory whose path contains the app's
	 * package name get chmod 644, which lets other apps read them, before the callback runs. chmod
	 * failing gives DWN_014, and an exception gives DWN_013.
	 */
	private void finish(int resultType) {
		if (null != inputStream) {
			httpDownloader.closeStream(this.inputStream);
			if (httpDownloader.isAvailable()) {
				httpDownloader.disconnect();
			}
		}
		if (callback != null) {
			String apksavePath = null;
			if (resultType == 1) {
				apksavePath = prefStore.readString(downloadKey, "fileSavePath");
			} else {
				apksavePath = saveFile.getAbsolutePath();
			}
			Log.i("chmod", "apksavePath ==========" + apksavePath);
			// Takes the directory part of the path: /x/files/a.apk gives /x/files.
			String savepath = apksavePath.substring(0,
					apksavePath.lastIndexOf("/"));
			Log.i("chmod", "savepath ==========" + savepath);
			if (savepath.contains(context.getApplicationInfo().packageName)){
				try {
					String path = apksavePath;
					int result = Runtime.getRuntime()
							.exec(new String[] { "chmod", "644",
									new File(path).getAbsolutePath() }).waitFor();
					if (result == 0) {
						Log.i("chmod", "chmod succeed==========");
						TaskManager.finishTimeMillis = System.currentTimeMillis();
						Log.i("PAY_APK",
								"file download time======>"
										+ String.valueOf(TaskManager.finishTimeMillis - TaskManager.startTimeMillis));
						callback.onCompleteWithData(apksavePath, prefsFilePath);
						
					} else {
						Log.i("chmod", "chmod failed==========");
						if (resultType == 1) {
							reportError("DWN_014");
						} else {
							reportError("DWN_014");
						}

					}
				} catch (IOException e) {
					e.printStackTrace();
					if (resultType == 1) {
						reportError("DWN_013");
					} else {
						reportError("DWN_013");
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
					if (resultType == 1) {
						reportError("DWN_013");
					} else {
						reportError("DWN_013");
					}

				}
			}
			else {
				TaskManager.finishTimeMillis = System.currentTimeMillis();
				Log.i("PAY_APK",
						"file download time======>"
								+ String.valueOf(TaskManager.finishTimeMillis - TaskManager.startTimeMillis));
				callback.onCompleteWithData(apksavePath, prefsFilePath);
			}
		}
	}

	protected static void logInfo(String message) {

		Log.i("PAY_APK", message);

	}

	/**
	 * With a task running, marks it cancelled and closes the stream, so the transfer loop stops at
	 * its next check or read. With no task yet, it clears canRun so prepare returns 12.
	 */
	public void cancel() {
		if (TaskManager.currentTask != null) {
			TaskManager.currentTask.setCancelled(true);
			if (httpDownloader != null) {
				httpDownloader.closeStream(inputStream);
				httpDownloader.disconnect();
			}
		} else {
			DownloadStarter.canRun = false;
		}
	}

	/**
	 * Notifies the callback first, then closes the stream and connection; it is used for failures
	 * and cancellation alike.
	 */
	private void reportError(String errorCode) {
		if (callback != null) {
			callback.onComplete(errorCode);
		}
		if (httpDownloader != null) {
			httpDownloader.closeStream(inputStream);
			httpDownloader.disconnect();
		}
	}

}
