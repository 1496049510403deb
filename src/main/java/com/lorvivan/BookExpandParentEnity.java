/*
 * Holds a date string, a boxed Integer key and an int count. Only the key can be null, so unboxing
 * it without a check would throw.
 */
package com.lorvivan;

public class BookExpandParentEnity {

	String date_str;
	Integer key;
	int count;

	public String getDate_str() {
		return date_str;
	}

	public void setDate_str(String date_str) {
		this.date_str = date_str;
	}

	public Integer getKey() {
		return key;
	}

	public void setKey(Integer key) {
		this.key = key;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
