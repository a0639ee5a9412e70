/*
 * Static registry of download tasks keyed by URL, plus the task in progress and start and finish
 * times. getInstance creates the map on first use, so it must run before cancelTask, which reads
 * the static map directly.
 */
package com.lenovo.lsf.download.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskManager {
	public static Task currentTask;
	public static Map<String, Task> tasks;
	public static TaskManager instance = null;
	public static long startTimeMillis = 0;
	public static long finishTimeMillis = 0;

	//获取到实例instance
	public static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		if (tasks == null) {
			tasks = new HashMap<String, Task>();
		}
		return instance;
	}

	/**
	 * Removes the entry whose key equals the URL, first marking it cancelled so anyone still
	 * holding the Task sees the flag; an already cancelled task is just removed. Removal goes
	 * through the iterator so the loop can continue. urlString must be non-null.
	 */
	public void cancelTask(final String urlString) {
		Iterator<Map.Entry<String, Task>> it = TaskManager.tasks.entrySet()
				.iterator();

		while (it.hasNext()) {
			Map.Entry<String, Task> entry = it.next();
			if (urlString.equals(entry.getKey())) {

				if (entry.getValue().isCancelled()) {
					Log.i("queuegetkey", "已经取消:" + entry.getValue().isCancelled());
					it.remove();
				} else {

					entry.getValue().setCancelled(true);
					it.remove();
				}

			}

		}
	}

}
