/*
 * Checks the launcher entry for a user who has already signed in. The shared preferences are
 * seeded first, then EntryActivity is started and the two activities it starts are read back from
 * the application's start queue. The captured MainActivity intent is then used to build the home
 * screen, and the test checks that its pager holds two real pages.
 */
package com.daldetec.cherish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ui.jfeinstein.jazzyviewpager.JazzyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

	/**
	 * Sets up EntryActivity with a launcher intent, then takes the most recently started intent
	 * from the application's shadow. Each later getNextStartedActivity call returns the start
	 * before it.
	 */
	static Intent launch() {
		Robolectric.buildActivity(EntryActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void signedInLaunchOpensMainWithSplashOnTopAndBuildsTheHomePages() {
		// commit() writes synchronously, so the values exist before EntryActivity is set up and
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("sf_diary", Context.MODE_PRIVATE).edit()
				.putBoolean("diary_first_in", false).putString("_session", "s1").commit();
		// The last started comes out first: the splash is on top of the main screen.
		Intent flash = launch();
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(FlashActivity.class.getName(), flash.getComponent().getClassName());
		// Exactly two starts happened, so any extra start fails here.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Building MainActivity from the captured intent gives it whatever extras EntryActivity
		// attached.
		Activity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		JazzyViewPager pager = (JazzyViewPager) activity.findViewById(R.id.viewpager_home);
		assertEquals(2, pager.getAdapter().getCount());
		assertFalse(activity.isFinishing());
		// A positive child count shows the adapter created page views and did more than report a
		// count.
		assertTrue(pager.getChildCount() > 0);
	}
}
