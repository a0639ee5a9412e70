/*
 * Receives a string result code and a boolean status from dialogs.
 */
package com.lenovo.lsf.payment;

public interface ResultCallback {
	void onResult(String type,boolean status);
}
