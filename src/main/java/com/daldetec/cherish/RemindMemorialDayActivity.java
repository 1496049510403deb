/*
 * Full-screen reminder for one memorial day, opened with the record's "_id" extra. It wakes and
 * unlocks the screen and shows the stored date and text. After 1.5 s it starts a repeating
 * vibration and the default notification sound. The alarm runs until the activity pauses, and
 * onPause stops the vibration, cancels the sound notification and releases the wake lock, so
 * leaving the screen by any route silences it.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sql.DButil;
import com.tool.TextUnit;

public class RemindMemorialDayActivity extends Activity implements View.OnClickListener {

	private Vibrator vibrator;

	PowerManager.WakeLock mWakelock;

	Button btn_edit_memorial_day;

	TextView tv_date;
	TextView tv_content;

	int id;
	int remind_type;

	/**
	 * Notify and cancel must use the same id so that onPause can stop the sound started in the
	 * delayed task.
	 */
	private static int SOUND_ID = 88888888;

	private NotificationManager mgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window win = getWindow();
		// Lets the reminder appear over the keyguard, turn the display on, and keep it on while
		// shown.
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.setContentView(R.layout.activity_dialog_remind_memorial_day);

		id = this.getIntent().getIntExtra("_id", -1);

		if (id < 0) {
			this.finish();
		}

		tv_date = (TextView) this.findViewById(R.id.tv_date);
		tv_content = (TextView) this.findViewById(R.id.tv_content);
		btn_edit_memorial_day = (Button) this
				.findViewById(R.id.btn_edit_memorial_day);
		btn_edit_memorial_day.setOnClickListener(this);

		Cursor cursor = DButil.getInstance(this).fetchMemorialDayByID(id);

		// An id with no stored row closes the screen without starting any vibration, sound or wake
		// lock.
		if (cursor.moveToNext()) {

			long day_time = cursor.getLong(cursor
					.getColumnIndex("_date"));

			remind_type = cursor.getInt(cursor
					.getColumnIndex("_remind_type"));

			tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(day_time));

			tv_content.setText(cursor.getString(cursor
					.getColumnIndex("_content")));

			cursor.close();

			// start vibration and notification sound after a short delay
			btn_edit_memorial_day
					.postDelayed(new Runnable() {
						@Override
						public void run() {
							// a screen already closed neither vibrates nor rings
							if (isFinishing()) {
								return;
							}

							vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

							// The values alternate off and on, starting with off: wait 900 ms,
							// buzz 100 ms, wait 900 ms, buzz 100 ms. Repeat index 0 loops the
							// whole pattern until cancel() is called.
							long[] pattern = { 900, 100, 900, 100 };
							vibrator.vibrate(pattern, 0);

							mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							Notification nt = new Notification();
							nt.defaults = Notification.DEFAULT_SOUND;
							mgr.notify(SOUND_ID, nt);
						}
					}, 1500);

			PowerManager pm = (PowerManager) this
					.getSystemService(POWER_SERVICE);
			mWakelock = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP,
					this.getComponentName().getShortClassName());
			if (mWakelock != null)
				mWakelock.acquire();
			
		} else {
			cursor.close();
			this.finish();
		}
	}

	/**
	 * Left empty so the back key cannot dismiss the reminder; the button is the way out.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_edit_memorial_day:
			this.finish();
			break;
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (mgr != null) {
			mgr.cancel(SOUND_ID);
		}

		try {
			if (mWakelock != null) {
				mWakelock.release();
			}
		} catch (Exception e) {
			// the wake lock may already have been released
		}

	}

}
