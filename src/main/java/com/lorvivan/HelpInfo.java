/*
 * Holds one question and answer pair; the two-argument constructor leaves type at 0.
 */
package com.lorvivan;

public class HelpInfo {

	public String ques;
	public String answer;
	
	public int type=0;//类别
	
	
	public HelpInfo(int type,String q,String a) {
		this.type=type;		
		this.ques=q;
		this.answer=a;
	}

	public HelpInfo(String q,String a) {	
		this.ques=q;
		this.answer=a;
	}

}
