/*
 * Holds a payment result reported back after a payment, stored in public capitalized fields, and
 * moves it as an Android Parcel. Two naming styles reach the same storage. getPartner_code,
 * setPartner_code and setMerCode all use MerCode. setPartner_order and setOrderNo both use
 * OrderNo, setApp_id and setAppId both use AppID, and setSign_type and setSignType both use
 * SignType. writeToParcel and the Parcel constructor share an eleven-field order that differs from
 * declaration order.
 */
package com.lenovo.lsf.pay.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.lsf.pay.model.BaseModel;

public class PayResult extends BaseModel {

	/**
	 * These fields are public, so callers can assign them directly without going through the
	 * setters. Both routes write the same storage.
	 */
	public String MerCode;
	public String OrderNo;
	public String Status;
	public String Message;
	public String Sign;
	public String SignType;
    public String TransNo;
    public String PayTime;
    public String ErrorCode;
    public String Language;
    public String AppID;

	public PayResult() {
	}

	/**
	 * Returns MerCode. The getter name does not match the field name.
	 */
	public String getPartner_code() {
		return MerCode;
	}

	public void setPartner_code(String partner_code) {
		this.MerCode = partner_code;
	}

	public String getApp_id() {
		return AppID;
	}

	public void setApp_id(String app_id) {
		this.AppID = app_id;

	}

	/**
	 * Returns OrderNo, the same field that setOrderNo and setPartner_order write.
	 */
	public String getPartner_order() {
		return OrderNo;

	}
	
	public void setMerCode(String merCode) {
		MerCode = merCode;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public void setTransNo(String transNo) {
		TransNo = transNo;
	}

	public void setPayTime(String payTime) {
		PayTime = payTime;
	}

	public void setErrorCode(String errorCode) {
		ErrorCode = errorCode;
	}

	public void setLanguage(String language) {
		Language = language;
	}

	public void setSignType(String signType) {
		SignType = signType;
	}

	public void setAppId(String appId) {
		AppID = appId;
	}



	public void setPartner_order(String partner_order) {
		this.OrderNo = partner_order;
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
		return SignType;
	}

	public void setSign_type(String sign_type) {
		this.SignType = sign_type;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String sign) {
		this.Sign = sign;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is MerCode, OrderNo, TransNo, PayTime, Status, ErrorCode, Message, Language,
		// Sign, SignType, AppID. This is not the declaration order, so copy this sequence when
		// changing the constructor.
		dest.writeString(MerCode);
		dest.writeString(OrderNo);
		dest.writeString(TransNo);
		dest.writeString(PayTime);
		dest.writeString(Status);
		dest.writeString(ErrorCode);
		dest.writeString(Message);
		dest.writeString(Language);
		dest.writeString(Sign);
		dest.writeString(SignType);
		dest.writeString(AppID);
	}

	/**
	 * Reads in the same sequence as writeToParcel. Moving one read would shift every later value
	 * into the wrong field.
	 */
	public PayResult(Parcel source) {
		MerCode = source.readString();
		OrderNo = source.readString();
		TransNo=source.readString();
		PayTime=source.readString();
		Status = source.readString();
		ErrorCode=source.readString();
		Message = source.readString();
		Language=source.readString();
		Sign = source.readString();
		SignType = source.readString();
        AppID=source.readString();
	}

	/**
	 * Rebuilds a PayResult from a Parcel through the constructor above. newArray returns an array
	 * filled with nulls.
	 */
	public static final Parcelable.Creator<PayResult> CREATOR = new Parcelable.Creator<PayResult>() {

		@Override
		public PayResult createFromParcel(Parcel source) {
			return new PayResult(source);
		}

		@Override
		public PayResult[] newArray(int size) {
			return new PayResult[size];
		}
	};

}
