/*
 * Stand-in for the outside sliding menu library class com.ui.slidingmenu.lib.SlidingMenu, written
 * from MainActivity's calls (toggle, isMenuShowing, isSlidingEnabled).
 *
 * Layout contract: in XML its first child is the side menu and its second child the content. The
 * menu starts hidden (GONE). When shown, the menu is made visible under the content and the
 * content is shifted right by the menu's width (at most 80% of this view's width), so a strip of
 * the content stays visible; a tap or a left swipe on that strip closes the menu. While hidden, a
 * right swipe that starts at the left edge opens it.
 */
package com.ui.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private static final int ANIM_DURATION = 250;

	private boolean menuShowing = false;
	private float downX;
	private float downY;
	private boolean tracking = false;
	private boolean intercepting = false;
	private int touchSlop;
	private int edgeSize;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View menu = getMenu();
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
	}

	private View getMenu() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private View getContent() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public boolean isSlidingEnabled() {
		return true;
	}

	public void toggle() {
		if (menuShowing) {
			hideMenu();
		} else {
			showMenu();
		}
	}

	private int getMenuOffset() {
		View menu = getMenu();
		int max = (int) (getWidth() * 0.8f);
		int w = menu == null ? max : menu.getWidth();
		// A menu that has not been laid out yet (GONE until now) reports 0.
		if (w <= 0 || w > max) {
			w = max;
		}
		return w;
	}

	private void showMenu() {
		menuShowing = true;
		View menu = getMenu();
		View content = getContent();
		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
		}
		if (content != null) {
			content.animate().cancel();
			content.animate().translationX(getMenuOffset()).setDuration(ANIM_DURATION).start();
		}
	}

	private void hideMenu() {
		menuShowing = false;
		View content = getContent();
		if (content == null) {
			hideMenuView();
			return;
		}
		content.animate().cancel();
		content.animate().translationX(0).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				hideMenuView();
			}
		}).start();
	}

	private void hideMenuView() {
		View menu = getMenu();
		// The menu may have been opened again while the content slid back.
		if (!menuShowing && menu != null) {
			menu.setVisibility(View.GONE);
		}
	}

	private boolean isOnContentStrip(float x) {
		View content = getContent();
		return content != null && x >= content.getLeft() + content.getTranslationX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			intercepting = false;
			if (menuShowing) {
				// Touches on the visible strip of content close the menu instead of reaching it.
				tracking = isOnContentStrip(downX);
				intercepting = tracking;
			} else {
				tracking = downX < edgeSize;
			}
			return intercepting;
		case MotionEvent.ACTION_MOVE:
			if (tracking && !menuShowing) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				if (dx > touchSlop && dx > Math.abs(dy)) {
					intercepting = true;
					showMenu();
					return true;
				}
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!intercepting) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			// A tap, or a swipe to the left, on the content strip closes the menu.
			if (menuShowing && tracking && (Math.abs(dx) < touchSlop || dx < 0)) {
				hideMenu();
			}
			tracking = false;
			intercepting = false;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			tracking = false;
			intercepting = false;
		}
		return true;
	}
}
