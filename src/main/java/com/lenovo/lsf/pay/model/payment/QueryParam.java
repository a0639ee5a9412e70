/*
 * Carries the request fields for querying the payment status of one order, held as eight strings,
 * and moves them as an Android Parcel. Its key fields match OrderInfo, without the amount, item,
 * address, currency and timeout fields. writeToParcel and the Parcel constructor use the same
 * order, which is declaration order, and CREATOR builds instances through that constructor.
 */
package com.lenovo.lsf.pay.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.lsf.pay.model.BaseModel;

/**
 * 查询支付状态的请求(服务器端)
 */
public class QueryParam extends BaseModel{
	private String v;
	private String service;
	private String partner_code;
	private String app_id ;

	private String partner_order;
	private String input_charset;
	private String sign_type;

	private String sign;

	/**
	 * Every field stays null until it is set. Nulls pass through a Parcel unchanged.
	 */
	public QueryParam() {
	}
	
	public String getPartner_code() {
		return partner_code;
	}

	public void setPartner_code(String partner_code) {
		this.partner_code = partner_code;
	}

	public String getInput_charset() {
		return input_charset;
	}

	public void setInput_charset(String input_charset) {
		this.input_charset = input_charset;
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
	 * Writes v, service, partner_code, app_id, partner_order, input_charset, sign_type, then sign.
	 * The flags argument is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(v);
		dest.writeString(service);
		dest.writeString(partner_code);
		dest.writeString(app_id);
		dest.writeString(partner_order);
		dest.writeString(input_charset);
		dest.writeString(sign_type);
		dest.writeString(sign);


	}

	/**
	 * Reads in exactly the order that writeToParcel writes. Any change to one method has to be
	 * mirrored in the other.
	 */
	public QueryParam(Parcel source) {
		v = source.readString();
		service = source.readString();
		partner_code = source.readString();
		app_id = source.readString();
		partner_order = source.readString();
		input_charset = source.readString();
		sign_type = source.readString();
		sign = source.readString();

	}

	public static final Parcelable.Creator<QueryParam> CREATOR = new Parcelable.Creator<QueryParam>() {

		@Override
		public QueryParam createFromParcel(Parcel source) {
			return new QueryParam(source);
		}

		@Override
		public QueryParam[] newArray(int size) {
			return new QueryParam[size];
		}
	};

}
