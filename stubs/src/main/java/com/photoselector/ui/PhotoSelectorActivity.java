/*
 * Stand-in for the outside photo selector library's picking screen
 * (com.photoselector.ui.PhotoSelectorActivity). Written from the app's callers: it reads the int
 * extra "key_max", lists the images in the device's pictures and camera folders, lets the user
 * tap up to key_max of them, and its OK button returns RESULT_OK with the extra "photos", an
 * ArrayList<PhotoModel> (callers read it with getExtras().getSerializable("photos")).
 * Its UI is built in code, so it needs no app resources.
 */
package com.photoselector.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

public class PhotoSelectorActivity extends Activity {

	static final String[] IMAGE_SUFFIXES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	int maxCount;
	List<String> paths = new ArrayList<String>();
	List<String> selected = new ArrayList<String>();
	int cellSize;

	TextView tv_title;
	GridView gv_photos;
	PhotoGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = getIntent().getIntExtra("key_max", 1);

		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (8 * density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		bar.setPadding(padding, padding, padding, padding);

		tv_title = new TextView(this);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTextSize(18);
		bar.addView(tv_title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		Button btn_ok = new Button(this);
		btn_ok.setText("确定");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
				for (String path : selected) {
					photos.add(new PhotoModel(path));
				}
				Intent data = new Intent();
				data.putExtra("photos", photos);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		bar.addView(btn_ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout content = new FrameLayout(this);
		int spacing = (int) (2 * density);
		cellSize = (getResources().getDisplayMetrics().widthPixels - 2 * spacing) / 3;
		gv_photos = new GridView(this);
		gv_photos.setNumColumns(3);
		gv_photos.setHorizontalSpacing(spacing);
		gv_photos.setVerticalSpacing(spacing);
		content.addView(gv_photos, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView tv_empty = new TextView(this);
		tv_empty.setText("没有找到图片");
		tv_empty.setTextColor(Color.GRAY);
		tv_empty.setGravity(Gravity.CENTER);
		content.addView(tv_empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv_photos.setEmptyView(tv_empty);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);

		// No media provider data under Robolectric, so the folders are scanned directly.
		scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		Collections.sort(paths, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				long la = new File(a).lastModified();
				long lb = new File(b).lastModified();
				return la < lb ? 1 : (la > lb ? -1 : a.compareTo(b));
			}
		});

		adapter = new PhotoGridAdapter();
		gv_photos.setAdapter(adapter);
		gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxCount) {
					Toast.makeText(PhotoSelectorActivity.this, "最多选择" + maxCount + "张图片",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					selected.add(path);
				}
				updateTitle();
				adapter.notifyDataSetChanged();
			}
		});
		updateTitle();
	}

	void updateTitle() {
		tv_title.setText("选择图片 " + selected.size() + "/" + maxCount);
	}

	void scanFolder(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.getName().startsWith("."))
				continue;
			if (f.isDirectory()) {
				scanFolder(f);
			} else {
				String name = f.getName().toLowerCase();
				for (String suffix : IMAGE_SUFFIXES) {
					if (name.endsWith(suffix)) {
						paths.add(f.getPath());
						break;
					}
				}
			}
		}
	}

	/** Decodes a file scaled down by a power of two to about maxW x maxH; null when it fails. */
	static Bitmap decodeFile(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		maxW = Math.max(1, maxW);
		maxH = Math.max(1, maxH);
		while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	class PhotoGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(PhotoSelectorActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
				ImageView image = new ImageView(PhotoSelectorActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundColor(Color.LTGRAY);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				TextView mark = new TextView(PhotoSelectorActivity.this);
				mark.setBackgroundColor(Color.argb(0x88, 0x33, 0x66, 0xCC));
				mark.setTextColor(Color.WHITE);
				mark.setTextSize(24);
				mark.setGravity(Gravity.CENTER);
				cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			ImageView image = (ImageView) cell.getChildAt(0);
			TextView mark = (TextView) cell.getChildAt(1);
			String path = paths.get(position);
			image.setImageBitmap(decodeFile(path, cellSize, cellSize));
			int index = selected.indexOf(path);
			if (index >= 0) {
				mark.setText(String.valueOf(index + 1));
				mark.setVisibility(View.VISIBLE);
			} else {
				mark.setVisibility(View.GONE);
			}
			return cell;
		}
	}
}
