/*
 * Stand-in for the outside emoji library's emoji panel (com.emoji.FaceController).
 * Written from the app's callers (AddDiaryActivity, EditContentActivity): the constructor adds a
 * hidden panel to the bottom of the given root view (a FrameLayout); triggerShow() shows the
 * panel and hides the soft keyboard, or hides the panel and brings the keyboard back;
 * hideFaceView() hides an open panel and returns true, or returns false when it was closed.
 * Tapping an emoji inserts its code (shown as its image) at the cursor of the focused EditText,
 * so the EditText's text keeps the codes; the delete key removes the code or character before
 * the cursor. The panel is built in code from the table FaceConversionUtil loads.
 */
package com.emoji;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FaceController {

	Activity activity;
	LinearLayout panel;
	List<String> codes;

	public FaceController(Activity activity, View root) {
		this.activity = activity;
		codes = FaceConversionUtil.getInstace().getCodes(activity);

		final float density = activity.getResources().getDisplayMetrics().density;
		final int cellSize = (int) (44 * density);

		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
		panel.setClickable(true);
		panel.setVisibility(View.GONE);

		GridView grid = new GridView(activity);
		grid.setNumColumns(7);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return codes.size();
			}

			@Override
			public Object getItem(int position) {
				return codes.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(FaceController.this.activity);
					image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					int padding = (int) (8 * density);
					image.setPadding(padding, padding, padding, padding);
				}
				image.setImageResource(FaceConversionUtil.getInstace().getDrawableId(FaceController.this.activity,
						codes.get(position)));
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				insertCode(codes.get(position));
			}
		});
		panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Button btn_delete = new Button(activity);
		btn_delete.setText("删除");
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteBeforeCursor();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		panel.addView(btn_delete, lp);

		((ViewGroup) root).addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/** Shows the panel (hiding the soft keyboard), or hides it and shows the keyboard again. */
	public void triggerShow() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (panel.getVisibility() == View.VISIBLE) {
			panel.setVisibility(View.GONE);
			View focus = activity.getWindow().getCurrentFocus();
			if (focus instanceof EditText) {
				imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
			}
		} else {
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
			panel.setVisibility(View.VISIBLE);
		}
	}

	/** Hides the panel; true when it was open. */
	public boolean hideFaceView() {
		if (panel.getVisibility() == View.VISIBLE) {
			panel.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	void insertCode(String code) {
		View focus = activity.getWindow().getCurrentFocus();
		if (!(focus instanceof EditText))
			return;
		EditText et = (EditText) focus;
		Editable text = et.getText();
		int start = Math.max(0, Math.min(et.getSelectionStart(), et.getSelectionEnd()));
		int end = Math.max(0, Math.max(et.getSelectionStart(), et.getSelectionEnd()));
		text.replace(start, end, FaceConversionUtil.getInstace().getExpressionString(activity, code,
				et.getLineHeight()));
	}

	void deleteBeforeCursor() {
		View focus = activity.getWindow().getCurrentFocus();
		if (!(focus instanceof EditText))
			return;
		EditText et = (EditText) focus;
		Editable text = et.getText();
		int start = Math.min(et.getSelectionStart(), et.getSelectionEnd());
		int end = Math.max(et.getSelectionStart(), et.getSelectionEnd());
		if (start < 0)
			return;
		if (start == end) {
			if (start == 0)
				return;
			start = end - 1;
			ImageSpan[] spans = text.getSpans(start, end, ImageSpan.class);
			for (ImageSpan span : spans) {
				if (text.getSpanEnd(span) == end) {
					start = Math.min(start, text.getSpanStart(span));
				}
			}
		}
		text.delete(start, end);
	}
}
