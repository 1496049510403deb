package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rows of colour swatches for the text colour. A touch picks the swatch under the finger, marks
 * it and reports its colour to the listener; setmInitialColor marks the swatch of that colour
 * (none when the colour is not among them).
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	static final int COLUMNS = 8;
	static final int[] COLORS = new int[] {
			0xFF000000, 0xFF333333, 0xFF666666, 0xFF999999, 0xFFCCCCCC, 0xFFD8D8D8, 0xFFFFFFFF, 0xFF8B4513,
			0xFFD32F2F, 0xFFE91E63, 0xFFFF9800, 0xFFFFC107, 0xFF4CAF50, 0xFF1B5E20, 0xFF2196F3, 0xFF9C27B0 };

	int mInitialColor;
	OnColorChangedListener mListener;
	Paint fillPaint;
	Paint markPaint;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setmInitialColor(int color) {
		mInitialColor = color;
		invalidate();
	}

	public void setmListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	int rows() {
		return (COLORS.length + COLUMNS - 1) / COLUMNS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultCell = (int) (36 * getResources().getDisplayMetrics().density);
		int width = resolveSize(defaultCell * COLUMNS, widthMeasureSpec);
		int height = resolveSize(width / COLUMNS * rows(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = (float) getWidth() / COLUMNS;
		float cellH = (float) getHeight() / rows();
		float radius = Math.min(cellW, cellH) * 0.38f;
		for (int i = 0; i < COLORS.length; i++) {
			float cx = (i % COLUMNS + 0.5f) * cellW;
			float cy = (i / COLUMNS + 0.5f) * cellH;
			fillPaint.setColor(COLORS[i]);
			canvas.drawCircle(cx, cy, radius, fillPaint);
			// Light swatches get a thin grey edge so they show on a light background.
			markPaint.setColor(Color.GRAY);
			markPaint.setStrokeWidth(1);
			canvas.drawCircle(cx, cy, radius, markPaint);
			if (COLORS[i] == mInitialColor) {
				// The mark is dark on light swatches and white on dark ones.
				int light = (Color.red(COLORS[i]) * 299 + Color.green(COLORS[i]) * 587 + Color.blue(COLORS[i]) * 114) / 1000;
				markPaint.setColor(light > 150 ? Color.DKGRAY : Color.WHITE);
				markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
				canvas.drawCircle(cx, cy, radius * 0.5f, markPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			int column = (int) (event.getX() * COLUMNS / getWidth());
			int row = (int) (event.getY() * rows() / getHeight());
			if (event.getX() >= 0 && event.getY() >= 0 && column < COLUMNS && row < rows()) {
				int index = row * COLUMNS + column;
				if (index < COLORS.length && COLORS[index] != mInitialColor) {
					setmInitialColor(COLORS[index]);
					if (mListener != null)
						mListener.colorChanged(COLORS[index]);
				}
			}
		}
		return true;
	}
}
