/*
 * Groups a list of AccountInfo entries together with a start and an end timestamp (s_date,
 * e_date).
 */
package com.lorvivan;

import java.util.ArrayList;
import java.util.List;

public class AccountDayEntiy {

	public List<AccountInfo> info;

	public AccountDayEntiy() {
		info = new ArrayList<AccountInfo>();
	}

	long s_date;
	long e_date;

	public long getS_date() {
		return s_date;
	}

	public void setS_date(long s_date) {
		this.s_date = s_date;
	}

	public long getE_date() {
		return e_date;
	}

	public void setE_date(long e_date) {
		this.e_date = e_date;
	}
}
