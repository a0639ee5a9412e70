/*
 * Carries the fields of a create-payment request as plain strings and moves them between
 * components as an Android Parcel. Every field has only a getter and setter, so nothing is
 * validated, formatted or signed in this class. writeToParcel writes all fourteen fields in
 * declaration order, and the Parcel constructor reads them back in that same order. Adding or
 * reordering a field therefore means editing both methods together. CREATOR builds instances
 * through the Parcel constructor.
 */
package com.lenovo.lsf.pay.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.lsf.pay.model.BaseModel;

/**
 * 
 * 
 * payment/CreatePayment Request的功能是用合作ID和商户订单号创建一笔开方支付订单
 * 
 */
public class OrderInfo extends BaseModel {
	// Version
	private String v;
	// Service
	private String service;
	// partner_code合作商ID
	private String partner_code;
	// AppID
	private String app_id;
	// 商户内部订单号
	private String partner_order;
	// 编码格式
	private String input_charset;
	// 订单价格以分为单位
	private String amount;
	// 商品名称
	private String subject;
	// 商品描述
	private String description;
	// 支付完成后开放平台请求合作商的地址
	private String notify_url;
	// 货币类型
	private String currency;
	// 订单过期时间，单位天
	private String time_out;
	// 签名类型
	private String sign_type;
	// 签名
	private String sign;

	/**
	 * Every field stays null until it is set. writeString accepts null and readString returns it
	 * as null, so unset fields survive a Parcel round trip unchanged.
	 */
	public OrderInfo() {
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getPartner_code() {
		return partner_code;
	}

	public void setPartner_code(String partner_code) {
		this.partner_code = partner_code;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getPartner_order() {
		return partner_order;
	}

	public void setPartner_order(String partner_order) {
		this.partner_order = partner_order;
	}

	/**
	 * 编码格式
	 * 
	 * @return
	 */
	public String getInput_charset() {
		return input_charset;
	}

	public void setInput_charset(String input_charset) {
		this.input_charset = input_charset;
	}

	public String getAmount() {
		return amount;
	}

	/**
	 * The value is stored exactly as passed. Following the field's unit comment, a price of 12.50
	 * in the main currency unit would be passed as "1250".
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * 商品名称
	 * 
	 * @return
	 */
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	/**
	 * 货币类型
	 * 
	 * @return
	 */
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getTime_out() {
		return time_out;
	}

	/**
	 * Stored as text. The field comment counts it in days, for example "3" for three days, but no
	 * conversion or check happens here.
	 */
	public void setTime_out(String time_out) {
		this.time_out = time_out;
	}

	public String getSign_type() {
		return sign_type;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * The flags argument is not used. The strings are written one after another with no field
	 * names, so the reader depends only on their position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(v);
		dest.writeString(service);
		dest.writeString(partner_code);
		dest.writeString(app_id);
		dest.writeString(partner_order);
		dest.writeString(input_charset);
		dest.writeString(amount);
		dest.writeString(subject);
		dest.writeString(description);
		dest.writeString(notify_url);
		dest.writeString(currency);
		dest.writeString(time_out);
		dest.writeString(sign_type);
		dest.writeString(sign);
	}

	/**
	 * Reads in the same order that writeToParcel writes. Reading a field out of order would put
	 * its value into the wrong field instead of raising an error.
	 */
	public OrderInfo(Parcel source) {
		v = source.readString();
		service = source.readString();
		partner_code = source.readString();
		app_id = source.readString();
		partner_order = source.readString();
		input_charset = source.readString();
		amount = source.readString();
		subject = source.readString();
		description = source.readString();
		notify_url = source.readString();
		currency = source.readString();
		time_out = source.readString();
		sign_type = source.readString();
		sign = source.readString();
	}

	/**
	 * Android looks for a public static field named CREATOR to rebuild Parcelable objects.
	 * newArray returns an array filled with nulls.
	 */
	public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {

		@Override
		public OrderInfo createFromParcel(Parcel source) {
			return new OrderInfo(source);
		}

		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};

}
