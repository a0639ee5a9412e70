/*
 * Turns the JSON payment string from placing an order into a TradeData, then routes a payment
 * result. On the normal path it finishes the activity and posts a message with the decoded request
 * data to the given Handler. When a non-charge trade has no request data, it reports the query
 * flag to TradeService's observers instead. The static TradeService.tradeId decides whether the
 * charge path is taken.
 */
package com.lenovo.lsf.trade;

import android.app.Activity;
import android.os.Handler;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeDataHandler extends PayExtraKeys {

    /**
     * 解析下单获得的信息
     * 
     * @param payData
     *            JSON格式的支付数据
     * @return TradeData TradeData实例，解析失败时为null
     */
    public TradeData parseTradeData(String payData) {
        TradeData data = null;
        // Malformed JSON, or a missing fetchRequestDataUrl, queryPayResultUrl or queryFlag key,
        // throws JSONException, and the method returns null.
        try {
            data = new TradeData();
            JSONObject sourceData = new JSONObject(payData);
            LogUtil.info("PAY_APK", "payData==========>" + payData);
            data.setFetchRequestDataUrl(sourceData.getString("fetchRequestDataUrl"));
            // A missing requestData key or a failed decode is swallowed here. This leaves
            // requestData null instead of failing the whole parse, and handleResult treats that
            // null as its error case for non-charge trades.
            try {
                data.setRequestData(URLDecoder.decode(sourceData.getString("requestData"), "utf-8"));
            } catch(Exception e) {
            }
            data.setQueryPayResultUrl(sourceData.getString("queryPayResultUrl"));
            data.setQueryFlag(sourceData.getString("queryFlag"));
        } catch(JSONException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    public void handleResult(Activity activity, Handler handler, int tradeType,
            TradeData nextData, int resultCode) {
        if("charge".equals(TradeService.tradeId)) {
            LogUtil.info("PAY_APK", "charge trade type" + tradeType + ",tradeData:"
                    + nextData);
            activity.finish();
            // Message what is 10 for trade type 0 and 11 for type 1, with resultCode in both arg1
            // and arg2. Any other type posts nothing, although the activity has already been
            // finished.
            if(tradeType == 0) {
                handler.obtainMessage(10, resultCode, resultCode,
                        nextData.getRequestData()).sendToTarget();
            } else if(tradeType == 1) {
                handler.obtainMessage(11, resultCode, resultCode,
                        nextData.getRequestData()).sendToTarget();
            }

        } else {
            // Null request data means parseTradeData could not fill it. The observers get the
            // query flag with a null second argument, and the activity is finished only if that
            // notification throws.
            if(nextData.getRequestData() == null) {
                LogUtil.info("PAY_APK", "payUnion ILLEGAL_ARGUMENT");
                try {
                    TradeService.notifyObserver(nextData.getQueryFlag(), null, resultCode);
                } catch(Exception e) {
                    LogUtil.info("PAY_APK", "payUnion ILLEGAL_ARGUMENT", e);
                    activity.finish();
                }

            } else {
                activity.finish();

                if(tradeType == 0) {
                    handler.obtainMessage(10, resultCode, resultCode,
                            nextData.getRequestData()).sendToTarget();
                } else if(tradeType == 1) {
                    handler.obtainMessage(11, resultCode, resultCode,
                            nextData.getRequestData()).sendToTarget();
                }
            }

        }
    }

}
