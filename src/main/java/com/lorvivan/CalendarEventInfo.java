/*
 * Holds a repeating calendar event's type, day and name; nothing here checks that the day fits the
 * type's range.
 */
package com.lorvivan;

public class CalendarEventInfo {

	int type;
	int day;
	String name;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
