package com.daldetec.cherish;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The terms of use, opened from the register screen: a scrolling text and a back button.
 */
public class ContractActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
