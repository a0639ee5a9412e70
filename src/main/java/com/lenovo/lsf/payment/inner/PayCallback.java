package com.lenovo.lsf.payment.inner;

public interface PayCallback {
	void onNetworkBreak(String url);
	void onPayResult(int resultCode,String resultString);
}
