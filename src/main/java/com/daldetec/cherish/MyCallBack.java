/*
 * Holds two listener interfaces: a plain notice and one carrying a long time value.
 */
package com.daldetec.cherish;

/**
 * 监听
 */
public class MyCallBack {
	public interface CallBack {
		void callBack();
	}
	public interface MyCallBackLong {
		void callBacklong(long time);
	}
}
