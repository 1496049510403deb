/*
 * Holds one bookkeeping entry and derives its display text on demand. lazyLoadDisplayData reads
 * category either as plain text or as a "c1@#@c2" index code into AccountCategoryHelper. It then
 * fills cateStr, displayStr and cateCodeStr the first time it is called. Callers must set
 * category, type and remark before that call.
 */
package com.lorvivan;

import com.tool.TextUnit;

import java.io.Serializable;

public class AccountInfo implements Serializable {

	private static final long serialVersionUID = -8488863159930822833L;

	int id;

	int type;// 0-收入,1-支出
	String category;// 分类
	float num;
	long date;
	String remark;// 备注
    /**
     * getPics turns a null value into an empty string.
     */
    String pics;//图片
    
    
    String displayStr;
    
    String cateStr;
    
    //分类编号码
    String cateCodeStr;
    
    int account_book_id;//账本id
    
    
    public void lazyLoadDisplayData(){
    	if(!isLazyLoad){
    		// The flag is set before parsing, so later setter calls do not rebuild the display
    		// strings.
    		isLazyLoad=true;    		
			  if(!category.contains("@#@")){
				 
				  cateCodeStr=null;
				  String c_str=category;
				  cateStr=c_str;
				  if(TextUnit.checkStringGood(remark)){
					  c_str=category+"·"+remark;  
				  }
				  displayStr=c_str;
			  }else{    				
				  cateCodeStr=category;
				  //解析出具体的东西
				  String[] strs=category.split("@#@");
				  int c1= Integer.valueOf(strs[0]);
				  int c2= Integer.valueOf(strs[1]);
				  String c_str;
				  if(type==1){
					  c_str=AccountCategoryHelper.OUT_CATEG2[c1][c2];
				  }else{
					  c_str=AccountCategoryHelper.IN_CATEG2[c1][c2];
				  }
				  cateStr=c_str;
				  if(TextUnit.checkStringGood(remark)){
					  displayStr=c_str+"·"+remark;
				  }else{
					  displayStr=c_str;
				  }
			  }  
    	
    	}
    }
    
    boolean isLazyLoad=false;
    
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public float getNum() {
		return num;
	}

	public void setNum(float num) {
		this.num = num;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDisplayStr() {
		return displayStr;
	}

	public void setDisplayStr(String displayStr) {
		this.displayStr = displayStr;
	}

	public String getCateStr() {
		return cateStr;
	}

	public void setCateStr(String cateStr) {
		this.cateStr = cateStr;
	}

	public String getCateCodeStr() {
		return cateCodeStr;
	}

	public void setCateCodeStr(String cateCodeStr) {
		this.cateCodeStr = cateCodeStr;
	}

	public int getAccount_book_id() {
		return account_book_id;
	}

	public void setAccount_book_id(int account_book_id) {
		this.account_book_id = account_book_id;
	}

	public String getPics() {
		return pics==null?"":pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}
    

}
