/*
 * Base for page modules. It holds the host activity, root view, type, mode, a pending update state
 * and an update callback. The host calls checkNeedUpdateByRequestCode to mark mState and later
 * updateByState to act on it, while subclasses call handleUpdateCallBack after their own changes.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.view.View;

public abstract class MyModule {
	public enum UPDATE_STATE {
		NONE,
		UPDATE,
		UPDATE_WITH_POSITION
	}

	public enum MODE {
		SELF,
		MODULE
	}

	public enum TYPE {
		TIMELINE,
		EVENT,
		ACCOUNT,// 事件
		BOOK,
		CALENDER
	}

	public abstract void createStuff();

	public void MyContainer() {

	}

	public Activity mContext;
	public View rootView;
	public TYPE my_type;
	public MODE my_mode;
	public boolean isNeedRefresh;
	/**
	 * Starts as NONE, so updateByState does nothing until a request code sets it.
	 */
	UPDATE_STATE mState = UPDATE_STATE.NONE;

	public boolean onBackPress() {
		return false;
	}

	//TODO:全局刷新入口------------------------------------------------------------------------------------------------------------------------------------
	MyCallBack.CallBack updateCallBack;

	public void setUpdateCallBack(MyCallBack.CallBack updateCallBack) {
		this.updateCallBack = updateCallBack;
	}

	public abstract void checkNeedUpdateByRequestCode(int requestCode);

	public abstract void updateByState();

	abstract void handleUpdateCallBack();
}
