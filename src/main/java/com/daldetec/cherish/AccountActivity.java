/*
 * Hosts a ModuleAccount in SELF mode and uses its rootView as the whole screen. When a child
 * activity returns RESULT_OK, the module refreshes and RESULT_OK is passed on to this activity's
 * caller so it can refresh too.
 */
package com.daldetec.cherish;

import android.content.Intent;
import android.os.Bundle;

public class AccountActivity extends MyParentActivity {

	ModuleAccount myModuleAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		MyActivityManager.getInstance().pushOneActivity(this);
		myModuleAccount=new ModuleAccount(this, MyModule.MODE.SELF);
		setContentView(myModuleAccount.rootView);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			myModuleAccount.refresh();
			setResult(RESULT_OK);
		}
	}

}
