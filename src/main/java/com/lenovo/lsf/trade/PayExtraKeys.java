package com.lenovo.lsf.trade;

/**
 * 传递参数的key
 */
public class PayExtraKeys {
    /**
     * 业务数据
     */
    public static String PAY_DATA = "pay_data";
    /**
     * 使用支付通道类型
     */
    public static String PAY_CLASS = "pay_class";
    /**
     * 请求时间戳
     */
    public static String CALLBACK_STAMP = "CallBackStamp";

}
