/*
 * Stand-in for the UnionPay pay plug-in (a billing host that can't be had here): it takes the
 * plug-in's pay intent and answers the merchant activity with an "xml" result. Every pay is
 * answered unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
package com.unionpay.upomp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public class UnionPayPluginStandIn extends Activity {
    private static volatile boolean paid = false;

    public static void setPaid(boolean value) {
        paid = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle request = getIntent().getExtras();
        byte[] order = request.getByteArray("xml");
        String answer = "<upomp><respCode>" + (paid ? "0000" : "9999") + "</respCode><respDesc>"
                + (paid ? "paid" : "unpaid") + "</respDesc><order>"
                + new String(order, StandardCharsets.UTF_8) + "</order></upomp>";
        Intent result = new Intent();
        result.setClassName(request.getString("merchantPackageName"), request.getString("merchantActivityName"));
        result.putExtra("xml", answer.getBytes(StandardCharsets.UTF_8));
        startActivity(result);
        finish();
    }
}
