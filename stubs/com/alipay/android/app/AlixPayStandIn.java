/*
 * Stand-in for the Alipay app's pay service (a billing host that can't be had here). It answers
 * every pay as unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
package com.alipay.android.app;

public class AlixPayStandIn extends IAlixPay.Stub {
    private static volatile boolean paid = false;

    public static void setPaid(boolean value) {
        paid = value;
    }

    @Override
    public String pay(String payData) {
        return paid ? "resultStatus={9000};memo={paid};result={" + payData + "}"
                : "resultStatus={6001};memo={unpaid};result={" + payData + "}";
    }
}
