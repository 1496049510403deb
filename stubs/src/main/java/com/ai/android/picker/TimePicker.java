/*
 * Stand-in for the outside picker library class com.ai.android.picker.TimePicker, written from
 * CommonHelper's calls: setIs24Hour(boolean), setCalendar(Calendar), getHourOfDay(), getMinute().
 *
 * Two NumberPickers built in code: the hour of day (0..23) and the minute (0..59). In 24-hour mode
 * hours show as 00..23; otherwise as 上午/下午 with 12..11.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class TimePicker extends LinearLayout {

	private NumberPicker mHour;
	private NumberPicker mMinute;

	private static final android.widget.NumberPicker.Formatter TWO_DIGITS = new android.widget.NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return value < 10 ? "0" + value : "" + value;
		}
	};

	private static final android.widget.NumberPicker.Formatter TWELVE_HOURS = new android.widget.NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			int h = value % 12 == 0 ? 12 : value % 12;
			return (value < 12 ? "上午 " : "下午 ") + h;
		}
	};

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mHour = new NumberPicker(context);
		mHour.setMinValue(0);
		mHour.setMaxValue(23);
		addView(mHour, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView colon = new TextView(context);
		colon.setText(":");
		colon.setPadding(8, 0, 8, 0);
		addView(colon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mMinute = new NumberPicker(context);
		mMinute.setMinValue(0);
		mMinute.setMaxValue(59);
		mMinute.setFormatter(TWO_DIGITS);
		addView(mMinute, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		setIs24Hour(true);
		setCalendar(Calendar.getInstance());
	}

	public void setIs24Hour(boolean is24Hour) {
		mHour.setFormatter(is24Hour ? TWO_DIGITS : TWELVE_HOURS);
	}

	public void setCalendar(Calendar cal) {
		mHour.setValue(cal.get(Calendar.HOUR_OF_DAY));
		mMinute.setValue(cal.get(Calendar.MINUTE));
	}

	public int getHourOfDay() {
		return mHour.getValue();
	}

	public int getMinute() {
		return mMinute.getValue();
	}
}
