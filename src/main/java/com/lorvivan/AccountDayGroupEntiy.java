/*
 * Holds one day's bookkeeping totals: a long date with float income and spending, behind plain,
 * unchecked accessors.
 */
package com.lorvivan;

public class AccountDayGroupEntiy {

	long date;
	float in;
	float out;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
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

}
