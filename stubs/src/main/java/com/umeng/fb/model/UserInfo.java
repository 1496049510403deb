/*
 * Stand-in for the outside feedback service class com.umeng.fb.model.UserInfo, written from
 * HelpActivity's calls: the user's contact and remark maps sent along with feedback.
 */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

	private Map<String, String> contact;
	private Map<String, String> remark;

	public UserInfo() {
	}

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}

	public Map<String, String> getRemark() {
		return remark;
	}

	public void setRemark(Map<String, String> remark) {
		this.remark = remark;
	}
}
