/*
 * Stand-in for the outside zoomable image library class org.chrisbanes.photoview.PhotoView,
 * written from AccountPicActivity, which only shows bitmaps in it: a plain ImageView.
 */
package org.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
