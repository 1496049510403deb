/*
 * Searches diaries by tag, text and an optional date range, and lists the matches. The condition
 * dialog keeps its choices in sea_tag, sea_content, sea_start and sea_end, where 0 for a date
 * means no bound. Its OK button reruns loadDiaryDataWithCondition and refreshes the summary
 * labels. Tapping a row hands a copy of the results to the diary viewer through
 * DataManager.sharedList. When the viewer returns RESULT_OK, the search runs again and the result
 * is passed up to this activity's caller, while a photo tap in a row opens a preview of that
 * diary's pictures.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.DiaryAdapter;
import com.lorvivan.BookInfo;
import com.lorvivan.DataManager;
import com.lorvivan.DiaryInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.TextUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener {

	ListView lv;
	TextView tv_start;
	TextView tv_end;
	TextView tv_content;
	TextView tv_tag;
	TextView tv_num;
	TextView tv_sea_start;
	TextView tv_sea_end;
	List<DiaryInfo> diaryInfos;
	DiaryAdapter mDiaryAdapter;

	LinearLayout ln_condition;

	/**
	 * Both start empty and are sent to the query exactly as typed, with no trimming.
	 */
	String sea_tag = "";
	String sea_content = "";

	/**
	 * Millisecond bounds of the range; 0 means the bound is not set and is passed to the query as
	 * 0.
	 */
	long sea_start = 0;
	long sea_end = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is applied before super.onCreate and setContentView so the inflated views pick
		// up its attributes.
		this.setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_search);

		MyActivityManager.getInstance().pushOneActivity(this);
		ln_condition = (LinearLayout) this.findViewById(R.id.ln_condition);
		ln_condition.setOnClickListener(this);
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		this.findViewById(R.id.btn_condition).setOnClickListener(this);
		lv = (ListView) this.findViewById(R.id.lv);
		tv_start = (TextView) this.findViewById(R.id.tv_start);
		tv_end = (TextView) this.findViewById(R.id.tv_end);
		tv_content = (TextView) this.findViewById(R.id.tv_content);
		tv_tag = (TextView) this.findViewById(R.id.tv_tag);
		tv_num = (TextView) this.findViewById(R.id.tv_num);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A change made in the viewer is passed on as RESULT_OK to this screen's caller, and the
		// list is rebuilt from the database.
		if (resultCode == Activity.RESULT_OK) {
			this.setResult(Activity.RESULT_OK);
			loadDiaryDataWithCondition();
		}
	}

	/**
	 * Scroll position saved when a row is opened and restored after each reload, so returning from
	 * the viewer keeps the list where it was.
	 */
	int diary_list_First_position = 0;

	void loadDiaryDataWithCondition() {

		System.gc();

		System.out.println(" search content is  ---> " + sea_content);
		System.out.println(" search tag is  ---> " + sea_tag);
		// The query compares strictly, so a set range reaches one millisecond past each end and
		// holds a diary at 00:00 of its first day.
		diaryInfos = DButil.getInstance(this).fetchAllDiaryConditionEntiy(
				sea_start == 0 ? 0 : sea_start - 1, sea_end == 0 ? 0 : sea_end + 1, sea_tag, sea_content);

		// Maps book id to book name for the adapter; it is rebuilt on every load.
		HashMap<Integer, String> bookNamesDic = new HashMap<Integer, String>();

		List<BookInfo> books = DButil.getInstance(this).fetchAllBookEntiy();
		for (BookInfo b : books) {
			bookNamesDic.put(b.getId(), b.getName());
		}

		mDiaryAdapter = new DiaryAdapter(this, diaryInfos, bookNamesDic,
				new ClickPhotoListener());
		tv_num.setText("总数: " + diaryInfos.size() + " 条");
		lv.setAdapter(mDiaryAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				diary_list_First_position = lv.getFirstVisiblePosition();
				Intent intent = new Intent(SearchActivity.this,
						ViewDiaryActivity.class);
				intent.putExtra("index", position);
				intent.putExtra("id",
						diaryInfos.get(position).getId());
				// hand the current result list over to the diary viewer
				ArrayList<DiaryInfo> ls = new ArrayList<DiaryInfo>();
				// A copy is handed over, so a later reload here replaces diaryInfos without
				// changing the list the viewer walks. The index extra is the row's position in
				// that same list.
				ls.addAll(diaryInfos);
				DataManager.sharedList = ls;

				SearchActivity.this.startActivityForResult(intent,
						MainActivity.REQUEST_VIEW_DIARY);
			}
		});

		lv.setSelection(diary_list_First_position);
	}

	void showSearchDialog() {
		final Dialog search_dialog = new Dialog(this, R.style.theme_myDialog);
		search_dialog.setCanceledOnTouchOutside(true);
		search_dialog.setContentView(R.layout.dialog_search);
		search_dialog.show();

		final EditText et_sea_tag = (EditText) search_dialog
				.findViewById(R.id.et_sea_tag);
		final EditText et_sea_content = (EditText) search_dialog
				.findViewById(R.id.et_sea_content);

		// The dialog opens with the current criteria already filled in.
		et_sea_tag.setText(sea_tag);
		et_sea_content.setText(sea_content);

		tv_sea_start = (TextView) search_dialog.findViewById(R.id.tv_sea_start);

		tv_sea_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDatePickDialog(1);
			}
		});

		tv_sea_end = (TextView) search_dialog.findViewById(R.id.tv_sea_end);
		tv_sea_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDatePickDialog(2);
			}
		});

		// Dates show only when both ends are set. With just one end set, both labels read 无,
		// though the query still uses that one bound.
		if (sea_start != 0 && sea_end != 0) {
			tv_sea_start.setText("从 " + TextUnit.getTimeStrYYMMDD(sea_start));
			tv_sea_end.setText("到 " + TextUnit.getTimeStrYYMMDD(sea_end));
		} else {
			tv_sea_start.setText("无");
			tv_sea_end.setText("无");
		}

		Button btn_ok = (Button) search_dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_dialog.dismiss();

				sea_tag = et_sea_tag.getText().toString();
				sea_content = et_sea_content.getText().toString();

				loadDiaryDataWithCondition();

				if (sea_start != 0 && sea_end != 0) {
					tv_start.setText("从 " + TextUnit.getTimeStrYYMMDD(sea_start));
					tv_end.setText("到 " + TextUnit.getTimeStrYYMMDD(sea_end));
				} else {
					tv_start.setText("无");
					tv_end.setText("无");
				}

				tv_content.setText(sea_content);
				tv_tag.setText(sea_tag);
			}
		});

		search_dialog.show();
	}

	/**
	 * Records which label opened the picker, 1 for start and any other value for end, for the
	 * picker callback to read.
	 */
	int pick_sea_time_type;

	void showDatePickDialog(int type) {

		pick_sea_time_type = type;

		long date = pick_sea_time_type == 1 ? sea_start : sea_end;

		// An unset bound opens the picker on the current time.
		if (date == 0) {
			date = System.currentTimeMillis();
		}

		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(date);

		CommonHelper.showDatePicker(SearchActivity.this, cal,
				new MyCallBack.MyCallBackLong() {
					@Override
					public void callBacklong(long time) {
						if (pick_sea_time_type == 1) {
							// The start moves 12 h before the picked time, and the end moves to 1
							// ms short of 12 h after it. For a picked time T, the range is T -
							// 43,200,000 to T + 43,199,999 ms.
							sea_start = time - 12 * 60 * 60 * 1000;
							tv_sea_start.setText("从 "
									+ TextUnit.getTimeStrYYMMDD(sea_start));
						} else {
							sea_end = time + 12 * 60 * 60 * 1000 - 1;
							tv_sea_end.setText("到 "
									+ TextUnit.getTimeStrYYMMDD(sea_end));
						}
					}
				});
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_condition:
			showSearchDialog();
			break;
		case R.id.ln_condition:
			showSearchDialog();
			break;

		}
	}

	/**
	 * Expects the clicked view's tag to be the row's DiaryInfo, whose photos string holds file
	 * names joined by "@#@".
	 */
	class ClickPhotoListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			DiaryInfo info = (DiaryInfo) view.getTag();
			String[] photos = info.getPhotos().split("@#@");
			ArrayList<PhotoModel> targetPhotos = new ArrayList<PhotoModel>();
			for (int i = 0; i < photos.length; i++) {
				// Empty pieces from doubled separators are skipped, e.g. "a.jpg@#@@#@b.jpg" yields
				// only a.jpg and b.jpg.
				if (photos[i] != null && !photos[i].equals("")) {

					String pName = photos[i];

					String path = null;

					File f = new File(MainActivity.FOLDER_PHOTO_PATH + "/"
							+ pName);

					File tempFile = new File(
							MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + pName);

					// The photo folder is checked before the temp folder. A name found in neither
					// is dropped, so the preview can hold fewer pictures than the diary names.
					if (f.exists()) {
						path = f.getPath();
					} else if (tempFile.exists()) {
						path = tempFile.getPath();
					}

					if (path != null) {
						PhotoModel pm = new PhotoModel(path);
						targetPhotos.add(pm);
					}
				}
			}

			Bundle bundle = new Bundle();
			bundle.putSerializable("photos",
					targetPhotos);
			// The preview always opens on the first photo that was found.
			bundle.putInt("position", 0);

			Intent intent = new Intent(SearchActivity.this,
					PhotoPreviewActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}

	}
}
