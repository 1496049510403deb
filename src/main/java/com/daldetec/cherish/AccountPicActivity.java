/*
 * Views, adds and deletes the pictures attached to an account record, one at a time, in a zoomable
 * view with a page counter. onCreate points pics at AddAccountActivity.pics, so every add or
 * delete here changes that same list object. Pictures come from the camera (through a temporary
 * file in the cache folder) or from a multi-photo selector. Each is decoded at screen size and
 * appended, and the view jumps to the newest. cur_index marks the shown picture and is kept inside
 * the list by delete, goPre and goNext, while the add buttons refuse to start once MAX_PHOTO_NUM
 * pictures are present.
 */
package com.daldetec.cherish;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.AccountMyPhoto;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.tool.BitmapUnit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.chrisbanes.photoview.PhotoView;

/**
 * 用于Account图片的查看，添加和删除
 */
public class AccountPicActivity extends MyParentActivity implements
		View.OnClickListener {
	/**
	 * onCreate replaces this empty list with the list held in AddAccountActivity.pics.
	 */
	public static List<AccountMyPhoto> pics = new ArrayList<AccountMyPhoto>();
	/**
	 * Fallback sizes that onCreate overwrites with the display's pixel size. That size is the
	 * target for decoding picked and captured pictures.
	 */
	int screen_width = 720;
	int screen_height = 1280;
	int MAX_PHOTO_NUM = 6;
	PhotoView photoView;
	Button btn_add_cam;
	Button btn_add_gall;
	Button btn_back;
	Button btn_delete;
	Button btn_pre;
	Button btn_next;
	TextView tv_page;

	/**
	 * Request codes that tell the selector result apart from the camera result in
	 * onActivityResult.
	 */
	private static final int MULTI_PICK_PHOTO = 4000;
	/**
	 * Set by doTakePhoto and read when the camera returns, so it must keep its value until
	 * onActivityResult.
	 */
	private File mCurrentPhotoFile;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Index into pics of the shown picture; it is 0 when the list is empty.
	 */
	int cur_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_pics);
		pics = AddAccountActivity.pics;
		tv_page = (TextView) findViewById(R.id.tv_page);
		photoView = (PhotoView) findViewById(R.id.img);
		btn_add_cam = (Button) findViewById(R.id.btn_add_cam);
		btn_add_cam.setOnClickListener(this);
		btn_add_gall = (Button) findViewById(R.id.btn_add_gall);
		btn_add_gall.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_delete = (Button) findViewById(R.id.btn_delete_pic);
		btn_delete.setOnClickListener(this);
		btn_pre = (Button) findViewById(R.id.btn_pre_pic);
		btn_pre.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next_pic);
		btn_next.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		// With an empty list nothing is shown and the counter keeps its layout text.
		if (pics.size() > 0) {
			photoView.setImageBitmap(pics.get(0).bitmap);
			updateIndexText();
		}

		SharedPreferences sf = getSharedPreferences("sf_diary", MODE_PRIVATE);
		final boolean isFirst = sf.getBoolean(
				"_account_first_add_pic", true);
		// The flag is cleared before the tip is shown, so the tip appears only on the first visit.
		if (isFirst) {
			SharedPreferences.Editor editor = sf.edit();
			editor.putBoolean("_account_first_add_pic", false);
			editor.commit();
			CommonHelper.showMsgDialog(
					this,
					getResources().getString(R.string.account_add_pic_tip));
		}
	}

	void updateIndexText() {
		// The display is 1-based: cur_index 2 in a list of 5 shows "3/5".
		tv_page.setText((cur_index + 1) + "/" + pics.size());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bitmap target_bitmap = null;
			// Each chosen file that still exists is decoded at screen size and appended; missing
			// files and files that do not decode are skipped.
			if (requestCode == MULTI_PICK_PHOTO) {
				// A result without extras adds nothing.
				if (data == null || data.getExtras() == null)
					return;
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
						.getSerializable("photos");
				if (photos != null && !photos.isEmpty()) {
					for (PhotoModel pm : photos) {
						File f = new File(pm.getOriginalPath());
						if (f.exists()) {
							target_bitmap = BitmapUnit.getBitmapFromFile(
									f.getPath(), screen_width, screen_height);
							if (target_bitmap != null)
								addAfterPick(target_bitmap);
						}
					}
				}
			} else {
				switch (requestCode) {
				case CAMERA_WITH_DATA:
					if (mCurrentPhotoFile != null
							&& mCurrentPhotoFile.getPath() != null) {
						target_bitmap = BitmapUnit.getBitmapFromFile(
								mCurrentPhotoFile.getPath(), screen_width,
								screen_height);
						if (target_bitmap != null) {
							try {
								// The capture is now held as a bitmap, so the temporary file is
								// removed. The break then falls through to addAfterPick below.
								mCurrentPhotoFile.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
							System.gc();
							break;
						} else {
							// A capture that did not decode, or one with no recorded file, returns
							// without adding anything.
							return;
						}
					} else {
						return;
					}
				default:
					break;
				}
				addAfterPick(target_bitmap);
			}
		}

	}

	/**
	 * 照片被选择后调用
	 * 
	 * @param target_bitmap
	 */
	void addAfterPick(Bitmap target_bitmap) {
		// Pictures added here carry no name, and delete only removes a stored file for a picture
		// that has a name.
		AccountMyPhoto myPhoto = new AccountMyPhoto(target_bitmap, null);
		pics.add(myPhoto);
		// The view jumps to the newly appended picture.
		cur_index = pics.size() - 1;
		photoView.setImageBitmap(pics.get(cur_index).bitmap);
		updateIndexText();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_delete_pic:
			delete();
			break;
		case R.id.btn_add_cam:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The limit is checked before launching, so a seventh picture cannot be started
				// from this button.
				if (pics.size() >= MAX_PHOTO_NUM)
				{
					Toast.makeText(this, "最多添加" + MAX_PHOTO_NUM + "张图片",
							Toast.LENGTH_LONG).show();
					return;
				}
				doTakePhoto();

			} else {
				Toast.makeText(this, "本地存储不可用（请在系统设置开启权限）",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_add_gall:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 多图选择器
				if (pics.size() >= MAX_PHOTO_NUM)
				{
					Toast.makeText(this, "最多添加" + MAX_PHOTO_NUM + "张图片",
							Toast.LENGTH_LONG).show();
					return;
				}
				doGallery();
			} else {
				Toast.makeText(this, "本地存储不可用（请在系统设置开启权限）",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_pre_pic:
			goPre();
			break;
		case R.id.btn_next_pic:
			goNext();
			break;
		default:
			break;
		}

	}

	void delete() {
		if (pics.size() == 0) {
			Toast.makeText(this, "暂无图片", Toast.LENGTH_SHORT).show();
			return;
		}
		AccountMyPhoto removedPhoto = pics.remove(cur_index);
		if (pics.size() == 0) {
			photoView.setImageBitmap(null);
			cur_index = 0;
			tv_page.setText("0/0");
		} else {
			// 序号自动减一
			cur_index = cur_index - 1;
			if (cur_index < 0)
				cur_index = 0;
			photoView.setImageBitmap(pics.get(cur_index).bitmap);
			updateIndexText();
		}
		// The file and bitmap are released only after the view has been switched to another
		// picture or cleared, so the view no longer draws the recycled bitmap.
		try {
			if (removedPhoto.name != null) {
				File f = new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH + "/"
						+ removedPhoto.name);
				f.delete();
			}
			removedPhoto.bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void goPre() {
		if (pics.size() == 0) {
			Toast.makeText(this, "暂无图片", Toast.LENGTH_SHORT).show();
		} else if (cur_index == 0) {

		} else {
			cur_index--;
			photoView.setImageBitmap(pics.get(cur_index).bitmap);
			updateIndexText();
		}
	}

	void goNext() {
		if (pics.size() == 0) {
			Toast.makeText(this, "暂无图片", Toast.LENGTH_SHORT).show();
		} else if (cur_index == pics.size() - 1) {

		} else {
			cur_index++;
			photoView.setImageBitmap(pics.get(cur_index).bitmap);
			updateIndexText();
		}
	}

	void doGallery() {

		// The selector is told how many more it may return: with 4 pictures present it allows 6 −
		// 4 = 2.
		int maxImage = MAX_PHOTO_NUM - pics.size();
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		intent.putExtra("key_max", maxImage); // 动态传递最大值
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, MULTI_PICK_PHOTO);
	}

	/**
	 * 拍照
	 */
	protected void doTakePhoto() {
		try {
			// The camera app writes the full image to this file through EXTRA_OUTPUT, and the
			// field keeps it for onActivityResult.
			mCurrentPhotoFile = new File(MainActivity.FOLDER_CACHE_PATH,
					getPhotoFileName());
			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));

			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			// Shown when no app handles image capture. mCurrentPhotoFile has already been set by
			// then.
			Toast.makeText(this, "未找到拍照应用", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	private String getPhotoFileName() {
		// The name is the literal IMG, an underscore, the date and the time to the second, then
		// .jpg. Two captures in the same second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

}
