/*
 * Shows an account ledger with two views: the current month grouped by day, and a chosen year
 * grouped by month. The constructor binds the views and hides the create and back buttons outside
 * SELF mode, then loads the current month. Each load fetches entries for a time range from DButil
 * and buckets them into one-day windows, walking backward from the range's end. Screens opened
 * with REQUEST_ACCOUNT mark the module for reload in checkNeedUpdateByRequestCode, and
 * updateByState then calls refresh, which reloads whichever view is visible.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AccountCategAdapter;
import com.adapter.AllExpandableListAdapter;
import com.adapter.CurExpandableListAdapter;
import com.ai.android.picker.NumberPicker;
import com.lorvivan.AccountDayEntiy;
import com.lorvivan.AccountDayGroupEntiy;
import com.lorvivan.AccountInfo;
import com.lorvivan.AccountMonthGroupEntiy;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.TextUnit;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ModuleAccount extends MyModule implements View.OnClickListener {

	/**
	 * Milliseconds in one day (24·60·60·1000); every day window below is a fixed step of this size
	 * back from a range's end.
	 */
	long DAY_GAP = 86400000;

	Button btn_back;
	Button btn_cur;
	Button btn_all;

	LinearLayout ln_cur_content;
	ExpandableListView ep_list_cur;

	LinearLayout ln_cur_date;
	TextView tv_cur_month;
	TextView tv_cur_year;
	TextView tv_cur_in;
	TextView tv_cur_out;
	TextView tv_cur_balance;

	ProgressBar progressBar;

	TextView tv_pro;

	TextView tv_week_in;
	TextView tv_week_out;

	CurExpandableListAdapter curAdapter;

	Button btn_create_bg;
	Button btn_create;

	LinearLayout ln_all_content;

	LinearLayout ln_pre;
	LinearLayout ln_next;

	TextView tv_all_year;
	TextView tv_all_in;
	TextView tv_all_out;
	TextView tv_all_balance;
	ExpandableListView ep_list_all;

	/**
	 * Year shown in the all view; it is reset to the current year when that tab is entered and
	 * stepped by ln_pre and ln_next with no bounds.
	 */
	int now_year;

	AllExpandableListAdapter allAdapter;

	Dialog add_account_dialog;

	TextView tv_add_type;

	ListView lv1;
	ListView lv2;

	String[] categ1;
	String[] categ2;
	/**
	 * Sub-category lists indexed by the position in categ1; picking row p in lv1 makes categ2 =
	 * parent2[p].
	 */
	String[][] parent2;

	/**
	 * Selected indexes into categ1 and categ2; they are clamped to the list length when the
	 * chooser dialog closes.
	 */
	int categ1_int;
	int categ2_int;

	AccountCategAdapter accountCategAdapter1;
	AccountCategAdapter accountCategAdapter2;

	/**
	 * Start day read from preferences when the picker opens, kept so OK can tell whether the value
	 * changed.
	 */
	int temp_start_day;

	/**
	 * Every view field must be bound before loadCurContent runs at the end, since that method
	 * writes to them.
	 */
	public ModuleAccount(Activity context, MODE mode) {
		my_type = TYPE.ACCOUNT;
		mContext = context;
		my_mode = mode;
		rootView = LayoutInflater.from(mContext).inflate(R.layout.module_account, null);

		btn_back = (Button) rootView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		rootView.findViewById(R.id.btn_statics).setOnClickListener(this);

		btn_cur = (Button) rootView.findViewById(R.id.btn_cur);
		btn_cur.setOnClickListener(this);

		btn_all = (Button) rootView.findViewById(R.id.btn_all);
		btn_all.setOnClickListener(this);

		ln_cur_content = (LinearLayout) rootView.findViewById(R.id.ln_cur_content);
		ep_list_cur = (ExpandableListView) rootView.findViewById(R.id.ep_list_cur);

		ln_cur_date = (LinearLayout) rootView.findViewById(R.id.ln_cur_date);
		tv_cur_month = (TextView) rootView.findViewById(R.id.tv_cur_month);
		tv_cur_year = (TextView) rootView.findViewById(R.id.tv_cur_year);
		tv_cur_in = (TextView) rootView.findViewById(R.id.tv_cur_in);
		tv_cur_out = (TextView) rootView.findViewById(R.id.tv_cur_out);
		tv_cur_balance = (TextView) rootView.findViewById(R.id.tv_cur_balance);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		tv_pro = (TextView) rootView.findViewById(R.id.tv_pro);

		tv_week_in = (TextView) rootView.findViewById(R.id.tv_week_in);
		tv_week_out = (TextView) rootView.findViewById(R.id.tv_week_out);

		btn_create_bg = (Button) rootView.findViewById(R.id.btn_create_bg);
		btn_create = (Button) rootView.findViewById(R.id.btn_create);
		btn_create_bg.setOnClickListener(this);
		btn_create.setOnClickListener(this);

		ln_all_content = (LinearLayout) rootView.findViewById(R.id.ln_all_content);

		ln_pre = (LinearLayout) rootView.findViewById(R.id.ln_pre);
		ln_next = (LinearLayout) rootView.findViewById(R.id.ln_next);
		ln_pre.setOnClickListener(this);
		ln_next.setOnClickListener(this);

		tv_all_year = (TextView) rootView.findViewById(R.id.tv_all_year);
		tv_all_in = (TextView) rootView.findViewById(R.id.tv_all_in);
		tv_all_out = (TextView) rootView.findViewById(R.id.tv_all_out);
		tv_all_balance = (TextView) rootView.findViewById(R.id.tv_all_balance);
		ep_list_all = (ExpandableListView) rootView.findViewById(R.id.ep_list_all);

		if (my_mode != MODE.SELF) {
			btn_create_bg.setVisibility(View.GONE);
			btn_create.setVisibility(View.GONE);
			btn_back.setVisibility(View.GONE);
		}
		loadCurContent();

	}

	@Override
	void handleUpdateCallBack() {

	}

	/**
	 * loadCurContent and loadAllContent each show their own panel and hide the other, so exactly
	 * one panel is visible and its state picks the view to reload.
	 */
	void refresh() {
		if (ln_cur_content.getVisibility() == View.VISIBLE) {
			loadCurContent();
		} else {
			loadAllContent();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_create_bg:
			createStuff();
			break;
		case R.id.btn_create:
			createStuff();
			break;

		case R.id.btn_back:
			mContext.finish();
			break;
		case R.id.btn_all:
			// The tab buttons act only when their panel is hidden, so tapping the active tab does
			// not reload it.
			if (ln_all_content.getVisibility() != View.VISIBLE) {
				btn_cur.setBackgroundResource(ThemeManager.TAG_L_NOR);
				btn_all.setBackgroundResource(ThemeManager.TAG_R_PRE);
				
				Calendar car = Calendar.getInstance();
				Date date = new Date(System.currentTimeMillis());
				car.setTime(date);
				now_year = car.get(Calendar.YEAR);
				loadAllContent();
			}

			break;
		case R.id.btn_cur:

			if (ln_cur_content.getVisibility() != View.VISIBLE) {
				btn_cur.setBackgroundResource(ThemeManager.TAG_L_PRE);
				btn_all.setBackgroundResource(ThemeManager.TAG_R_NOR);
				loadCurContent();
			}
			break;
		case R.id.btn_statics:
			Intent intent=new Intent(mContext,AccountStaticActivity.class);
			mContext.startActivityForResult(intent, MainActivity.REQUEST_ACCOUNT);
			break;
		// Stepping the year reloads the all view for the new year; an empty year still shows zero
		// totals and an empty list.
		case R.id.ln_pre:
			now_year--;
			loadAllContent();
			break;
		case R.id.ln_next:
			now_year++;
			loadAllContent();
			break;

		}

	}

	/**
	 * Builds the current-month view: month range, one fetch, month totals, balance and progress,
	 * then one group per day that has entries.
	 */
	void loadCurContent() {
		ln_cur_content.setVisibility(View.VISIBLE);
		ln_all_content.setVisibility(View.GONE);

		ArrayList<AccountDayGroupEntiy> group = new ArrayList<AccountDayGroupEntiy>();
		ArrayList<ArrayList<AccountInfo>> childs = new ArrayList<ArrayList<AccountInfo>>();

		Calendar car = Calendar.getInstance();
		Date date = new Date(System.currentTimeMillis());
		car.setTime(date);
		int year = car.get(Calendar.YEAR);
		int month = car.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so it is shown plus one while the raw value goes to
		// TextUnit.
		tv_cur_month.setText(String.valueOf(month + 1));
		tv_cur_year.setText("." + String.valueOf(year));

		long[] tt = TextUnit.getMonthStartEnd(year, month);
		long m_start = tt[0];
		long m_end = tt[1];
		List<AccountInfo> allEntiys = DButil.getInstance(mContext).fetchAccountEntiyInTime(m_start, m_end);
		int totalDays = TextUnit.getTotalDaysOfMonth(year, month);

		float t_in = 0;
		float t_out = 0;

		for (AccountInfo a : allEntiys) {
			// Type 1 counts as spending; every other type counts as income.
			if (a.getType() == 1) {
				// out
				t_out += a.getNum();
			} else {
				t_in += a.getNum();
			}
		}

		tv_cur_in.setText(NumberFormat.getCurrencyInstance().format(t_in));
		tv_cur_out.setText(NumberFormat.getCurrencyInstance().format(t_out));

		// The balance is formatted as an absolute value with the sign put in front; for in 100 and
		// out 150 the text is "-" plus the format of 50, and a non-negative balance gets a leading
		// space.
		String pre_str=" ";
		if((t_in-t_out)<0){
			pre_str="-";
		}
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMaximumFractionDigits(2);
		tv_cur_balance.setText(pre_str+nf.format(Math.abs(t_in - t_out)));

		// The percentage is the share of income left after spending: in 200, out 50 gives
		// (150/200)·100 = 75, and overspending gives a negative value. With no income the label
		// reads 0% and the bar gets the default 5.
		int pro = 5;
		if (t_in > 0) {
			
			pro = (int) (((t_in - t_out) / t_in) * 100);
			tv_pro.setText("" + pro + "%");
		} else {
			tv_pro.setText("0%");
		}

		progressBar.setProgress(pro);


		for (int i = 0; i < totalDays; i++) {
			// Day i covers (m_end - (i+1)·DAY_GAP, m_end - i·DAY_GAP]: the start is the last
			// millisecond of the day before, so it is left out. i = 0 is the last day of the month,
			// so groups come out newest day first.
			long e = m_end - i * DAY_GAP;
			long s = e - DAY_GAP;

			ArrayList<AccountInfo> ens = new ArrayList<AccountInfo>();
			float in_f = 0;
			float out_f = 0;

			for (AccountInfo a : allEntiys) {

				// Entries are not removed here; with the start left out, an entry whose time lies
				// exactly on a window edge matches one day only.
				if (a.getDate() > s && a.getDate() <= e) {
					ens.add(a);

					if (a.getType() == 1) {
						out_f += a.getNum();
					} else {
						in_f += a.getNum();
					}

				}
			}

			// Days with no entries make no group; a group's date comes from its first entry.
			if (ens.size() > 0) {
				AccountDayGroupEntiy a = new AccountDayGroupEntiy();
				a.setDate(ens.get(0).getDate());
				a.setIn(in_f);
				a.setOut(out_f);
				group.add(a);
				childs.add(ens);
			}
		}

		// group and childs are parallel lists, so group i's rows are childs i.
		curAdapter = new CurExpandableListAdapter(mContext, group, childs,new ItemPicClickListener());
		ep_list_cur.setAdapter(curAdapter);
		for (int i = 0; i < group.size(); i++) {
			ep_list_cur.expandGroup(i);
		}
		// Consuming the group click keeps the groups expanded above from being collapsed by a tap.
		ep_list_cur.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		ep_list_cur.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition,
					int childPosition, long arg4) {

				// The tapped entry is passed as "info" to AddAccountActivity under
				// REQUEST_ACCOUNT, so returning from it marks this module for reload.
				AccountInfo info = (AccountInfo) curAdapter.getChild(groupPosition, childPosition);
				Intent mIntent = new Intent(mContext, AddAccountActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("info", info);
				mIntent.putExtras(mBundle);
				mContext.startActivityForResult(mIntent, MainActivity.REQUEST_ACCOUNT);
				return true;
			}
		});

	}

	/**
	 * Builds the year view from one fetch of the whole year, walking months 11 down to 0 and each
	 * month's days backward, and removing matched entries so later windows scan fewer.
	 */
	void loadAllContent() {
		ln_cur_content.setVisibility(View.GONE);
		ln_all_content.setVisibility(View.VISIBLE);

		float all_in = 0;
		float all_out = 0;

		tv_all_year.setText("" + now_year);

		long[] years_l = TextUnit.getYearStartEnd(now_year);
		long year_s = years_l[0];
		long year_e = years_l[1];

		List<AccountInfo> allInfos = DButil.getInstance(mContext).fetchAccountEntiyInTime(year_s, year_e);

		ArrayList<AccountMonthGroupEntiy> groups = new ArrayList<AccountMonthGroupEntiy>();
		ArrayList<ArrayList<AccountDayEntiy>> childs = new ArrayList<ArrayList<AccountDayEntiy>>();


		for (int i = 11; i > -1; i--) {
			// Once every fetched entry has been placed, the remaining earlier months are skipped.
			if (allInfos.size() == 0) {
				break;
			}
			long[] l = TextUnit.getMonthStartEnd(now_year, i);
			long s = l[0];
			long e = l[1];

			float g_in = 0;
			float g_out = 0;

			int total_days = TextUnit.getTotalDaysOfMonth(now_year, i);
			ArrayList<AccountDayEntiy> all_days = new ArrayList<AccountDayEntiy>();


			// Matches are collected here and removed after the scan, because removing from
			// allInfos inside its own for-each loop would throw ConcurrentModificationException.
			List<AccountInfo> removeList=new ArrayList<AccountInfo>();
			for (int d = 0; d < total_days; d++) {
				long d_e = e - d * DAY_GAP;
				long d_s = d_e - DAY_GAP;

				List<AccountInfo> d_infos = new ArrayList<AccountInfo>();
				for (AccountInfo info : allInfos) {
					if (info.getDate() > d_s && info.getDate() <= d_e) {
						d_infos.add(info);
						removeList.add(info);

						if (info.getType() == 1) {
							g_out += info.getNum();
							all_out += info.getNum();
						} else {
							g_in += info.getNum();
							all_in += info.getNum();
						}

					}
				}
				// entries already counted for this day are not counted again
				allInfos.removeAll(removeList);
				removeList.clear();
				if (d_infos.size() > 0) {
					AccountDayEntiy mAccountDayEntiy = new AccountDayEntiy();
					mAccountDayEntiy.setS_date(d_s);
					mAccountDayEntiy.setE_date(d_e);
					mAccountDayEntiy.info = d_infos;
					all_days.add(mAccountDayEntiy);
				}

			}

			// Months with no entries get no group; a group keeps its month range so a click can
			// open the detail screen for that range.
			if (all_days.size() > 0) {
				childs.add(all_days);
				AccountMonthGroupEntiy gp = new AccountMonthGroupEntiy();
				gp.setS_date(s);
				gp.setE_data(e);
				gp.setIn(g_in);
				gp.setOut(g_out);
				gp.setBalance(g_in - g_out);
				groups.add(gp);
			}

		}
		// Same sign handling as the month view, but a non-negative balance gets no prefix.
		float target_balance = all_in - all_out;
		String pre = "";
		if (target_balance < 0) {
			target_balance = -target_balance;
			pre = "-";
		}

		tv_all_in.setText(NumberFormat.getCurrencyInstance().format(all_in));
		tv_all_out.setText(NumberFormat.getCurrencyInstance().format(all_out));
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMaximumFractionDigits(2);
		tv_all_balance.setText(pre + nf.format(target_balance));

		allAdapter = new AllExpandableListAdapter(mContext, groups);
		ep_list_all.setAdapter(allAdapter);
		// A group click opens AccountDetailAcvtivity for that month's start and end, and returning
		// true stops the group from expanding.
		ep_list_all.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				AccountMonthGroupEntiy monthInfo = (AccountMonthGroupEntiy) allAdapter.getGroup(groupPosition);
				Intent intent = new Intent(mContext, AccountDetailAcvtivity.class);
				intent.putExtra(AccountDetailAcvtivity.KEY_START_DATE, monthInfo.getS_date());
				intent.putExtra(AccountDetailAcvtivity.KEY_END_DATE, monthInfo.getE_data());
				mContext.startActivityForResult(intent, MainActivity.REQUEST_ACCOUNT);
				return true;
			}
		});

	}

	void showAccountDialog(AccountInfo aEntiy) {
	}

	int add_type;

	/**
	 * one and two are the rows first highlighted in each list. The listeners use categ1, categ2,
	 * parent2 and tv_add_type, so these must be set before the call.
	 */
	void showChooseCategDialog(int one, int two) {
		final Dialog choose_dialog = new Dialog(mContext, R.style.theme_myDialog);
		choose_dialog.setContentView(R.layout.dialog_choose_account_categ);

		choose_dialog.setCanceledOnTouchOutside(true);
		choose_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// An index past the end is moved to the last row; a categ2 of length 3 with
				// categ2_int 5 gives 2.
				if (categ1_int >= categ1.length) {
					categ1_int = categ1.length - 1;
				}
				if (categ2_int >= categ2.length) {
					categ2_int = categ2.length - 1;
				}

				// The label is written on dismiss, so both OK and a tap outside apply the current
				// choice.
				tv_add_type.setText(categ1[categ1_int] + ">" + categ2[categ2_int]);
			}
		});

		lv1 = (ListView) choose_dialog.findViewById(R.id.lv_1);
		accountCategAdapter1 = new AccountCategAdapter(mContext, categ1);
		accountCategAdapter1.setSelected(one);
		lv1.setAdapter(accountCategAdapter1);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				accountCategAdapter1.setSelected(position);
				accountCategAdapter1.notifyDataSetChanged();
				categ1_int = position;
				// the new list shows its first row picked
				categ2_int = 0;

				// A new parent swaps in its sub-list with a fresh adapter whose first row is
				// highlighted.
				categ2 = parent2[position];
				accountCategAdapter2 = new AccountCategAdapter(mContext, categ2);
				accountCategAdapter2.setSelected(0);
				lv2.setAdapter(accountCategAdapter2);
			}
		});

		// lv2 is bound after lv1's listener is set, which is fine because that listener only runs
		// on a tap once the dialog is showing.
		lv2 = (ListView) choose_dialog.findViewById(R.id.lv_2);
		accountCategAdapter2 = new AccountCategAdapter(mContext, categ2);
		accountCategAdapter2.setSelected(two);
		lv2.setAdapter(accountCategAdapter2);
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				accountCategAdapter2.setSelected(position);
				accountCategAdapter2.notifyDataSetChanged();
				categ2_int = position;
			}
		});

		choose_dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				choose_dialog.dismiss();
			}
		});
		choose_dialog.show();

	}

	/**
	 * The picker allows days 1 to 31 and starts at the saved "_account_start_day" from "sf_diary",
	 * defaulting to 1.
	 */
	void showSetStartDayDialog() {
		final Dialog pickDialog = new Dialog(mContext, R.style.theme_myDialog);
		pickDialog.setCanceledOnTouchOutside(true);
		pickDialog.setContentView(R.layout.dialog_calendar_event_date_picker);
		pickDialog.show();

		final NumberPicker numberPicker = (NumberPicker) pickDialog.findViewById(R.id.numberpicker);
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(31);
		temp_start_day = mContext.getSharedPreferences("sf_diary", Context.MODE_PRIVATE).getInt("_account_start_day", 1);
		numberPicker.setValue(temp_start_day);

		pickDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDialog.dismiss();
				// only save and reload when the start day actually changed
				if (temp_start_day != numberPicker.getValue()) {
					SharedPreferences sf = mContext.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sf.edit();
					editor.putInt("_account_start_day", numberPicker.getValue());
					// commit writes synchronously, so the value is stored before the month view
					// reloads.
					editor.commit();
					loadCurContent();
				}
			}
		});
	}

	/**
	 * Opens the photo preview for an entry. The view's tag holds file names joined by "@#@"; empty
	 * pieces and names with no file under FOLDER_ACCOUNT_PIC_PATH are dropped, and the preview
	 * starts at the first photo.
	 */
	class ItemPicClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// For the tag "a.jpg@#@@#@b.jpg" the split gives "a.jpg", "" and "b.jpg", and the
			// empty piece is skipped below.
			String[] photos = ((String) v.getTag()).split("@#@");
			ArrayList<PhotoModel> targetPhotos = new ArrayList<PhotoModel>();

			for (int i = 0; i < photos.length; i++) {
				if (photos[i] != null && !photos[i].equals("")) {
					String pName = photos[i];
					File f = new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH + "/" + pName);
					if (f.exists()) {
						targetPhotos.add(new PhotoModel(f.getPath()));
					}
				}
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("photos", targetPhotos);
			bundle.putInt("position", 0);
			Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mContext.startActivity(intent);

		}

	}

	@Override
	public void createStuff() {

		// A result of 1 opens the add screen under REQUEST_ACCOUNT, 2 shows a long toast about an
		// expired membership, and any other value does nothing here.
		int v = CommonHelper.validateVIPForFeature(mContext);
		if (v == 1) {
			
			Intent mIntent = new Intent(mContext, AddAccountActivity.class);
			mContext.startActivityForResult(mIntent, MainActivity.REQUEST_ACCOUNT);
			
		} else if (v == 2) {
			Toast.makeText(mContext, "会员已到期,可在个人中心续费激活记账功能~", Toast.LENGTH_LONG).show();
	
		}
	}

	@Override
	public void checkNeedUpdateByRequestCode(int requestCode) {
		// MainActivity.REQUEST_ACCOUNT is the request code of every screen launched from this
		// module. Any result carrying it marks the module for reload.
		if(requestCode==MainActivity.REQUEST_ACCOUNT){
			mState=UPDATE_STATE.UPDATE;
		}
	}

	@Override
	public void updateByState() {
		// Only the UPDATE state triggers a reload; the state is reset to NONE in every case, so
		// later calls do nothing until another result marks the module again.
		switch(mState){
		case UPDATE:
			refresh();
			break;
		default:
			break;
		}
		mState = UPDATE_STATE.NONE;
	}


}
