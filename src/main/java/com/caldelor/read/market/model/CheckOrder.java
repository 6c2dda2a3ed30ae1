/*
 * The result of asking whether a book was already bought, filled by CheckOrderParser from the JSON
 * answer.
 */
package com.caldelor.read.market.model;

/**
 * The answer of a purchase check (CheckOrderParser): state 1 = already bought,
 * code = mianfeicurrency.
 */
public class CheckOrder {
	private String username;

	private int state;

	private int currency;

	private int code;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * CheckOrderParser reads "state" with optInt, so a missing key gives 0, which is not the
	 * already-bought value 1.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
