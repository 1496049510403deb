/*
 * Tests of the app lock: a number password, a nine-cell pattern, and the dialog that switches
 * between them, each checked against what sf_setting holds. lockState packs the lock kind, the
 * number password and the pattern into one string, so a single assertEquals checks all three. draw
 * and stroke turn cell indexes into touch events on an UnlockView, placed from the circle bitmap's
 * width and the dialog dimensions. leaveAndComeBack plays a home-key exit and return, then hands
 * back whatever activity that started.
 */
package com.daldetec.cherish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ui.UnlockView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Issue 13, job 5: the app lock, and the states it keeps in sf_setting. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLockJobsTest extends AppTest {

	/**
	 * Holds the lock settings, apart from the sf_diary preferences that AppTest uses for the
	 * session.
	 */
	static SharedPreferences setting() {
		return app().getSharedPreferences("sf_setting", Context.MODE_PRIVATE);
	}

	/**
	 * Yields "kind number pattern", with -1 and "null" when a key is absent; a number lock set to
	 * 1234 reads "1 1234 null".
	 */
	static String lockState() {
		return setting().getInt("lock", -1) + " " + setting().getString("num_password", null) + " "
				+ setting().getString("nine_password", null);
	}

	/** Draws a pattern through the given cells (0 top left to 8 bottom right) on the view. */
	static void draw(UnlockView v, int... cells) {
		// A pattern ends when the finger lifts, so the stroke ends with ACTION_UP.
		stroke(v, MotionEvent.ACTION_UP, cells);
	}

	/** A finger through the given cells, ended by the given action (lifted, or cancelled). */
	static void stroke(UnlockView v, int end, int... cells) {
		// Cell positions follow the drawn circle's width, so a different bitmap or screen density
		// moves every touch point.
		int circle = BitmapFactory.decodeResource(app().getResources(), R.drawable.circle).getWidth();
		// The grid's width is the unlock width minus four dialog paddings, and the gap is split
		// evenly into four. For a width of 300 and a circle of 60, the gap is (300 - 180) / 4 =
		// 30.
		int width = app().getResources().getDimensionPixelSize(R.dimen.unlock_width)
				- 4 * app().getResources().getDimensionPixelSize(R.dimen.dialog_padding_width);
		int gap = (width - 3 * circle) / 4;
		// All events share this down time and are spaced 20 ms apart.
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int k = 0; k < cells.length; k++) {
			// The column adds a leading gap but the row does not. With gap 30 and circle 60, cell
			// 5 (column 2, row 1) lands at x = 30*3 + 60*2 + 30 = 240 and y = 1*90 + 30 = 120.
			x = gap * (cells[k] % 3 + 1) + circle * (cells[k] % 3) + circle / 2f;
			y = (cells[k] / 3) * (circle + gap) + circle / 2f;
			// The first cell presses down and each later cell moves the finger.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The ending event repeats the last cell's point; with no cells it falls at 0,0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length * 20, end, x, y, 0));
		idle();
	}

	/** The user leaves with the home key and comes back to the main screen: what it starts. */
	static Intent leaveAndComeBack(ActivityController<MainActivity> main) {
		// The activity is stopped before the home-key broadcast, so the broadcast arrives while
		// the app is in the background.
		main.pause().stop();
		main.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		main.restart().resume();
		// Null means nothing was started on return, which is how the tests show the lock is off.
		return nextStarted();
	}

	@Test
	public void numberLockIsSetChangedAskedOnReturnAndTurnedOff() throws Exception {
		signedIn();
		// The controller is kept so this same MainActivity can be stopped and restarted in
		// leaveAndComeBack.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		click(a, R.id.tv_lock);
		click(dialog(), R.id.rb_num);
		Dialog pwd = dialog();
		// Three digits are refused with a toast, and the dialog stays open for the next try.
		type(pwd, R.id.et_1, "123");
		type(pwd, R.id.et_2, "123");
		click(pwd, R.id.btn_ok);
		assertEquals("密码至少为4位", toast());
		type(pwd, R.id.et_1, "1234");
		type(pwd, R.id.et_2, "1234");
		click(pwd, R.id.btn_ok);
		assertEquals("密码锁已开启", toast());
		// Kind 1 is the number lock; no pattern is stored.
		assertEquals("1 1234 null", lockState());

		click(a, R.id.tv_lock);
		assertTrue(((RadioButton) dialog().findViewById(R.id.rb_num)).isChecked());
		click(dialog(), R.id.btn_change_password);
		Dialog change = dialog();
		// A wrong old password is refused; only the old field is retyped, and the new fields keep
		// 5678.
		type(change, R.id.et_old, "0000");
		type(change, R.id.et_1, "5678");
		type(change, R.id.et_2, "5678");
		click(change, R.id.btn_ok);
		assertEquals("原密码错误", toast());
		type(change, R.id.et_old, "1234");
		click(change, R.id.btn_ok);
		assertEquals("修改密码成功", toast());

		Intent lock = leaveAndComeBack(c);
		assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
		// Started with the returned intent, so LockActivity sees the same extras the app gave it.
		LockActivity l = (LockActivity) start(LockActivity.class, lock);
		// The old password 1234 no longer unlocks after the change.
		type(l, R.id.et_password, "1234");
		click(l, R.id.btn_ok);
		assertEquals("密码错误", toast());
		assertFalse(l.isFinishing());
		type(l, R.id.et_password, "5678"); // unlocks as the last digit is typed
		assertTrue(l.isFinishing());

		click(a, R.id.tv_lock);
		// Turning the lock off keeps the number password 5678 stored and resets only the kind to
		// -1.
		click(dialog(), R.id.rb_close);
		assertEquals("-1 5678 null", lockState());
		assertNull(leaveAndComeBack(c));
	}

	@Test
	public void patternLockIsSetAndAskedAndResetSignsOutWithTheNameFixed() throws Exception {
		signedIn();
		MainActivity a = start(MainActivity.class);
		click(a, R.id.tv_lock);
		click(dialog(), R.id.rb_nine);
		Dialog nine = dialog();
		UnlockView pattern = (UnlockView) nine.findViewById(R.id.unlockView);
		// The first drawing sets the pattern, and the tip then asks for it a second time.
		draw(pattern, 0, 1, 2, 5);
		assertEquals("请再次输入新的图形", ((TextView) nine.findViewById(R.id.tv_tip)).getText().toString());
		draw(pattern, 0, 1, 2, 5);
		assertEquals("九宫格已开启", toast());
		// Kind 2 is the pattern lock; the stored pattern string is checked exactly as saved.
		assertEquals("2 null 0125-1-1-1-1-1", lockState());

		MainActivity.isFromLauncher = true; // a launch from the launcher
		Activity main = start(MainActivity.class);
		// A launcher start with the lock on starts LockActivity, which is followed here.
		LockActivity l = (LockActivity) follow();
		draw((UnlockView) l.findViewById(R.id.unlockView), 0, 3, 6);
		assertEquals("图形错误", toast());
		assertFalse(l.isFinishing());
		// A cancelled stroke through other cells, then the right pattern, still unlocks, so a
		// cancel leaves no partial input behind.
		stroke((UnlockView) l.findViewById(R.id.unlockView), MotionEvent.ACTION_CANCEL, 3, 4, 6, 7, 8);
		draw((UnlockView) l.findViewById(R.id.unlockView), 0, 1, 2, 5);
		assertTrue(l.isFinishing());

		// The flag is set again before the second launch.
		MainActivity.isFromLauncher = true;
		start(MainActivity.class);
		l = (LockActivity) follow();
		// Resetting the lock signs the user out: the main screen finishes, both passwords and the
		// kind are cleared, and the session is emptied.
		click(l, R.id.tv_reset);
		click(dialog(), R.id.btn_go);
		assertTrue(main.isFinishing());
		assertEquals("-1 null null", lockState());
		// The "" default means an absent or an empty session both pass.
		assertEquals("", prefs().getString("_session", ""));
		Activity login = follow();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("帐号已锁定，请先登录当前帐号", toast());
		TextView name = (TextView) login.findViewById(R.id.et_name);
		// The login screen keeps the locked account's name and makes the field unfocusable, so
		// another account can't be typed in.
		assertEquals("13800000000", name.getText().toString());
		assertFalse(name.isFocusable());
	}

	@Test
	public void lockDialogStates() throws Exception {
		signedIn();
		MainActivity a = start(MainActivity.class);
		// Choosing a kind with no password yet only asks for one; cancelling leaves the lock off.
		click(a, R.id.tv_lock);
		click(dialog(), R.id.rb_num);
		click(dialog(), R.id.btn_cancle);
		assertEquals("-1 null null", lockState());

		// A kind whose password is kept switches at once; change then asks for the old pattern.
		setting().edit().putString("num_password", "2468").putString("nine_password", "0125-1-1-1-1-1").commit();
		click(a, R.id.tv_lock);
		Dialog d = dialog();
		click(d, R.id.rb_num);
		assertEquals(1, setting().getInt("lock", -1));
		click(d, R.id.rb_nine);
		assertEquals(2, setting().getInt("lock", -1));
		click(d, R.id.btn_change_password);
		Dialog nine = dialog();
		assertEquals("请输入旧的图形", ((TextView) nine.findViewById(R.id.tv_tip)).getText().toString());
		// A pattern other than the stored one is refused before a new one is asked for.
		draw((UnlockView) nine.findViewById(R.id.unlockView), 3, 4, 5);
		assertEquals("图形错误", toast());
		draw((UnlockView) nine.findViewById(R.id.unlockView), 0, 1, 2, 5);
		assertEquals("请输入新的图形", ((TextView) nine.findViewById(R.id.tv_tip)).getText().toString());
		draw((UnlockView) nine.findViewById(R.id.unlockView), 6, 7, 8);
		// A second drawing that differs from the first is refused, and the stored values stay as
		// they were.
		draw((UnlockView) nine.findViewById(R.id.unlockView), 6, 7, 5);
		assertEquals("两次输入的图形不同", toast());
		assertEquals("2 2468 0125-1-1-1-1-1", lockState());

		// Within the app (not from the launcher) no screen asks for the lock.
		MainActivity.isFromLauncher = false;
		// Called directly with the flag false; no activity is started.
		LockActivity.checkLock(a);
		assertNull(nextStarted());
	}
}
