/*
 * Holds the reply to a payment-status query as thirteen strings and moves it as an Android Parcel.
 * The fields are capitalized while the accessors use snake_case names, so getTrans_no, for
 * example, returns TransNo. Currency has no accessor here; it gets a value only from the Parcel
 * constructor and is written back out by writeToParcel. Both Parcel methods follow declaration
 * order, and CREATOR builds instances through the Parcel constructor.
 */
package com.lenovo.lsf.pay.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.lsf.pay.model.BaseModel;

/**
 * 查询结果
 */
public class QueryResult extends BaseModel {

	private String PartnerCode;
	private String PartnerOrder;
	private String Amount;
	private String TransNo;
	private String PayType;
	private String PayTime;
	private String Status;
	private String Message;
	private String Language;
	/**
	 * Set only by the Parcel constructor and only written out by writeToParcel. No getter or
	 * setter reaches it.
	 */
	private String Currency;
	private String Sign;
	private String AppID;
	/**
	 * This is the only lowercase field. Its accessors are getSign_type and setSign_type.
	 */
	private String sign_type;

	public QueryResult() {
	}

	public String getPartner_code() {
		return PartnerCode;
	}

	public void setPartner_code(String partner_code) {
		this.PartnerCode = partner_code;
	}

	/**
	 * Returns AppID. The matching setter, setApp_id, appears further down.
	 */
	public String getApp_id() {
		return AppID;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		this.Amount = amount;
	}

	public String getTrans_no() {
		return TransNo;
	}

	public void setTrans_no(String trans_no) {
		this.TransNo = trans_no;
	}

	public String getPay_time() {
		return PayTime;
	}

	public void setPay_time(String pay_time) {
		this.PayTime = pay_time;
	}

	public String getPay_type() {
		return PayType;
	}

	public void setPay_type(String pay_type) {
		this.PayType = pay_type;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		this.Language = language;
	}

	public void setApp_id(String app_id) {
		this.AppID = app_id;

	}

	public String getPartner_order() {
		return PartnerOrder;

	}

	public void setPartner_order(String partner_order) {
		this.PartnerOrder = partner_order;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		this.Message = message;
	}

	public String getSign_type() {
		return sign_type;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String sign) {
		this.Sign = sign;
	}

	/**
	 * All thirteen fields are written in declaration order, including Currency. The flags argument
	 * is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(PartnerCode);
		dest.writeString(PartnerOrder);
		dest.writeString(Amount);
		dest.writeString(TransNo);
		dest.writeString(PayType);
		dest.writeString(PayTime);
		dest.writeString(Status);
		dest.writeString(Message);
		dest.writeString(Language);
		dest.writeString(Currency);
		dest.writeString(Sign);
		dest.writeString(AppID);
		dest.writeString(sign_type);

	}

	/**
	 * Reads in the same order that writeToParcel writes. A mismatch would shift every later value
	 * into the wrong field instead of failing.
	 */
	public QueryResult(Parcel source) {
		PartnerCode = source.readString();
		PartnerOrder = source.readString();
		Amount = source.readString();
		TransNo = source.readString();
		PayType = source.readString();
		PayTime = source.readString();
		Status = source.readString();
		Message = source.readString();
		Language = source.readString();
		Currency = source.readString();
		Sign = source.readString();
		AppID = source.readString();
		sign_type = source.readString();

	}

	/**
	 * Rebuilds a QueryResult from a Parcel through the constructor above. newArray returns an
	 * array filled with nulls.
	 */
	public static final Parcelable.Creator<QueryResult> CREATOR = new Parcelable.Creator<QueryResult>() {

		@Override
		public QueryResult createFromParcel(Parcel source) {
			return new QueryResult(source);
		}

		@Override
		public QueryResult[] newArray(int size) {
			return new QueryResult[size];
		}
	};

}
