/*
 * Shows one month's account records grouped by day in an expandable list, newest day first. The
 * caller passes a start and end time in milliseconds. load fetches every record in that span, cuts
 * the span into 24-hour windows counting back from the end time, and builds one group with income
 * and outcome totals for each day that has records. Tapping a record opens it for editing, and a
 * RESULT_OK return reloads the list and passes RESULT_OK on to the caller. Views wired to
 * ItemPicClickListener open a preview of a record's stored pictures.
 */
package com.daldetec.cherish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.adapter.CurExpandableListAdapter;
import com.lorvivan.AccountDayGroupEntiy;
import com.lorvivan.AccountInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.TextUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AccountDetailAcvtivity extends MyParentActivity implements
		View.OnClickListener {
	ExpandableListView ep_list;

	public static String KEY_START_DATE = "_start_date";
	public static String KEY_END_DATE = "_END_date";
	/**
	 * Both times default to 0 when their extra is missing.
	 */
	long start_date;
	long end_date;
	/**
	 * 86,400,000 ms fits in an int. Because DAY_GAP is long, the multiplication by the int day
	 * index in load is done in long.
	 */
	long DAY_GAP = 24 * 60 * 60 * 1000;
	TextView tv_top;
	CurExpandableListAdapter curAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail);
		MyActivityManager.getInstance().pushOneActivity(this);
		tv_top = (TextView) findViewById(R.id.tv_top);
		findViewById(R.id.btn_back).setOnClickListener(this);
		ep_list = (ExpandableListView) findViewById(R.id.ep_list);
		start_date = getIntent().getLongExtra(KEY_START_DATE, 0);
		end_date = getIntent().getLongExtra(KEY_END_DATE, 0);
		tv_top.setText(TextUnit.getTimeStrYYMM(start_date));
		load();
	}

	/**
	 * Called from onCreate and again after an edit. Each call builds fresh lists and a new
	 * adapter.
	 */
	void load() {
		ArrayList<AccountDayGroupEntiy> group = new ArrayList<AccountDayGroupEntiy>();
		ArrayList<ArrayList<AccountInfo>> childs = new ArrayList<ArrayList<AccountInfo>>();

		Calendar car = Calendar.getInstance();
		Date date = new Date(start_date);
		car.setTime(date);
		int year = car.get(Calendar.YEAR);
		int month = car.get(Calendar.MONTH);

		long m_end = end_date;

		List<AccountInfo> allEntiys = DButil.getInstance(this)
				.fetchAccountEntiyInTime(start_date, end_date);
		// The window count equals the days in start_date's month. For a 30-day month, the windows
		// cover 30 × 24 hours back from end_date.
		int totalDays = TextUnit.getTotalDaysOfMonth(year, month);

		float in_f;
		float out_f;
		for (int i = 0; i < totalDays; i++) {
			// 设置天的起始时间
			long dayEnd = m_end - (i * DAY_GAP);
			long dayStart = dayEnd - DAY_GAP;

			ArrayList<AccountInfo> ens = new ArrayList<AccountInfo>();
			in_f = 0.0f;
			out_f = 0.0f;
			for (AccountInfo info : allEntiys) {
				if (info.getDate() >= dayStart && info.getDate() <= dayEnd) {
					// 表示是当天的记录
					ens.add(info);
					// Type 1 adds to the outcome total; every other type adds to income.
					if (info.getType() == 1) {
						out_f += info.getNum();
					} else
						in_f += info.getNum();
				}
			}
			// 当天有记录才在头部UI中添加时间
			if (ens.size() > 0) {
				AccountDayGroupEntiy dayGroup = new AccountDayGroupEntiy();
				// The group's date comes from the first fetched record of that window, not from
				// the window start.
				dayGroup.setDate(ens.get(0).getDate());
				dayGroup.setIn(in_f);
				dayGroup.setOut(out_f);
				group.add(dayGroup);
				childs.add(ens);
			}
		}
		curAdapter = new CurExpandableListAdapter(this, group, childs,
				new ItemPicClickListener());
		ep_list.setAdapter(curAdapter);
		// 展开所有分组
		for (int i = 0; i < group.size(); i++) {
			ep_list.expandGroup(i);
		}

		// 分组被点击是事件处理
		ep_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the expanded groups cannot be collapsed.
				return true;
			}
		});
		// 分组中的子项点击事件
		ep_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				AccountInfo info = (AccountInfo) curAdapter.getChild(
						groupPosition, childPosition);
				Intent mIntent = new Intent(AccountDetailAcvtivity.this,
						AddAccountActivity.class);
				Bundle mBundle = new Bundle();
				// The tapped record travels as a Serializable under "info".
				mBundle.putSerializable("info", info);
				mIntent.putExtras(mBundle);
				// onActivityResult does not check REQUEST_ACCOUNT; any RESULT_OK reloads the list.
				startActivityForResult(mIntent, MainActivity.REQUEST_ACCOUNT);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 更改了Account
		if (resultCode == RESULT_OK) {
			// 重新加载列表
			load();
			// 将状态传递到上一个
			setResult(RESULT_OK);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}

	}

	class ItemPicClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag holds picture file names joined by "@#@", so "a.jpg@#@b.jpg" gives two
			// names. Empty pieces are skipped.
			String[] photos = ((String) v.getTag()).split("@#@");
			ArrayList<PhotoModel> targetPhotos = new ArrayList<PhotoModel>();
			for (int i = 0; i < photos.length; i++) {
				if (photos[i] == null || photos[i].equals(""))
					continue;
				String pName = photos[i];
				File f = new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH + "/"
						+ pName);
				// Names whose file no longer exists in the account picture folder are dropped, so
				// the preview can hold fewer pictures than named, or none.
				if (f.exists()) {
					targetPhotos.add(new PhotoModel(f.getPath()));
				}
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("photos", targetPhotos);
			bundle.putInt("position", 0);
			Intent intent = new Intent(AccountDetailAcvtivity.this,
					PhotoPreviewActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}

	}

}
