/*
 * Links a module type to its Chinese display name in both directions, and carries an isEnter flag.
 */
package com.lorvivan;

import com.daldetec.cherish.MyModule;

public class CustomeItem {

	MyModule.TYPE type;
	String name;
	boolean isEnter;
	
	
	public CustomeItem(MyModule.TYPE t){
		this.type=t;
		
		// Each shown TYPE constant gets a fixed Chinese label; the String constructor maps these
		// same labels back.
		switch(type){
		case TIMELINE:name="时间轴";break;
		case EVENT:name="待办事项";break;
		case ACCOUNT:name="记账";break;
		case CALENDER:name="日历";break;
		case BOOK:name="本本";break;
		}
		
	}
	
	
	/**
	 * Matching is exact string equality; any other name throws a plain Exception, so callers must
	 * catch it.
	 */
	public CustomeItem(String name) throws Exception{
		this.name=name;
		if(name.equals("时间轴")){
			this.type=MyModule.TYPE.TIMELINE;
		}else if(name.equals("待办事项")){
			this.type=MyModule.TYPE.EVENT;
		}else if(name.equals("记账")){
			this.type=MyModule.TYPE.ACCOUNT;
		}else if(name.equals("日历")){
			this.type=MyModule.TYPE.CALENDER;
		 }else if(name.equals("本本")){
			this.type=MyModule.TYPE.BOOK;
		 }else{
		 	throw new Exception("非法自定义名称");
		 }
		
		 
	}
	

	public MyModule.TYPE getType() {
		return type;
	}


	public void setType(MyModule.TYPE type) {
		this.type = type;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public boolean isEnter() {
		return isEnter;
	}


	public void setEnter(boolean isEnter) {
		this.isEnter = isEnter;
	}

}
