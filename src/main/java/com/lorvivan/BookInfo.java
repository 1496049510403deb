/*
 * Carries one book's stored values, a name, a password and several int settings, with no
 * validation in any accessor.
 */
package com.lorvivan;

public class BookInfo {

	int id;
	/**
	 * bg_index has a setter but no getter here, so through this class it is written and never
	 * read.
	 */
	int bg_index;
	String name;
	String pwd;
	int isHide;
	int no_em;
	int count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBg_index(int bg_index) {
		this.bg_index = bg_index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getIsHide() {
		return isHide;
	}

	public void setIsHide(int isHide) {
		this.isHide = isHide;
	}

	public int getNo_em() {
		return no_em;
	}

	public void setNo_em(int no_em) {
		this.no_em = no_em;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
