/*
 * Stand-in for the outside page-transition library class
 * com.ui.jfeinstein.jazzyviewpager.JazzyViewPager, written from its callers: MainActivity sets the
 * Standard effect (the plain ViewPager slide), and ViewPagerAdapter registers each page object
 * with its position through setObjectForPosition.
 */
package com.ui.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

	/** The transition effects the app chooses from. Standard is the plain ViewPager slide. */
	public enum TransitionEffect {
		Standard
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * Remembers which page object the adapter placed at a position. The Standard effect moves
	 * pages as ViewPager does, so it needs no per-page transform.
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}
}
