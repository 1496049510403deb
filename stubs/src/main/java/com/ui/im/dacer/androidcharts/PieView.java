/*
 * Stand-in for the outside chart library class com.ui.im.dacer.androidcharts.PieView, written
 * from AccountStaticActivity's calls: setDate(ArrayList<PieHelper>) draws a pie whose slices take
 * their percentages of the full circle, clockwise from twelve o'clock, in list order. An empty
 * list draws nothing. The pie is the largest circle centred in the view inside its padding.
 */
package com.ui.im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class PieView extends View {

	private ArrayList<PieHelper> mData = new ArrayList<PieHelper>();
	private Paint mPaint;
	private RectF mOval = new RectF();

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setDate(ArrayList<PieHelper> data) {
		mData = new ArrayList<PieHelper>(data);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		if (size <= 0 || mData.isEmpty()) {
			return;
		}
		float left = getPaddingLeft() + (w - size) / 2f;
		float top = getPaddingTop() + (h - size) / 2f;
		mOval.set(left, top, left + size, top + size);
		float start = -90f;
		for (int i = 0; i < mData.size(); i++) {
			PieHelper p = mData.get(i);
			float sweep = p.getPercent() * 3.6f;
			if (sweep <= 0) {
				continue;
			}
			mPaint.setColor(p.getColor());
			canvas.drawArc(mOval, start, sweep, true, mPaint);
			start += sweep;
		}
	}
}
