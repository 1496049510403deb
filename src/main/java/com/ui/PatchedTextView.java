package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that the diary lists and the diary view declare in their layouts; it shows the
 * content text with its emoji image spans.
 */
public class PatchedTextView extends TextView {

	public PatchedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
