package com.daldetec.cherish;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The letter to users about membership, opened from the about screen and the membership dialog:
 * a scrolling text and a back button.
 */
public class OldUserLetterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, as on the screens that open this one.
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_user_letter);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
