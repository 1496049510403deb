package com.lorvivan;

import java.util.ArrayList;

/**
 * Summary of one category: its entries in childs, their summed amount in nums, and that amount's
 * share of the total in precent.
 */
public class StatiInfo {

	
    String name;
    String cetgeCode;
    ArrayList<AccountInfo> childs;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<AccountInfo> getChilds() {
		return childs;
	}
	public void setChilds(ArrayList<AccountInfo> childs) {
		this.childs = childs;
	}
	public String getCetgeCode() {
		return cetgeCode;
	}
	public void setCetgeCode(String cetgeCode) {
		this.cetgeCode = cetgeCode;
	}
	
	float nums;//分类汇总的金额
	float precent;//分类金额占比
	public float getNums() {
		return nums;
	}
	public void setNums(float nums) {
		this.nums = nums;
	}
	public float getPrecent() {
		return precent;
	}
	public void setPrecent(float precent) {
		this.precent = precent;
	}
    
}
