/*
 * Stand-in for the outside picker library class com.ai.android.picker.NumberPicker, written from
 * its callers (ModuleAccount, ModuleCalendar: setMinValue, setMaxValue, setValue, getValue) and
 * used by the DatePicker and TimePicker stand-ins beside it. The platform NumberPicker already
 * does the scrolling wheel, so this extends it.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
