/*
 * Plain holder for an order's fields, all kept as strings, each with a getter and setter and no
 * validation or conversion.
 */
package com.lenovo.lsf.payment.util;

public class Order {

	private String PartnerCode;            
	private String PartnerOrder; 
	/**
	 * Held as text, so callers format and parse the amount themselves; nothing here checks that it
	 * is numeric.
	 */
	private String Amount; 
	private String TransNo;       
	private String PayType; 
	/**
	 * Status and Message have no fixed set of values here; any string is accepted.
	 */
	private String Status;
	
	private String Message;       
	private String Language; 
	private String Currency; 
	/**
	 * Signature value, with SignType naming how it was made; this class neither computes nor
	 * checks either one.
	 */
	private String Sign;
	private String SignType; 
	private String AppID;

	public String getPartnerCode() {
		return PartnerCode;
	}
	public void setPartnerCode(String partnerCode) {
		this.PartnerCode = partnerCode;
	}
	public String getPartnerOrder() {
		return PartnerOrder;
	}
	public void setPartnerOrder(String partnerOrder) {
		this.PartnerOrder = partnerOrder;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		this.Amount = amount;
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
	public String getLanguage() {
		return Language;
	}
	public void setLanguage(String language) {
		this.Language = language;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		this.Currency = currency;
	}
	public String getSign() {
		return Sign;
	}
	public void setSign(String sign) {
		this.Sign = sign;
	}
	public String getSignType() {
		return SignType;
	}
	public void setSignType(String signType) {
		this.SignType = signType;
	}
	public String getAppID() {
		return AppID;
	}
	public void setAppID(String appID) {
		this.AppID = appID;
	}
	/**
	 * Declared last but used by the accessors above; Java allows methods to refer to fields
	 * declared later in the class.
	 */
	private String PayTime;          
}
