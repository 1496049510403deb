/*
 * Shows one diary entry read from the database by id: book name, date, title, tags, emoji-expanded
 * content, weather, emotion, text colour and size, a paper background bitmap and a strip of
 * downscaled photo thumbnails. onCreate finds the views and then calls load followed by
 * loadPhotos. The same pair runs again when the editor returns, and when a long press on the
 * previous or next arrow moves curIndex through DataManager.sharedList. Decoded bitmaps are kept
 * in fields so recovery and recoveryBitmaps can recycle them before a reload or on destroy.
 * Thumbnails open a preview built from photosPath, and the menu and dialogs share, copy, export or
 * delete the entry.
 */
package com.daldetec.cherish;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.emoji.FaceConversionUtil;
import com.lorvivan.BookInfo;
import com.lorvivan.DataManager;
import com.lorvivan.DiaryInfo;
import com.daldetec.cherish.MyCallBack.CallBack;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.BitmapUnit;
import com.tool.FileUnit;
import com.tool.TextUnit;
import com.ui.MyFrameLayout;
import com.ui.PatchedTextView;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewDiaryActivity extends MyParentActivity implements OnClickListener {

	TextView tv_weather, tv_emotion, tv_tag, tv_book, tv_date,tv_title;
	PatchedTextView tv_content;
	LinearLayout ln_photos;
	ImageView img_bg;
	HorizontalScrollView hor_scrollView;
	RelativeLayout guide_layout;
	ScrollView scrollerView;
	MyFrameLayout root_view;

	/**
	 * Id of the diary on screen; load fetches by it, and goToNext or goToPre replace it from
	 * diaryInfos.
	 */
	int diary_id;
	DiaryInfo mDiaryInfo = new DiaryInfo();
	public final static String ID = "id";
	/**
	 * Background paper bitmap decoded by load; recovery recycles it and sets it to null.
	 */
	Bitmap bitmap_bg;
	private final int MY_PERMISSIONS_REQUEST_STORAGE = 10000; // 读取存储
	/**
	 * Vertical scroll offset kept current by the scroll listener, handed to the editor as SCROLL_Y
	 * and reset to 0 on each load.
	 */
	int scrollY;
	int screenWidth;
	
	ImageView img_swith_next;
	ImageView img_swith_pre;
	
	/**
	 * When the "block" extra is true, diaryInfos stays null and the arrows get no listeners, so
	 * goToNext and goToPre do nothing.
	 */
	boolean isBlcokSwitch;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_diary);
		guide_layout = (RelativeLayout) findViewById(R.id.guide_layout);

		DisplayMetrics dm = new DisplayMetrics();
		ViewDiaryActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		
		diary_id = getIntent().getIntExtra(ID, -1);
		
		// Position of this diary in the shared list, or -1 when no index was passed, which turns
		// switching off.
		curIndex = getIntent().getIntExtra("index", -1);
		isBlcokSwitch =  getIntent().getBooleanExtra("block", false);
		if(!isBlcokSwitch){
			diaryInfos = DataManager.sharedList;
		}
		
		
		
		
		if (diary_id < 0) {
			finish();
		}
		
		// Switching to another entry is bound only to long presses on the arrow images.
		if(!isBlcokSwitch){
			img_swith_pre = (ImageView) findViewById(R.id.img_swith_pre);
			img_swith_pre.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					goToPre();
					return false;
				}
			});
			
			img_swith_next = (ImageView) findViewById(R.id.img_swith_next);
			img_swith_next.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					goToNext();
					return false;
				}
			});
		}
		

		img_bg = (ImageView) findViewById(R.id.img_bg);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);

		tv_weather = (TextView) findViewById(R.id.tv_weather);
		tv_emotion = (TextView) findViewById(R.id.tv_emotion);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_book = (TextView) findViewById(R.id.tv_book);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_content = (PatchedTextView) findViewById(R.id.tv_content);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		scrollerView = (ScrollView) findViewById(R.id.scrollerView);
		// Records the offset on every scroll, so the edit button can send the position the reader
		// is at.
		scrollerView.getViewTreeObserver().addOnScrollChangedListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				scrollY = scrollerView.getScrollY(); 
			}
		});
		hor_scrollView = (HorizontalScrollView) findViewById(R.id.hor_scrollView);
		ln_photos = (LinearLayout) findViewById(R.id.ln_photos);

		// load must come first, because loadPhotos reads the photo list from the mDiaryInfo that
		// load fetches.
		load();
		loadPhotos();
		SharedPreferences sf = getSharedPreferences("sf_diary", MODE_PRIVATE);

		// The guide overlay appears only on the first view and only when the shared list has more
		// than three entries. The flag is saved at once, so it never shows again, and a tap on the
		// overlay hides it.
		if (sf.getBoolean("_first_in_view_diary", true) && DataManager.sharedList != null && DataManager.sharedList.size() > 3) {
			Editor ed = sf.edit();
			ed.putBoolean("_first_in_view_diary", false);
			ed.commit();
			guide_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					guide_layout.setVisibility(View.GONE);
				}
			});
		} else {
			guide_layout.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 2 is the one handled by onOptionsItemSelected.
		menu.add(Menu.NONE, 2, Menu.NONE, "分享");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {

		case 2:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_TEXT, mDiaryInfo.getContent());
			// Only the first photo file that exists (in either photo folder) is attached, since
			// the loop breaks after putting one EXTRA_STREAM.
			String[] photos = mDiaryInfo.getPhotos().split("@#@");
			for (int i = 0; i < photos.length; i++) {
				if (photos[i] != null && !photos[i].equals("")) {
					File img_file = CommonHelper.findPhotoFile(photos[i]);
					if(img_file != null){
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img_file));
						break ;
					}
					
				}
			}
			startActivity(Intent.createChooser(intent, "分享"));
			break;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recovery();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Recycles the background and every thumbnail, then empties both lists. It runs on destroy and
	 * before switching entries, so the old entry's pixels are freed before load and loadPhotos
	 * decode new ones.
	 */
	void recovery() {

		if (bitmap_bg != null && !bitmap_bg.isRecycled()) {
			bitmap_bg.recycle();
		}
		bitmap_bg = null;

		if (bitmaps.size() != 0) {
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
					bitmaps.get(i).recycle();
				}
			}
		}
		bitmaps.clear();
		photosPath.clear();
		System.gc();
	}

	/**
	 * Removes the thumbnail views before recycling, so no view is left drawing a recycled bitmap.
	 * The list entries stay until loadPhotos clears them after the editor returns.
	 */
	void recoveryBitmaps() {
		ln_photos.removeAllViews();
		if (bitmaps.size() != 0) {
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
					bitmaps.get(i).recycle();
				}
			}
		}
		System.gc();
	}

	List<DiaryInfo> diaryInfos;
	
	
	
	/**
	 * Sets every view from the fetched entry, including its visibility and colour. The same views
	 * are reused when switching, so nothing from the previous entry may be left behind.
	 */
	void load() {
		scrollY = 0;
		mDiaryInfo = DButil.getInstance(ViewDiaryActivity.this).fetchDiaryByIdEntiy(diary_id);

		// A missing book record shows the "默认" label instead of a name.
		BookInfo book = DButil.getInstance(this).fetchBookNameById(mDiaryInfo.getType());
		if (book == null) {
			tv_book.setText("默认");
		} else {
			tv_book.setText(book.getName());
		}
		tv_date.setText(TextUnit.getTimeStrYYMMDDWeekhhmm(mDiaryInfo.getDate()));
		
		if(mDiaryInfo.getTitle().equals("")){
			tv_title.setVisibility(View.GONE);
		}else{
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(mDiaryInfo.getTitle());
		}
		
		 
		if (mDiaryInfo.getTag() == null || mDiaryInfo.getTag().equals("")) {
			tv_tag.setText("标签");
		} else {
			// Stored tags are joined with "@#@" and shown comma-separated, for example "a@#@b"
			// becomes "a,b".
			String[] tags = mDiaryInfo.getTag().split("@#@");
			String tag_str = "";
			for (int i = 0; i < tags.length; i++) {
				tag_str = tag_str + tags[i];
				if (i != tags.length - 1) {
					tag_str = tag_str + ",";
				}
			}
			tv_tag.setText(tag_str);

		}

		int emoji_size = getResources().getDimensionPixelSize(R.dimen.emoji_size_big);

		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(ViewDiaryActivity.this, mDiaryInfo.getContent(), emoji_size);

		tv_content.setText(spannableString);

		tv_weather.setText(mDiaryInfo.getWeather());

		// The theme's base colour is the default. A stored value containing "#", such as
		// "#FF0000", is parsed as a colour string, and any other value is read as a packed integer
		// colour, such as "-16777216" for opaque black.
		int text_color = getResources().getColor(ThemeManager.TEXT_COLOR_BASE);

		if (mDiaryInfo.getColor() != null && !mDiaryInfo.getColor().equals("")) {
			if (mDiaryInfo.getColor().contains("#")) {
				text_color = Color.parseColor(mDiaryInfo.getColor());
			} else {
				text_color = Integer.valueOf(mDiaryInfo.getColor());
			}

		}
		
		// Stored sizes of 0 and -1 are skipped, which keeps the size from the layout.
		if(!(mDiaryInfo.getText_size()==0) && !(mDiaryInfo.getText_size()== -1)){
			tv_content.setTextSize(mDiaryInfo.getText_size());
		}
		 
		tv_title.setTextColor(text_color);
		tv_date.setTextColor(text_color);
		tv_book.setTextColor(text_color);
		tv_weather.setTextColor(text_color);
		tv_emotion.setTextColor(text_color);
		tv_content.setTextColor(text_color);
		tv_tag.setTextColor(text_color);

		// A numeric paper value indexes the deprecated paper array, and an index past its end
		// falls back to paper0. For example, "2" with five entries picks resources[2], and "9"
		// gives paper0. Any other value is looked up as a drawable name, and id 0 (not found) also
		// falls back to paper0.
		if (!(mDiaryInfo.getPaper() == null || mDiaryInfo.getPaper().equals(""))) {

			String cur_paper = mDiaryInfo.getPaper();

			if (TextUnit.isInteger(cur_paper)) {
				int paper_index = Integer.valueOf(cur_paper);
				int[] resources = PaperHelper.getDeprecatedPaper();
				Log.v("v", "信纸是数字 ===== is " + paper_index);
				if (paper_index <= resources.length - 1) {
					bitmap_bg = BitmapUnit.getBitmapByResourceId(ViewDiaryActivity.this, resources[paper_index]);
				} else {
					bitmap_bg = BitmapUnit.getBitmapByResourceId(ViewDiaryActivity.this, R.drawable.paper0);
				}

			} else {
				Log.v("v", "信纸是字符 ===== is " + cur_paper);
				int resId = getResources().getIdentifier(cur_paper, "drawable", getPackageName());
				Log.v("v", "resId ===== " + resId);
				
				if (resId != 0 ) {
					bitmap_bg = BitmapUnit.getBitmapByResourceId(ViewDiaryActivity.this, resId);
				} else {
					bitmap_bg = BitmapUnit.getBitmapByResourceId(ViewDiaryActivity.this, R.drawable.paper0);
				}
			}
		}

		// When no paper is stored, this method leaves bitmap_bg unchanged: it is null after
		// recovery, which clears the background.
		img_bg.setImageBitmap(bitmap_bg);

		tv_emotion.setText(mDiaryInfo.getEmotion());

		// Shown unless the emotion is the placeholder "心情", which hides it again after switching
		// from a diary that had one.
		if (mDiaryInfo.getEmotion() == null || !mDiaryInfo.getEmotion().equals("心情")) {

			tv_emotion.setVisibility(View.VISIBLE);

		} else {
			tv_emotion.setVisibility(View.GONE);
		}

	}

	/**
	 * bitmaps holds every decoded thumbnail, including the placeholders for missing photos.
	 * photosPath holds only photos whose files were found and opened, so the two lists can differ
	 * in length.
	 */
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	List<String> photosPath = new ArrayList<String>();

	int curPhotoIndex = 0;

	/**
	 * Rebuilds the thumbnail strip from scratch. Empty entries in the split list are skipped, and
	 * the index passed to getImage is the photo's place in photosPath plus one (a missing photo,
	 * which has none there, takes the next found photo's).
	 */
	void loadPhotos() {
		ln_photos.removeAllViews();
		if (bitmaps.size() != 0) {
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
					bitmaps.get(i).recycle();
				}
			}
		}
		System.gc();
		bitmaps.clear();
		photosPath.clear();
		String[] photos = mDiaryInfo.getPhotos().split("@#@");
		// Counts the thumbnails actually added, so the strip is hidden when not one could be
		// built.
		int t = 0;
		for (int i = 0; i < photos.length; i++) {
			if (photos[i] != null && !photos[i].equals("")) {
				String photoName = photos[i];
				ImageView imageView = getImage(photoName, photosPath.size() + 1);
				if (imageView != null) {
					t++;
					ln_photos.addView(imageView);
				}
			}
		}
		if (t == 0) {
			hor_scrollView.setVisibility(View.GONE);
		} else {
			hor_scrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set once a placeholder stands in for a missing photo, and read by the thumbnail click
	 * handler to decide on the recovery hint.
	 */
	boolean isHaveMiss = false;

	/**
	 * Returns null when the file exists but decoding throws or yields no bitmap. A file that is
	 * not found gets the miss placeholder, with no path recorded.
	 */
	ImageView getImage(String photo_file_name, int i) {
		ImageView image = null;
		Bitmap bitmap = null;
		File targetFile = CommonHelper.findPhotoFile(photo_file_name);
		if (targetFile != null) {

			try {
				FileInputStream fipt = new FileInputStream(targetFile);
				Options ops = new Options();
				// Decodes at a quarter of the width and height, so a 4000x3000 photo becomes
				// 1000x750, one sixteenth of the pixels.
				ops.inSampleSize = 4;
				bitmap = BitmapFactory.decodeStream(fipt, null, ops);
				fipt.close();
				photosPath.add(targetFile.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.miss);
			isHaveMiss = true;
		}

		if (bitmap != null) {

			image = new ImageView(this);
			image.setBackgroundResource(ThemeManager.DIARY_PIC_BG);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			int size = getResources().getDimensionPixelSize(R.dimen.add_diary_photo_size);
			lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.diary_photo_gap);
			image.setLayoutParams(lp);
			image.setScaleType(ScaleType.FIT_CENTER);
			// Fits the longer side to the photo size dimension and keeps the aspect ratio. With a
			// size of 100, a 1000x750 bitmap gets 100x75 and a 750x1000 bitmap gets 75x100.
			if (bitmap.getWidth() > bitmap.getHeight()) {
				lp.width = size;
				float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
				float height = size / ratio;
				lp.height = (int) height;
			} else {
				lp.height = size;
				float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
				float width = size * ratio;
				lp.width = (int) width;
			}
			
			bitmaps.add(bitmap);
			image.setImageBitmap(bitmap);
			image.setTag(i);

			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The hint toast is shown at most once per activity instance, guarded by
					// isRemindRecovery.
					if (isHaveMiss && !isRemindRecovery) {
						isRemindRecovery = true;
						Toast.makeText(ViewDiaryActivity.this, "miss的图片，可在云空间使用【找回缺失图片】功能尝试找回:)", Toast.LENGTH_LONG).show();
					}

					// The preview receives only the found paths, so missing photos are absent from
					// it.
					ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();

					for (String path : photosPath) {
						PhotoModel pm = new PhotoModel(path);
						selected.add(pm);
					}

					Bundle bundle = new Bundle();
					bundle.putSerializable("photos", selected);
					// The tag holds the photo's index in photosPath plus one, so subtracting one
					// gives that index back as the preview start position.
					bundle.putInt("position", (Integer) v.getTag() - 1);
					Intent intent = new Intent(ViewDiaryActivity.this, PhotoPreviewActivity.class);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					ViewDiaryActivity.this.startActivity(intent);
				}
			});
		}

		return image;
	}

	boolean isRemindRecovery = false;

	/**
	 * Decodes the i-th raw split entry at full resolution, with no sampling. Here i counts empty
	 * entries too, unlike the index given to getImage.
	 */
	Bitmap getBitmap(int i) {
		String[] photos = mDiaryInfo.getPhotos().split("@#@");
		Bitmap bitmap = null;
		File targetFile = CommonHelper.findPhotoFile(photos[i]);
		if (targetFile != null) {

			try {
				FileInputStream fipt = new FileInputStream(targetFile);
				Options ops = new Options();
				bitmap = BitmapFactory.decodeStream(fipt, null, ops);
				fipt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.miss);
		}

		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_delete:
			showDeleteDialog();
			break;
		case R.id.btn_more:
			showMoreDialog();
			break;
		case R.id.btn_edit:
			// Thumbnails are freed before the editor opens, and onActivityResult rebuilds them
			// whatever the result.
			recoveryBitmaps();
			Intent intent = new Intent(getApplicationContext(), AddDiaryActivity.class);
			intent.putExtra(AddDiaryActivity.DIARY_ID, diary_id);
			intent.putExtra(AddDiaryActivity.SCROLL_Y, scrollY);
			startActivityForResult(intent, 1);
			break;
		}
	}

	void showMoreDialog() {
		final Dialog dialog = new Dialog(ViewDiaryActivity.this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_view_diary_more);
		dialog.setCanceledOnTouchOutside(true);

		dialog.findViewById(R.id.btn_copy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null, mDiaryInfo.getContent()));
				Toast.makeText(ViewDiaryActivity.this, "文本内容已复制到粘贴板", Toast.LENGTH_SHORT).show();
			}
		});

		dialog.findViewById(R.id.btn_output).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Export needs mounted external storage, otherwise only a toast is shown.
				if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(ViewDiaryActivity.this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
				} else {

					// Photos are copied into a fixed folder, and mkdirs creates any missing parent
					// folders.
					String folderPath = Environment.getExternalStorageDirectory().getPath() + "/爱日记导出/照片";
					File folder = new File(folderPath);
					folder.mkdirs();
					String[] photos = mDiaryInfo.getPhotos().split("@#@");
					int count = 0;
					for (int i = 0; i < photos.length; i++) {
						if (photos[i] != null && !photos[i].equals("")) {

							File f = CommonHelper.findPhotoFile(photos[i]);
							if (f != null) {
								// Names carry the time to the second plus the split index, so
								// copies made within the same second still get distinct names.
								FileUnit.copyFile(f.getPath(), folderPath + "/" + getPhotoFileName(i));
								count = count + 1;
							}
						}
					}

					dialog.dismiss();

					if (count > 0) {
						CommonHelper.showMsgDialog(ViewDiaryActivity.this, "已导出至文件夹: 本地存储/爱日记导出/照片");
					} else {
						Toast.makeText(ViewDiaryActivity.this, "没有照片 无法导出", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Shares only the text content, unlike the options-menu share, which also attaches a
		// photo.
		dialog.findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, mDiaryInfo.getContent());
				sendIntent.setType("text/plain");
				ViewDiaryActivity.this.startActivity(Intent.createChooser(sendIntent, "分享至"));
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	void showDeleteDialog() {
		// On confirmation it deletes the row, then each photo by name from the photo folder and
		// the in-app temp folder, and returns RESULT_OK.
		CommonHelper.showMsgTwoDialogWithCallBack(ViewDiaryActivity.this, "确定删除?此操作不可撤销", new CallBack() {
			@Override
			public void callBack() {
				DButil.getInstance(ViewDiaryActivity.this).deleteDiaryById(diary_id);
				String[] photos = mDiaryInfo.getPhotos().split("@#@");
				for (int i = 0; i < photos.length; i++) {
					if (photos[i] != null && !photos[i].equals("")) {
						try {
							// File.delete returns false for an absent file rather than throwing,
							// so photos missing from either folder are simply passed over.
							File file = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + photos[i]);
							file.delete();

							File tempFile = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + photos[i]);
							tempFile.delete();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				ViewDiaryActivity.this.setResult(RESULT_OK);
				ViewDiaryActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful edit reloads the fields and passes RESULT_OK on, so the caller learns that
		// the entry changed.
		if (resultCode == RESULT_OK) {
			load();
			setResult(RESULT_OK);
		}
		// Always rebuilt, because the edit button emptied the strip before the editor opened.
		loadPhotos();
		super.onActivityResult(requestCode, resultCode, data);
	}

	int curIndex;

	/**
	 * Steps forward only with a valid index and a list. With five entries and curIndex 4, it shows
	 * the "last entry" toast instead. The old bitmaps are recycled before the next entry is
	 * loaded.
	 */
	void goToNext() {
		if (curIndex != -1 && diaryInfos != null) {
			if ( curIndex < diaryInfos.size() - 1) {
				System.out.println(" 下一篇 +++++++++++++++++");
				curIndex = curIndex + 1;
				diary_id = diaryInfos.get(curIndex).getId();
				recovery();
				load();
				loadPhotos();
			} else {
				Toast.makeText(ViewDiaryActivity.this, "已是最后一篇", Toast.LENGTH_SHORT).show();
			}
			

		}

	}
	
	/**
	 * Mirror of goToNext: at index 0 it shows the "first entry" toast, otherwise it moves back one
	 * and reloads.
	 */
	void goToPre() {
		if (curIndex != -1 && diaryInfos != null) {
			if (curIndex > 0) {
				curIndex = curIndex - 1;
				diary_id = diaryInfos.get(curIndex).getId();
				recovery();
				load();
				loadPhotos();
			} else {
				Toast.makeText(ViewDiaryActivity.this, "已在第一篇", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Builds "IMG_" plus the yyyyMMdd_HHmmss time and ".jpg"; the quotes in the pattern make IMG
	 * literal text.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Same name as above, with "_" and the index added before the extension, as used by the photo
	 * export.
	 */
	private String getPhotoFileName(int i) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + "_" + i + ".jpg";
	}
}
