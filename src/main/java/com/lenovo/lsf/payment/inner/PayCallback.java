/*
 * Receives a payment request's outcome: a network-failure message, or a result code with its text.
 */
package com.lenovo.lsf.payment.inner;

public interface PayCallback {
	void onNetworkBreak(String errorMessage);
	void onPayResult(int resultCode,String resultString);
}
