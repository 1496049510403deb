/*
 * Holds one month's span, as start and end longs, and its float income, spending and balance.
 */
package com.lorvivan;

public class AccountMonthGroupEntiy {

	long s_date;
	long e_data;
	float in;
	float out;
	/**
	 * The balance is stored on its own rather than derived from in and out, so whoever fills the
	 * entity must set it too.
	 */
	float balance;

	public long getS_date() {
		return s_date;
	}

	public void setS_date(long s_date) {
		this.s_date = s_date;
	}

	public long getE_data() {
		return e_data;
	}

	public void setE_data(long e_data) {
		this.e_data = e_data;
	}

	public float getIn() {
		return in;
	}

	public void setIn(float in) {
		this.in = in;
	}

	public float getOut() {
		return out;
	}

	public void setOut(float out) {
		this.out = out;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

}
