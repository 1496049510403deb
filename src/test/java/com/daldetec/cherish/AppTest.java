package com.daldetec.cherish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivan.DataManager;
import com.sql.DButil;
import com.sql.MyDatabaseUtil;
import com.tool.EnUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/**
 * Base of the screen tests: each test starts on a fresh install (the app's static state reset,
 * the shared database reopened), and helpers drive the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected AppServer server;

	@Before
	public void freshInstall() {
		DButil.close();
		DataManager.vip = 0;
		DataManager.uid = -1;
		MainActivity.isVip = false;
		ThemeManager.init(app());
	}

	@After
	public void stopServer() {
		DButil.close();
		if (server != null) {
			server.stop();
			System.clearProperty("cherish.server");
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return app().getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
	}

	protected static MyDatabaseUtil db() {
		return DButil.getInstance(app());
	}

	/** Starts the app server stand-in and points the app at it. */
	protected AppServer startServer() throws Exception {
		server = AppServer.start(0, null);
		System.setProperty("cherish.server", server.url());
		return server;
	}

	/** A signed-in user, as LoginActivity stores it. */
	protected static void signedIn() {
		prefs().edit().putBoolean("diary_first_in", false).putBoolean("_view_welcome", true)
				.putString("_session", "session").putString("_user_name", "13800000000")
				.putString("_pwd", EnUtils.hashPwd("secret1", "13800000000")).putString("_nick", "小明").putInt("_uid", 1).commit();
	}

	/** Membership, written by test code only (the stand-ins never grant it). */
	protected static void member() {
		prefs().edit().putInt("_vip", 1)
				.putLong("_v_new_vaild", System.currentTimeMillis() / 1000 + 365L * 24 * 3600).commit();
		DataManager.vip = 1;
		MainActivity.isVip = true;
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(app(), c));
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The activity started last (and forgets it). */
	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the activity that was started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static Activity follow() throws Exception {
		Intent intent = nextStarted();
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Waits for work handed to other threads (network, database) and what it posts back. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Hands the child's result back to the activity that started it. */
	protected static void returnTo(Activity caller, Activity child) {
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** The first view of the class under v. */
	protected static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts a user sees under the view. */
	protected static String texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out.toString();
	}

	protected static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	protected static String texts(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
