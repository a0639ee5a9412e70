/*
 * Holds the string fields parsed from an order's JSON payment data. Only requestData and queryFlag
 * can be read back through getters; the two URLs can only be set.
 */
package com.lenovo.lsf.trade;

public class TradeData  {
    
    private String fetchRequestDataUrl;
    
    /**
     * Stored already URL-decoded by parseTradeData, and left null when the key is missing or
     * decoding fails.
     */
    private String requestData;
    
    private String queryPayResultUrl;

    private String queryFlag;
    
    /**
     * 设置获取支付信息的路径
     * @param url 链接路径
     */
    public void setFetchRequestDataUrl(String url) {
        this.fetchRequestDataUrl = url;
    }
    
    public String getRequestData() {
        return requestData;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public void setQueryPayResultUrl(String queryPayResultUrl) {
        this.queryPayResultUrl = queryPayResultUrl;
    }
    
    public String getQueryFlag() {
        return queryFlag;
    }

    public void setQueryFlag(String queryFlag) {
        this.queryFlag = queryFlag;
    }
}
