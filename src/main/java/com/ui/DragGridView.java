package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView over a DragGridViewAdapter. A tap goes to the item click listener as usual; a long
 * press lifts the item, which then follows the finger: each cell it is moved onto takes it (the
 * adapter moves it there), and lifting the finger drops it.
 */
public class DragGridView extends GridView {

	/** The position of the dragged item, -1 when nothing is dragged. */
	int dragPosition = -1;
	Bitmap dragBitmap;
	Paint dragPaint = new Paint();
	int touchX, touchY;
	/** Where in the lifted cell the finger holds it. */
	int offsetX, offsetY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(180);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	void startDrag(View view, int position) {
		dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		offsetX = touchX - view.getLeft();
		offsetY = touchY - view.getTop();
		dragPosition = position;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		((DragGridViewAdapter) getAdapter()).setHidePosition(position);
		invalidate();
	}

	void dragTo(int x, int y) {
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION && position != dragPosition) {
			DragGridViewAdapter adapter = (DragGridViewAdapter) getAdapter();
			adapter.swap(dragPosition, position);
			dragPosition = position;
			adapter.setHidePosition(position);
		}
		// Near the top or bottom edge the grid scrolls, so that cells out of sight can be reached.
		int edge = getHeight() / 8;
		if (y < edge) {
			smoothScrollBy(-edge, 100);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge, 100);
		}
		invalidate();
	}

	void stopDrag() {
		dragPosition = -1;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		((DragGridViewAdapter) getAdapter()).setHidePosition(-1);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		if (dragPosition != -1) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				dragTo(touchX, touchY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			default:
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}
}
