/*
 * Lists the individual records of one category within a time range and type, as handed over by the
 * statistics screen through the KEY_* extras. onCreate reads those extras and calls load, which
 * queries the database and rebuilds the list. Tapping a record opens AddAccountActivity for it. A
 * RESULT_OK coming back reloads the list and is passed on to this screen's own caller.
 */
package com.daldetec.cherish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AccountStatisDetailListAdapter;
import com.lorvivan.AccountInfo;
import com.sql.DButil;

import java.util.List;

public class AccountStatisDetailActivity extends MyParentActivity implements View.OnClickListener {

	public static final String KEY_START_TIME = "_start_time";
	public static final String KEY_END_TIME = "_end_time";
	public static final String KEY_TYPE = "_type";
	public static final String KEY_CATE_NAME = "_cate_name";
	public static final String KEY_CATE_CODE = "_cate_code";

	long start_time;
	long end_time;
	int type;
	String cateName;
	String cateCode;
	TextView tv_top;
	ListView ls;
	AccountStatisDetailListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_statis_detail);
		MyActivityManager.getInstance().pushOneActivity(this);

		findViewById(R.id.btn_back).setOnClickListener(this);

		tv_top = (TextView) findViewById(R.id.tv_top);
		ls = (ListView) findViewById(R.id.ls);

		Intent intent = getIntent();
		// Missing extras fall back to 0 for both time bounds and to type 1.
		start_time = intent.getLongExtra(KEY_START_TIME, 0);
		end_time = intent.getLongExtra(KEY_END_TIME, 0);
		type = intent.getIntExtra(KEY_TYPE, 1);
		cateName = intent.getStringExtra(KEY_CATE_NAME);
		cateCode = intent.getStringExtra(KEY_CATE_CODE);

		tv_top.setText(cateName);
		load();
	}

	// 用于根据条件加载数据
	void load() {
		// 转义单引号，防止拼接 SQL 时被注入
		String safeName = cateName == null ? null : cateName.replace("'", "''");
		String safeCode = cateCode == null ? null : cateCode.replace("'", "''");
		// Doubling each single quote follows SQL string-literal quoting. The condition matches
		// _category against the name alone, or against either the name or the code when a code was
		// supplied.
		String conStr = "_category ='" + safeName + "'";
		if (cateCode != null) {
			conStr = "_category ='" + safeName + "' OR _category ='" + safeCode + "'";
		}
		// The fetch result replaces dataList, which the item listener below indexes by position,
		// so rows and clicks refer to the same fetch.
		dataList = DButil.getInstance(this).fetchAccountEntiyInTimeByTypeAndCondition(start_time, end_time, type,
				conStr);
		adapter = new AccountStatisDetailListAdapter(this, dataList);
		ls.setAdapter(adapter);

		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AccountInfo info = dataList.get(position);
				Intent mIntent = new Intent(AccountStatisDetailActivity.this, AddAccountActivity.class);
				Bundle mBundle = new Bundle();
				// The whole record is passed as a Serializable under the key "info".
				mBundle.putSerializable("info", info);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, MainActivity.REQUEST_ACCOUNT);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			load();
		}
	}

	List<AccountInfo> dataList;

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
}
