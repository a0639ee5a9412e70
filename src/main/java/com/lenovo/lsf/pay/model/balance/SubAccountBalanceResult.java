/*
 * One sub-account entry of a balance response, held as four strings. AccountBalanceResult carries
 * a list of these entries and writes and reads them with writeTypedList and readTypedList.
 * writeToParcel and the Parcel constructor must keep the same field order: type, balance, status,
 * then description.
 */
package com.lenovo.lsf.pay.model.balance;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.lsf.pay.model.BaseModel;

/**
 * Entity
 */
public class SubAccountBalanceResult extends BaseModel {

	private String account_type;

	/**
	 * The balance is kept as text. No parsing or range check happens in this class.
	 */
	private String account_balance;
	
	private String account_status;

	private String account_des;

	/**
	 * Leaves all four fields null. A null string written with writeString is read back as null.
	 */
	public SubAccountBalanceResult() {
	}
	
	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getAccount_status() {
		return account_status;
	}

	public void setAccount_status(String account_status) {
		this.account_status = account_status;
	}

	public String getAccount_des() {
		return account_des;
	}

	public void setAccount_des(String account_des) {
		this.account_des = account_des;
	}

	public String getAccount_balance() {
		return account_balance;
	}

	public void setAccount_balance(String account_balance) {
		this.account_balance = account_balance;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor below reads in exactly this order. A mismatch would shift every
		// later value into the wrong field instead of failing.
		dest.writeString(account_type);
		dest.writeString(account_balance);
		dest.writeString(account_status);
		dest.writeString(account_des);
	}
	
	public SubAccountBalanceResult(Parcel source) {
		account_type = source.readString();
		account_balance=source.readString();
		account_status = source.readString();
		account_des = source.readString();
	}
	
	/**
	 * AccountBalanceResult's readTypedList calls createFromParcel once for each element in the
	 * list.
	 */
	public static final Parcelable.Creator<SubAccountBalanceResult> CREATOR = new Parcelable.Creator<SubAccountBalanceResult>() {

		@Override
		public SubAccountBalanceResult createFromParcel(Parcel source) {
			return new SubAccountBalanceResult(source);
		}

		@Override
		public SubAccountBalanceResult[] newArray(int size) {
			return new SubAccountBalanceResult[size];
		}
	};

}
