package com.daldetec.cherish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.AppServer;

/**
 * The start: runs the app in Robolectric as Android's launcher would, with the app server
 * stand-in running. Each launch starts EntryActivity, follows the activities started, prints the
 * screen reached with its visible texts and saves a PNG of it in target/. -Dstart.launches=N
 * (default 2) launches the app N times in one install: a fresh install shows the welcome screen
 * first, and the next launch sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer server = AppServer.start(0, null);
		System.setProperty("cherish.server", server.url());
		int launches = Integer.getInteger("start.launches", 2);
		for (int n = 1; n <= launches; n++) {
			Activity shown = launch();
			System.out.println("== launch " + n + ": " + shown.getClass().getSimpleName());
			List<String> texts = new ArrayList<String>();
			visibleTexts(shown.getWindow().getDecorView(), texts);
			for (String t : texts) {
				System.out.println("   " + t);
			}
			File png = new File("target/start-" + n + ".png");
			save(shown.getWindow().getDecorView(), png);
			System.out.println("   screenshot: " + png.getPath());
		}
	}

	/** Starts EntryActivity from the launcher and follows every activity it starts. */
	static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), EntryActivity.class.getName());
		List<Activity> stack = new ArrayList<Activity>();
		stack.add(Robolectric.buildActivity(EntryActivity.class, intent).setup().get());
		for (int round = 0; round < 20; round++) {
			List<Intent> started = started();
			if (started.isEmpty()) {
				ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
				started = started();
				if (started.isEmpty()) {
					break;
				}
			}
			for (Intent next : started) {
				stack.add(start(next));
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).isFinishing()) {
				return stack.get(i);
			}
		}
		return stack.get(stack.size() - 1);
	}

	/** The activities started since the last call, in the order they were started. */
	static List<Intent> started() {
		List<Intent> list = new ArrayList<Intent>();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			list.add(0, next);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static void visibleTexts(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String text = tv.getText().toString();
			if (text.length() == 0 && v instanceof EditText && tv.getHint() != null) {
				text = "[" + tv.getHint() + "]";
			}
			if (text.length() > 0) {
				out.add(text.replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				visibleTexts(g.getChildAt(i), out);
			}
		}
	}

	static void save(View root, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
