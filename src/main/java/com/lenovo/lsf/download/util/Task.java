/*
 * Mutable record of one download: type, URL, total size, progress and a cancelled flag, starting
 * with zero sizes and not cancelled.
 */
package com.lenovo.lsf.download.util;

public class Task {
	private int type;
	private String url;
	private int totalSize;
	/**
	 * Set by callers; SavePathChooser resets it to 0 whenever a download starts over.
	 */
	private int progress;
	private boolean cancelled;

	public Task() {
		totalSize = 0;
		progress = 0;
		cancelled = false;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

}
