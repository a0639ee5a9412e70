/*
 * Holds a balance-query response made of five header strings plus a list of per-sub-account
 * entries, and moves it between Android components as a Parcel. writeToParcel writes the five
 * strings and then the typed list, and the Parcel constructor reads them back in that same order,
 * so any field change must be made in both places. CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.lenovo.lsf.pay.model.balance;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.lsf.pay.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity
 */
public class AccountBalanceResult extends BaseModel {
	private String sign_type;

	private String input_charset;

	private String account_date;

	private String res_mes;

	private String sign;

	/**
	 * Starts as an empty list so that the Parcel constructor can append into it. The getter
	 * returns this same list rather than a copy, so callers who change it change this object.
	 */
	private List<SubAccountBalanceResult> subAccountBalanceResult = new ArrayList<SubAccountBalanceResult>();

	public AccountBalanceResult() {
	}

	public String getSign_type() {
		return sign_type;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public String getInput_charset() {
		return input_charset;
	}

	public void setInput_charset(String input_charset) {
		this.input_charset = input_charset;
	}

	public String getAccount_date() {
		return account_date;
	}

	public void setAccount_date(String account_date) {
		this.account_date = account_date;
	}

	public String getRes_mes() {
		return res_mes;
	}

	public void setRes_mes(String res_mes) {
		this.res_mes = res_mes;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public List<SubAccountBalanceResult> getSubAccountBalanceResult() {
		return subAccountBalanceResult;
	}

	public void setSubAccountBalanceResult(List<SubAccountBalanceResult> subAccountBalanceResult) {
		this.subAccountBalanceResult = subAccountBalanceResult;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sign_type);
		dest.writeString(input_charset);
		dest.writeString(account_date);
		dest.writeString(res_mes);
		dest.writeString(sign);
		// Each element is written through its own writeToParcel, so the layout of each entry is
		// set by SubAccountBalanceResult.
		dest.writeTypedList(subAccountBalanceResult);

	}

	public AccountBalanceResult(Parcel source) {
		sign_type = source.readString();
		input_charset = source.readString();
		account_date = source.readString();
		res_mes = source.readString();
		sign = source.readString();
		// Fills the already-created list using SubAccountBalanceResult.CREATOR. This relies on the
		// field initializer, which Java runs before this constructor body.
		source.readTypedList(subAccountBalanceResult, SubAccountBalanceResult.CREATOR);

	}

	public static final Parcelable.Creator<AccountBalanceResult> CREATOR = new Parcelable.Creator<AccountBalanceResult>() {

		@Override
		public AccountBalanceResult createFromParcel(Parcel source) {
			return new AccountBalanceResult(source);
		}

		@Override
		public AccountBalanceResult[] newArray(int size) {
			return new AccountBalanceResult[size];
		}
	};

}
