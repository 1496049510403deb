/*
 * Stand-in for the outside picker library class com.ai.android.picker.DatePicker, written from
 * CommonHelper's calls: setCalendar(Calendar), getYear(), getMonth() (0-based), getDay().
 *
 * A row of three NumberPickers built in code (year, month 1..12, day) with 年/月/日 labels. The
 * day wheel follows the length of the chosen month; a day past the end is moved to the last day.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class DatePicker extends LinearLayout {

	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	private NumberPicker mYear;
	private NumberPicker mMonth;
	private NumberPicker mDay;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mYear = addPicker(context, "年");
		mMonth = addPicker(context, "月");
		mDay = addPicker(context, "日");
		mYear.setMinValue(MIN_YEAR);
		mYear.setMaxValue(MAX_YEAR);
		mMonth.setMinValue(1);
		mMonth.setMaxValue(12);
		mDay.setMinValue(1);
		mDay.setMaxValue(31);

		android.widget.NumberPicker.OnValueChangeListener l = new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		mYear.setOnValueChangedListener(l);
		mMonth.setOnValueChangedListener(l);

		setCalendar(Calendar.getInstance());
	}

	private NumberPicker addPicker(Context context, String label) {
		NumberPicker picker = new NumberPicker(context);
		addView(picker, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView tv = new TextView(context);
		tv.setText(label);
		tv.setPadding(4, 0, 12, 0);
		addView(tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return picker;
	}

	/** Sets the day wheel's end to the chosen month's length. */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setCalendar(Calendar cal) {
		int year = cal.get(Calendar.YEAR);
		if (year < mYear.getMinValue()) {
			mYear.setMinValue(year);
		}
		if (year > mYear.getMaxValue()) {
			mYear.setMaxValue(year);
		}
		mYear.setValue(year);
		mMonth.setValue(cal.get(Calendar.MONTH) + 1);
		updateDays();
		mDay.setValue(cal.get(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return mYear.getValue();
	}

	/** The month, 0-based as in Calendar. */
	public int getMonth() {
		return mMonth.getValue() - 1;
	}

	public int getDay() {
		return mDay.getValue();
	}
}
