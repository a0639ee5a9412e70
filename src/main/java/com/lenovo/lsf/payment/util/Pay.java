/*
 * Mutable holder for a payment result: status, message, order and transaction identifiers,
 * signature data and error details, all as strings with no checks.
 */
package com.lenovo.lsf.payment.util;

public class Pay {

	/**
	 * Character set name stored as given; nothing here uses it to encode or decode.
	 */
	private String charset;
	private String AppID;
	private String Sign;
	private String SignType;
	private String MerCode;
	private String OrderNo;
	/**
	 * Error sits beside ErrorCode and ErrorMessage; the class keeps all three separately and never
	 * derives one from another.
	 */
	private String Error;
	private String TransNo;
	private String PayType;
	private String PayTime;
	private String Status;
	private String Message;
	private String Language;
	private String ErrorCode;
	private String ErrorMessage;

	/**
	 * Sets only Status and Message; every other field stays null until its setter is called.
	 */
	public Pay(String status, String message) {
		super();
		this.Status = status;
		this.Message = message;
	}

	/**
	 * Leaves all fields null.
	 */
	public Pay() {
		super();
	}

	public String getSignType() {
		return SignType;
	}

	public void setSignType(String signType) {
		this.SignType = signType;
	}

	public String getMerCode() {
		return MerCode;
	}

	public void setMerCode(String merCode) {
		this.MerCode = merCode;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}

	public void setOrderNo(String orderNo) {
		this.OrderNo = orderNo;
	}

	public String getTransNo() {
		return TransNo;
	}

	public void setTransNo(String transNo) {
		this.TransNo = transNo;
	}

	public String getPayType() {
		return PayType;
	}

	public void setPayType(String payType) {
		this.PayType = payType;
	}

	public String getPayTime() {
		return PayTime;
	}

	public void setPayTime(String payTime) {
		this.PayTime = payTime;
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

	public String getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(String errorCode) {
		this.ErrorCode = errorCode;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.ErrorMessage = errorMessage;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		this.Language = language;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String sign) {
		this.Sign = sign;
	}

	public String getAppID() {
		return AppID;
	}

	public void setAppID(String appID) {
		this.AppID = appID;
	}

	/**
	 * Delegates to Object.toString, so the result is the class name and a hash code, not any field
	 * values; logging a Pay shows none of its contents.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
