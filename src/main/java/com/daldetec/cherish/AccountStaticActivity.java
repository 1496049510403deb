/*
 * Shows expense or income totals per category for a chosen time range, as a list sorted by amount
 * with a matching percentage pie chart. onCreate wires the views, sets the range to the current
 * month and calls load. load is called again after each change: the type toggle, a previous/next
 * step, the dialog's OK, or a child screen returning RESULT_OK. Each call rebuilds everything from
 * the database. The active range lives in time_type, cur_year, cur_month, time_start and time_end;
 * the time dialog edits temp_* copies of them and writes them back only on OK. Tapping a category
 * opens AccountStatisDetailActivity with the same range, type and category.
 */
package com.daldetec.cherish;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AccountStaticAdapter;
import com.lorvivan.AccountInfo;
import com.lorvivan.StatiInfo;
import com.sql.DButil;
import com.tool.TextUnit;
import com.ui.im.dacer.androidcharts.PieHelper;
import com.ui.im.dacer.androidcharts.PieView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AccountStaticActivity extends MyParentActivity implements View.OnClickListener {

	Button btn_outcome, btn_income;
	/**
	 * a_type is passed straight to the database query; 1 is expense and 2 is income, switched by
	 * the two toggle buttons in onClick.
	 */
	int a_type = 1;// 默认支出
	/**
	 * pre and next step by month when this is 1 and by year when it is 2; when it is 3 they do
	 * nothing.
	 */
	int time_type = 1; // 1：月份，2：年份，3自定义

	TextView tv_time_start, tv_time_end, tv_total, tv_tip;
	PieView pieView;
	ListView ls;
	AccountStaticAdapter accountStaticAdapter;
	ArrayList<StatiInfo> statiArray;
	/**
	 * Sum of all fetched amounts for the current range and type, used as the 100% base for the
	 * list shares and pie slices.
	 */
	double totalNum;

	/**
	 * cur_month is 0-based like Calendar.MONTH; every place that shows it to the user adds 1.
	 */
	int cur_year, cur_month;
	long time_start, time_end;
	/**
	 * These temp fields are scratch copies edited inside the time dialog, so closing it without OK
	 * leaves the active range untouched.
	 */
	int temp_year, temp_month;
	int temp_time_type;
	long temp_start_t, temp_end_t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to run before super.onCreate and setContentView so the inflated views pick
		// up the chosen theme.
		this.setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_statis);
		MyActivityManager.getInstance().pushOneActivity(this);

		btn_outcome = (Button) findViewById(R.id.btn_outcome);
		btn_outcome.setOnClickListener(this);
		btn_income = (Button) findViewById(R.id.btn_income);
		btn_income.setOnClickListener(this);

		tv_time_start = (TextView) findViewById(R.id.tv_time_start);
		tv_time_start.setOnClickListener(this);
		tv_time_end = (TextView) findViewById(R.id.tv_time_end);
		tv_time_end.setOnClickListener(this);

		pieView = (PieView) findViewById(R.id.pieChart);

		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_total = (TextView) findViewById(R.id.tv_total);
		ls = (ListView) findViewById(R.id.ls);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_time).setOnClickListener(this);
		findViewById(R.id.btn_pre).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);

		// time
		Calendar car = Calendar.getInstance();
		Date date = new Date(System.currentTimeMillis());
		car.setTime(date);
		cur_year = car.get(Calendar.YEAR);
		cur_month = car.get(Calendar.MONTH);
		// The first array element becomes the range start and the second the range end; both go
		// directly to the database query in load.
		long[] tt = TextUnit.getMonthStartEnd(cur_year, cur_month);
		time_start = tt[0];
		time_end = tt[1];

		// statiArray must exist before load runs, because load begins by clearing it.
		statiArray = new ArrayList<>();
		load();
	}

	// 用于根据条件加载数据
	void load() {
		// Clearing first keeps categories from a previous range or type from lingering in the
		// rebuilt list.
		statiArray.clear();
		tv_time_start.setText(TextUnit.getTimeStrYYMMDDTwo(time_start));
		tv_time_end.setText(TextUnit.getTimeStrYYMMDDTwo(time_end));

		List<AccountInfo> infosArray = DButil.getInstance(this).fetchAccountEntiyInTimeByType(time_start, time_end,
				a_type);

		double total = 0;
		// 按分类汇总
		for (AccountInfo info : infosArray) {
			// Records whose category string matches an existing bucket are merged into it: the
			// record is appended to its children and its amount added. Otherwise a new bucket is
			// created. Example: amounts 10 and 5 under one name give a single entry of 15 with two
			// children.
			boolean isFind = false;
			// Called on each record before its category name and code are read below.
			info.lazyLoadDisplayData();
			for (StatiInfo statiInfo : statiArray) {
				if (info.getCateStr().equals(statiInfo.getName())) {
					isFind = true;
					statiInfo.getChilds().add(info);
					statiInfo.setNums(statiInfo.getNums() + info.getNum());
					total += info.getNum();
				}
			}
			if (!isFind) {
				StatiInfo sta = new StatiInfo();
				sta.setChilds(new ArrayList<>());
				sta.setName(info.getCateStr());
				sta.setCateCode(info.getCateCodeStr());
				sta.getChilds().add(info);
				sta.setNums(info.getNum());
				total += info.getNum();
				statiArray.add(sta);
			}
		}
		// Each record adds its amount to total exactly once, in either the merge branch or the
		// new-bucket branch.
		totalNum = total;

		// 排序
		Collections.sort(statiArray, new Comparator<StatiInfo>() {
			@Override
			public int compare(StatiInfo s1, StatiInfo s2) {
				return new Double(s2.getNums()).compareTo(new Double(s1.getNums()));
			}
		});

		// 文字
		tv_total.setText(TextUnit.makeMoney((float) totalNum));
		// The adapter receives totalNum so each row can show its share; a fresh adapter and item
		// listener replace the previous ones on every load.
		accountStaticAdapter = new AccountStaticAdapter(this, statiArray, totalNum);
		ls.setAdapter(accountStaticAdapter);

		// 监听
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes statiArray directly, which matches the rows because the adapter
				// was built from the same sorted list.
				StatiInfo info = statiArray.get(position);
				Intent intent = new Intent(AccountStaticActivity.this, AccountStatisDetailActivity.class);
				intent.putExtra(AccountStatisDetailActivity.KEY_START_TIME, time_start);
				intent.putExtra(AccountStatisDetailActivity.KEY_END_TIME, time_end);
				intent.putExtra(AccountStatisDetailActivity.KEY_TYPE, a_type);
				intent.putExtra(AccountStatisDetailActivity.KEY_CATE_NAME, info.getName());
				intent.putExtra(AccountStatisDetailActivity.KEY_CATE_CODE, info.getCateCode());
				// The detail screen reports edits with RESULT_OK, which onActivityResult turns
				// into a reload.
				startActivityForResult(intent, MainActivity.REQUEST_ACCOUNT);
			}
		});

		// 饼图

		int[] colors = { getResources().getColor(ThemeManager.STATIS_COLORS[0]),
				getResources().getColor(ThemeManager.STATIS_COLORS[1]),
				getResources().getColor(ThemeManager.STATIS_COLORS[2]),
				getResources().getColor(ThemeManager.STATIS_COLORS[3]),
				getResources().getColor(ThemeManager.STATIS_COLORS[4]),
				getResources().getColor(ThemeManager.STATIS_COLORS[5]),
				getResources().getColor(ThemeManager.STATIS_COLORS[6]),
				getResources().getColor(ThemeManager.STATIS_COLORS[7]),
				getResources().getColor(ThemeManager.STATIS_COLORS[8]),
				getResources().getColor(ThemeManager.STATIS_COLORS[9]),
				getResources().getColor(ThemeManager.STATIS_COLORS[10]) };
		// One slice per category in list order; the first ten get their own colors and every
		// category after the tenth shares color index 10.
		ArrayList<PieHelper> pieHelperArrayList = new ArrayList<PieHelper>();
		for (int i = 0; i < statiArray.size(); i++) {
			StatiInfo s_info = statiArray.get(i);

			float p = 0;

			// A zero or negative total or amount gives a 0% slice and avoids dividing by zero.
			// Otherwise p is a percentage; for example, 30 out of a total of 120 gives 25.0.
			if (s_info.getNums() <= 0 || totalNum <= 0) {
				p = 0;
			} else {
				p = (float) (s_info.getNums() / totalNum * 100);
			}
			if (i < 10) {
				pieHelperArrayList.add(new PieHelper(p, colors[i]));
			} else {
				pieHelperArrayList.add(new PieHelper(p, colors[10]));
			}
		}
		pieView.setDate(pieHelperArrayList);
		// The tip view is shown only when the range has no categories at all.
		if (pieHelperArrayList.size() > 0) {
			tv_tip.setVisibility(View.GONE);
		} else {
			tv_tip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, whatever the request code, reloads this screen and passes RESULT_OK up so
		// the caller can refresh as well.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			load();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_outcome:
			// The reload happens only when the type actually changes; the backgrounds mark which
			// half of the toggle is selected.
			if (a_type != 1) {
				btn_outcome.setBackgroundResource(ThemeManager.TAG_L_PRE);
				btn_income.setBackgroundResource(ThemeManager.TAG_R_NOR);
				a_type = 1;
				load();
			}
			break;
		case R.id.btn_income:
			if (a_type != 2) {
				btn_outcome.setBackgroundResource(ThemeManager.TAG_L_NOR);
				btn_income.setBackgroundResource(ThemeManager.TAG_R_PRE);
				a_type = 2;
				load();
			}
			break;
		case R.id.btn_time:
			showTimeDialog();
			break;
		case R.id.btn_pre:
			pre();
			break;
		case R.id.tv_time_start:
			showTimeDialog();
			break;
		case R.id.tv_time_end:
			showTimeDialog();
			break;
		case R.id.btn_next:
			next();
			break;
		default:
			break;
		}
	}

	void showTimeDialog() {
		// Copies the active state into the temp fields; every control in the dialog reads and
		// writes only these copies.
		temp_time_type = time_type;
		temp_year = cur_year;
		temp_month = cur_month;
		temp_start_t = time_start;
		temp_end_t = time_end;

		final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
		dialog.setContentView(R.layout.dialog_account_statis_time);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final TextView tv_time = (TextView) dialog.findViewById(R.id.tv_time);
		final TextView tv_t_start = (TextView) dialog.findViewById(R.id.tv_t_start);
		final TextView tv_t_end = (TextView) dialog.findViewById(R.id.tv_t_end);
		// Month mode shows year-month with a 1-based month, year mode shows only the year, and
		// custom mode swaps the default row for the from/to row.
		if (temp_time_type == 1) {
			dialog.findViewById(R.id.ln_custome).setVisibility(View.GONE);
			tv_time.setText(temp_year + "-" + (temp_month + 1));
		} else if (temp_time_type == 2) {
			dialog.findViewById(R.id.ln_custome).setVisibility(View.GONE);
			tv_time.setText(temp_year + "");
		} else {
			dialog.findViewById(R.id.ln_default).setVisibility(View.GONE);
			dialog.findViewById(R.id.ln_custome).setVisibility(View.VISIBLE);
			tv_t_start.setText("从 " + TextUnit.getTimeStrYYMMDDTwo(temp_start_t));
			tv_t_end.setText("到 " + TextUnit.getTimeStrYYMMDDTwo(temp_end_t));
		}

		tv_t_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(temp_start_t);
				CommonHelper.showDatePicker(AccountStaticActivity.this, cal, new MyCallBack.MyCallBackLong() {
					@Override
					public void callBacklong(long time) {
						// Subtracts 12 hours (43,200,000 ms) from the picker's time; if the picker
						// reports noon of the chosen day, the start lands on that day's midnight.
						temp_start_t = time - 12 * 60 * 60 * 1000;
						tv_t_start.setText("从 " + TextUnit.getTimeStrYYMMDDTwo(temp_start_t));
					}
				});
			}
		});
		tv_t_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(temp_end_t);
				CommonHelper.showDatePicker(AccountStaticActivity.this, cal, new MyCallBack.MyCallBackLong() {
					@Override
					public void callBacklong(long time) {
						// Adds 12 hours minus 1 ms; from noon this gives the last millisecond of
						// the same day, so the chosen end day is fully included.
						temp_end_t = time + 12 * 60 * 60 * 1000 - 1;
						tv_t_end.setText("到 " + TextUnit.getTimeStrYYMMDDTwo(temp_end_t));
					}
				});
			}
		});

		dialog.findViewById(R.id.btn_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to month mode recomputes the range from temp_year and temp_month,
				// which may still hold values from earlier steps in the dialog.
				if (temp_time_type != 1) {
					dialog.findViewById(R.id.ln_custome).setVisibility(View.GONE);
					dialog.findViewById(R.id.ln_default).setVisibility(View.VISIBLE);
					tv_time.setText(temp_year + "-" + (temp_month + 1));

					long[] tt = TextUnit.getMonthStartEnd(temp_year, temp_month);
					temp_start_t = tt[0];
					temp_end_t = tt[1];
					temp_time_type = 1;
				}
			}
		});

		dialog.findViewById(R.id.btn_year).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to year mode covers the whole of temp_year, keeping temp_month for a
				// later switch back to month mode.
				if (temp_time_type != 2) {
					dialog.findViewById(R.id.ln_custome).setVisibility(View.GONE);
					dialog.findViewById(R.id.ln_default).setVisibility(View.VISIBLE);
					tv_time.setText(temp_year + "");

					long[] tt = TextUnit.getYearStartEnd(temp_year);
					temp_start_t = tt[0];
					temp_end_t = tt[1];
					temp_time_type = 2;
				}
			}
		});

		dialog.findViewById(R.id.btn_custome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering custom mode takes the current temp range as the starting from/to
				// values; nothing is recomputed.
				if (temp_time_type != 3) {
					dialog.findViewById(R.id.ln_default).setVisibility(View.GONE);
					dialog.findViewById(R.id.ln_custome).setVisibility(View.VISIBLE);
					tv_t_start.setText("从 " + TextUnit.getTimeStrYYMMDDTwo(temp_start_t));
					tv_t_end.setText("到 " + TextUnit.getTimeStrYYMMDDTwo(temp_end_t));
					temp_time_type = 3;
				}
			}
		});

		dialog.findViewById(R.id.btn_pre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Month steps wrap the 0-based month, so month 0 of year Y steps back to month 11
				// of year Y-1. Any type other than 1 steps by a whole year.
				if (temp_time_type == 1) {
					temp_month--;
					if (temp_month < 0) {
						temp_month = 11;
						temp_year--;
					}
					long[] tt = TextUnit.getMonthStartEnd(temp_year, temp_month);
					temp_start_t = tt[0];
					temp_end_t = tt[1];
					tv_time.setText(temp_year + "-" + (temp_month + 1));
				} else {
					temp_year--;
					long[] tt = TextUnit.getYearStartEnd(temp_year);
					temp_start_t = tt[0];
					temp_end_t = tt[1];
					tv_time.setText(temp_year + "");
				}
			}
		});
		dialog.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (temp_time_type == 1) {
					temp_month++;
					// Month 11 of year Y steps forward to month 0 of year Y+1.
					if (temp_month >= 12) {
						temp_month = 0;
						temp_year++;
					}
					long[] tt = TextUnit.getMonthStartEnd(temp_year, temp_month);
					temp_start_t = tt[0];
					temp_end_t = tt[1];
					tv_time.setText(temp_year + "-" + (temp_month + 1));
				} else {
					temp_year++;
					long[] tt = TextUnit.getYearStartEnd(temp_year);
					temp_start_t = tt[0];
					temp_end_t = tt[1];
					tv_time.setText(temp_year + "");
				}
			}
		});

		// Commits all temp fields together and reloads; edits made in the dialog take effect only
		// through this button.
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				time_type = temp_time_type;
				cur_year = temp_year;
				cur_month = temp_month;
				time_start = temp_start_t;
				time_end = temp_end_t;

				load();
			}
		});
	}

	void pre() {
		// A custom range has no fixed step, so previous is ignored when time_type is 3.
		if (time_type != 3) {
			long[] tt;
			if (time_type == 1) {
				cur_month--;
				if (cur_month < 0) {
					cur_month = 11;
					cur_year--;
				}
				tt = TextUnit.getMonthStartEnd(cur_year, cur_month);
			} else {
				cur_year--;
				tt = TextUnit.getYearStartEnd(cur_year);
			}
			time_start = tt[0];
			time_end = tt[1];
			load();
		}
	}

	void next() {
		// Mirrors pre: the month wraps from 11 to 0 with the year incremented, year mode adds one
		// year, and custom mode is ignored.
		if (time_type != 3) {
			long[] tt;
			if (time_type == 1) {
				cur_month++;
				if (cur_month >= 12) {
					cur_month = 0;
					cur_year++;
				}
				tt = TextUnit.getMonthStartEnd(cur_year, cur_month);
			} else {
				cur_year++;
				tt = TextUnit.getYearStartEnd(cur_year);
			}
			time_start = tt[0];
			time_end = tt[1];
			load();
		}
	}

}
