/*
 * Stand-in for the outside photo selector library's preview screen
 * (com.photoselector.ui.PhotoPreviewActivity). Written from the app's callers: they pass a
 * Bundle with "photos" (an ArrayList<PhotoModel>, possibly empty) and the int "position" to
 * start at; it pages through the photos with a ViewPager of ImageViews and shows "n/total".
 * Its UI is built in code, so it needs no app resources.
 */
package com.photoselector.ui;

import java.util.List;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;

public class PhotoPreviewActivity extends Activity {

	List<PhotoModel> photos;
	TextView tv_index;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		photos = (List<PhotoModel>) extras.getSerializable("photos");
		int position = extras.getInt("position", 0);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		ViewPager pager = new ViewPager(this);
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		tv_index = new TextView(this);
		tv_index.setTextColor(Color.WHITE);
		tv_index.setTextSize(16);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		tv_index.setPadding(padding, padding, padding, padding);
		root.addView(tv_index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

		setContentView(root);

		pager.setAdapter(new PreviewAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndex(position);
			}
		});
		if (photos.isEmpty()) {
			tv_index.setText("没有图片");
		} else {
			pager.setCurrentItem(position, false);
			updateIndex(pager.getCurrentItem());
		}
	}

	void updateIndex(int position) {
		tv_index.setText((position + 1) + "/" + photos.size());
	}

	class PreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PhotoPreviewActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			image.setImageBitmap(PhotoSelectorActivity.decodeFile(photos.get(position).getOriginalPath(),
					dm.widthPixels, dm.heightPixels));
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
