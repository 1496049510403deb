/*
 * Holds one memorial day: an id, content text, a long date and an int reminder type, each behind a
 * plain accessor.
 */
package com.lorvivan;

public class MemorialDayInfo {

	int id;
	String content;
	long date;
	/**
	 * This class does not restrict which int values the reminder type may take.
	 */
	int renmind_type;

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

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getRenmind_type() {
		return renmind_type;
	}

	public void setRenmind_type(int renmind_type) {
		this.renmind_type = renmind_type;
	}

}
