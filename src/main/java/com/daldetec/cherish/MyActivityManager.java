package com.daldetec.cherish;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps the screens that register themselves, so that signing out or resetting the lock can close
 * them all. Nothing is taken off when a screen ends: the list holds weak references, and
 * finishAllActivity passes over screens that are gone or already finishing.
 */
public class MyActivityManager {

	static MyActivityManager instance;

	ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void pushOneActivity(Activity activity) {
		// References to screens that are already collected are dropped here.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).get() == null)
				activities.remove(i);
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	public void finishAllActivity() {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
