/*
 * Carries one event and its reminder settings as plain values. Nothing here ties the reminder date
 * to the event date or checks the int switches.
 */
package com.lorvivan;

public class EventInfo {

	int id;
	String content;
	String remark;
	int em;
	long date;
	/**
	 * The reminder time is a long kept apart from date, and both stay 0 until set.
	 */
	long remind_date;
	/**
	 * These switches are ints, not booleans, and this class gives their values no meaning, leaving
	 * that to the code that reads them.
	 */
	int isTriggerRemind;
	int isVibrate;
	int isBell;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getEm() {
		return em;
	}

	public void setEm(int em) {
		this.em = em;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getRemind_date() {
		return remind_date;
	}

	public void setRemind_date(long remind_date) {
		this.remind_date = remind_date;
	}

	public int getIsTriggerRemind() {
		return isTriggerRemind;
	}

	public void setIsTriggerRemind(int isTriggerRemind) {
		this.isTriggerRemind = isTriggerRemind;
	}

	public int getIsVibrate() {
		return isVibrate;
	}

	public void setIsVibrate(int isVibrate) {
		this.isVibrate = isVibrate;
	}

	public int getIsBell() {
		return isBell;
	}

	public void setIsBell(int isBell) {
		this.isBell = isBell;
	}

}
