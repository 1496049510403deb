package com.daldetec.cherish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the user leaves through the home key (pressed, or held / the recent
 * apps key) or the screen goes off, from the system's close-dialogs and screen-off broadcasts.
 * startWatch registers the receiver, stopWatch unregisters it.
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();

		void onScreenLock();
	}

	static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	Context mContext;
	IntentFilter mFilter;
	OnHomePressedListener mListener;
	BroadcastReceiver mReceiver;

	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
					String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
					if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
						mListener.onHomePressed();
					} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
						mListener.onHomeLongPressed();
					}
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					mListener.onScreenLock();
				}
			}
		};
	}

	public void startWatch() {
		if (mReceiver != null) {
			mContext.registerReceiver(mReceiver, mFilter);
		}
	}

	/**
	 * Throws IllegalArgumentException when the receiver is not registered; MainActivity catches it.
	 */
	public void stopWatch() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}
}
