/*
 * Shows a calendar module as the whole screen and registers with the activity manager.
 */
package com.daldetec.cherish;

import android.content.Intent;
import android.os.Bundle;

public class CalendarActivity extends MyParentActivity {

	ModuleCalendar myModuleCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		MyActivityManager.getInstance().pushOneActivity(this);
		myModuleCalendar = new ModuleCalendar(this, MyModule.MODE.SELF);
		this.setContentView(this.myModuleCalendar.rootView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a child screen reports a change, this passes RESULT_OK on to its own caller and
		// reloads the module.
		if (resultCode == RESULT_OK) {
			this.setResult(RESULT_OK);
			myModuleCalendar.load(true);
		}
	}
}
