package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that ViewDiaryActivity names as a field type.
 */
public class MyFrameLayout extends FrameLayout {

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
