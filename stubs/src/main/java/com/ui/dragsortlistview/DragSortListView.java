/*
 * Stand-in for the outside drag-and-sort list library class com.ui.dragsortlistview.DragSortListView,
 * written from MainActivity's home customise dialog: setDragEnabled, setDragListener and
 * setRemoveListener.
 *
 * With dragging enabled, a long press on a row, or pressing a row and moving up or down, drags it:
 * each time the finger crosses into another row, drag(from, to) reports the move (the caller moves
 * the item in its adapter, so the row follows the finger). Swiping a row sideways past a third of
 * the width, or flinging it sideways, reports remove(which).
 */
package com.ui.dragsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_SWIPE = 2;

	private boolean mDragEnabled = false;
	private DragListener mDragListener;
	private RemoveListener mRemoveListener;

	private int mMode = MODE_NONE;
	private float mDownX;
	private float mDownY;
	private long mDownTime;
	private int mDownPosition = INVALID_POSITION;
	private int mDragPosition = INVALID_POSITION;
	private VelocityTracker mTracker;
	private int mTouchSlop;
	private int mMinFling;
	private Paint mHighlight;

	private Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			if (mMode == MODE_NONE && mDownPosition != INVALID_POSITION && mDragListener != null) {
				startMode(MODE_DRAG, MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(),
						MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0));
				performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
		mHighlight = new Paint();
		mHighlight.setColor(0x443399FF);
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDragEnabled && track(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Returns true while this view owns the gesture (dragging or swiping a row). */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMode = MODE_NONE;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownTime = ev.getDownTime();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			if (mTracker != null) {
				mTracker.recycle();
			}
			mTracker = VelocityTracker.obtain();
			mTracker.addMovement(ev);
			if (mDownPosition != INVALID_POSITION) {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			return false;
		case MotionEvent.ACTION_MOVE: {
			if (mTracker != null) {
				mTracker.addMovement(ev);
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mMode == MODE_NONE && mDownPosition != INVALID_POSITION) {
				if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) && mDragListener != null) {
					startMode(MODE_DRAG, MotionEvent.obtain(ev));
				} else if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mRemoveListener != null) {
					startMode(MODE_SWIPE, MotionEvent.obtain(ev));
				} else if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
					removeCallbacks(mLongPress);
				}
			}
			if (mMode == MODE_DRAG) {
				dragTo(ev.getY());
				return true;
			}
			if (mMode == MODE_SWIPE) {
				View row = getRow(mDownPosition);
				if (row != null) {
					row.setTranslationX(dx);
					row.setAlpha(Math.max(0.2f, 1f - Math.abs(dx) / getWidth()));
				}
				return true;
			}
			return false;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			removeCallbacks(mLongPress);
			int mode = mMode;
			mMode = MODE_NONE;
			if (mode == MODE_SWIPE) {
				View row = getRow(mDownPosition);
				if (row != null) {
					row.setTranslationX(0);
					row.setAlpha(1f);
				}
				float dx = ev.getX() - mDownX;
				float vx = 0;
				if (mTracker != null) {
					mTracker.addMovement(ev);
					mTracker.computeCurrentVelocity(1000);
					vx = mTracker.getXVelocity();
				}
				boolean far = Math.abs(dx) > getWidth() / 3;
				boolean flung = Math.abs(vx) > mMinFling && vx * dx > 0;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && (far || flung)) {
					mRemoveListener.remove(mDownPosition);
				}
			} else if (mode == MODE_DRAG) {
				mDragPosition = INVALID_POSITION;
				invalidate();
			}
			if (mTracker != null) {
				mTracker.recycle();
				mTracker = null;
			}
			return mode != MODE_NONE;
		}
		}
		return mMode != MODE_NONE;
	}

	/** Takes the gesture over: the rows and the list's own scrolling get a cancel. */
	private void startMode(int mode, MotionEvent cancel) {
		removeCallbacks(mLongPress);
		mMode = mode;
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		if (mode == MODE_DRAG) {
			mDragPosition = mDownPosition;
			invalidate();
		}
	}

	private View getRow(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}

	private void dragTo(float y) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		int pos = pointToPosition((int) mDownX, (int) y);
		if (pos == INVALID_POSITION) {
			View last = getChildAt(getChildCount() - 1);
			if (y < 0 || getChildCount() == 0) {
				pos = getFirstVisiblePosition();
			} else if (last != null && y >= last.getBottom()) {
				pos = getLastVisiblePosition();
			} else {
				// between rows (a divider): keep the current place
				pos = mDragPosition;
			}
		}
		if (pos > count - 1) {
			pos = count - 1;
		}
		// Near the top or bottom edge the list scrolls so that rows out of sight can be reached.
		int edge = getHeight() / 8;
		if (y < edge) {
			smoothScrollBy(-edge, 100);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge, 100);
		}
		if (pos != mDragPosition && pos != INVALID_POSITION) {
			int from = mDragPosition;
			mDragPosition = pos;
			mDragListener.drag(from, pos);
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMode == MODE_DRAG && mDragPosition != INVALID_POSITION) {
			View row = getRow(mDragPosition);
			if (row != null) {
				canvas.drawRect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom(), mHighlight);
			}
		}
	}
}
