package com.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ui.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

/**
 * The home pages: one module view per page, in the caller's order. Each page added is
 * registered with the JazzyViewPager, which needs the page object for its transitions.
 */
public class ViewPagerAdapter extends PagerAdapter {

	ArrayList<View> views;
	JazzyViewPager mJazzy;

	public ViewPagerAdapter(ArrayList<View> views, JazzyViewPager jazzy) {
		this.views = views;
		this.mJazzy = jazzy;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		mJazzy.setObjectForPosition(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
