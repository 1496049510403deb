package com.lorvivan;

import java.util.ArrayList;

/**
 * Summary of one category: its entries in childs, their summed amount in nums, and that amount's
 * share of the total in percent.
 */
public class StatiInfo {

	
    String name;
    String cateCode;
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
	public String getCateCode() {
		return cateCode;
	}
	public void setCateCode(String cateCode) {
		this.cateCode = cateCode;
	}
	
	float nums;//分类汇总的金额
	float percent;//分类金额占比
	public float getNums() {
		return nums;
	}
	public void setNums(float nums) {
		this.nums = nums;
	}
	public float getPercent() {
		return percent;
	}
	public void setPercent(float percent) {
		this.percent = percent;
	}
    
}
