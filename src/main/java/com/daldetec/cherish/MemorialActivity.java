/*
 * Shows the user's memorial days in a list, loaded from the database through DButil, and lets the
 * user add, view, edit and delete them in dialogs. The list is rebuilt by load() at startup and
 * again after every save or delete. The add/edit dialog keeps the chosen date and reminder type as
 * view tags, and its save button reads them back. Saving inserts or updates the row and, on edit,
 * cancels the old alarm. If the reminder type is non-negative and the VIP check returns 1, it then
 * sets a one-shot AlarmManager alarm whose request code comes from the row id.
 */
package com.daldetec.cherish;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MemorialDayAdapter;
import com.lorvivan.MemorialDayInfo;
import com.daldetec.cherish.MyCallBack.MyCallBackLong;
import com.sql.DButil;
import com.sql.MyDatabaseUtil;
import com.tool.TextUnit;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 爱的纪念日
 */
public class MemorialActivity extends MyParentActivity implements OnClickListener {

	Button btn_back;
	Button btn_add;
	ListView lv;
	/**
	 * Replaced with a new list on every load(); the adapter is built over it.
	 */
	ArrayList<MemorialDayInfo> mDays;

	/**
	 * Recreated by each load(); the item click listener reads from this field, so taps always use
	 * the latest adapter.
	 */
	MemorialDayAdapter memorialDayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme must be applied before super.onCreate and setContentView inflate views, or the
		// inflated views would not pick it up.
		setTheme(ThemeManager.getTheme(this));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorial);
		MyActivityManager.getInstance().pushOneActivity(this);
		btn_back = (Button) findViewById(R.id.btn_back);

		btn_back.setOnClickListener(this);

		btn_add = (Button) findViewById(R.id.btn_add);

		btn_add.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);

		// setEmptyView only toggles visibility, so the inflated empty view must also be added to
		// the list's parent to appear at all.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.memorial_empty_view, null);
		((ViewGroup) lv.getParent()).addView(emptyView, 2);
		lv.setEmptyView(emptyView);
		load();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Reads every memorial day row by column name into MemorialDayInfo objects, closes the cursor,
	 * then attaches a fresh adapter and item listener.
	 */
	void load() {
		Cursor cursor = DButil.getInstance(this).fetchMemorialDay();

		mDays = new ArrayList<MemorialDayInfo>();
		while (cursor.moveToNext()) {
			MemorialDayInfo day = new MemorialDayInfo();
			day.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			day.setContent(cursor.getString(cursor.getColumnIndex("_content")));
			day.setDate(cursor.getLong(cursor.getColumnIndex("_date")));
			day.setRenmind_type(cursor.getInt(cursor.getColumnIndex("_remind_type")));

			mDays.add(day);
		}

		cursor.close();

		memorialDayAdapter = new MemorialDayAdapter(this, mDays);
		// With no rows the adapter is set to null; ListView treats a null adapter as empty, so the
		// empty view is shown either way.
		if (mDays.size() == 0) {
			lv.setAdapter(null);
		} else {
			lv.setAdapter(memorialDayAdapter);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				showViewMemorialDayDialog((MemorialDayInfo) memorialDayAdapter.getItem(position));

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add:
			showAddMemorialDayDialog(null);
			break;
		default:
			break;
		}

	}

	/**
	 * A null dayInfo opens the dialog for a new entry; a non-null one prefills it for editing and
	 * makes save update that row.
	 */
	void showAddMemorialDayDialog(final MemorialDayInfo dayInfo) {
		final Dialog add_dialog = new Dialog(this, R.style.theme_myDialog);
		add_dialog.setCanceledOnTouchOutside(true);
		add_dialog.setContentView(R.layout.dialog_add_memorial_day);

		final EditText et = (EditText) add_dialog.findViewById(R.id.et);
		final TextView tv_date = (TextView) add_dialog.findViewById(R.id.tv_date);
		Button btn_add_memorial_day = (Button) add_dialog.findViewById(R.id.btn_add_memorial_day);
		tv_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Calendar cal = Calendar.getInstance();
				// The tag always holds a boxed long, set in both branches below before the dialog
				// is shown, so this cast cannot see null.
				cal.setTimeInMillis((Long) tv_date.getTag());

				CommonHelper.showDatePicker(MemorialActivity.this, cal, new MyCallBackLong() {
					@Override
					public void callBacklong(long time) {
						tv_date.setTag(time);
						tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(time));

					}
				});

			}
		});

		final RadioGroup remindGroup = (RadioGroup) add_dialog.findViewById(R.id.reming_group);
		if (dayInfo != null) {

			long date = dayInfo.getDate();
			int remind_type = dayInfo.getRenmind_type();
			et.setText(dayInfo.getContent());
			tv_date.setTag(date);
			tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(date));
			remindGroup.setTag(remind_type);
			// Remind types -1, 0, 1, 7 and 30 map to the five radio buttons. Any other stored
			// value checks none, but the tag still carries that value.
			switch (remind_type) {
			case -1:
				((RadioButton) remindGroup.findViewById(R.id.remind_none)).setChecked(true);
				break;
			case 0:
				((RadioButton) remindGroup.findViewById(R.id.remind_same)).setChecked(true);
				break;
			case 1:
				((RadioButton) remindGroup.findViewById(R.id.remind_day)).setChecked(true);
				break;
			case 7:
				((RadioButton) remindGroup.findViewById(R.id.remind_week)).setChecked(true);
				break;
			case 30:
				((RadioButton) remindGroup.findViewById(R.id.remind_month)).setChecked(true);
				break;

			default:
				break;
			}
		} else {
			// A new entry defaults to the current time with no reminder (-1).
			tv_date.setTag(System.currentTimeMillis());
			tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(System.currentTimeMillis()));
			remindGroup.setTag(-1);

		}
		// Attached after the preset setChecked calls above, so those calls do not fire it; the tag
		// was already set directly.
		remindGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				switch (id) {
				case R.id.remind_none:
					remindGroup.setTag(-1);
					break;
				case R.id.remind_same:
					remindGroup.setTag(0);
					break;
				case R.id.remind_day:
					remindGroup.setTag(1);
					break;
				case R.id.remind_week:
					remindGroup.setTag(7);
					break;
				case R.id.remind_month:
					remindGroup.setTag(30);
					break;
				default:
					break;
				}
			}
		});

		btn_add_memorial_day.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text keeps the dialog open and only shows a hint toast.
				if (et.getText().toString().length() != 0) {

					String content = et.getText().toString();
					int remind_type = (Integer) remindGroup.getTag();
					long day_time = (Long) tv_date.getTag();

					long id;

					if (dayInfo == null) {
						// The returned row id becomes the alarm's request code offset and its
						// "_id" extra.
						id = DButil.getInstance(MemorialActivity.this).insertMemorialDay(content, day_time, remind_type);

					} else {
						// 包含同时删除原有闹钟 并附加新的闹钟
						id = dayInfo.getId();
						DButil.getInstance(MemorialActivity.this).updateMemorialDay(id, content, day_time, remind_type);

						// PendingIntent matching ignores extras, so this bare intent with the same
						// request code finds the alarm that was set with extras.
						Intent it = new Intent(MemorialActivity.this, AlarmReceiver.class);
						// The request code is MEMROIAL_DAY_BASE_ID plus the row id, e.g. id 5 gives
						// 100000005, so each memorial day has its own alarm slot. The string round
						// trip throws NumberFormatException once the sum passes Integer.MAX_VALUE.
						int r_id = Integer.valueOf(String.valueOf(MyDatabaseUtil.MEMROIAL_DAY_BASE_ID + id));
						// 取消闹钟
						PendingIntent pit = PendingIntent.getBroadcast(MemorialActivity.this, r_id, it, 0);
						AlarmManager amr = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
						amr.cancel(pit);
					}

					// Type -1 schedules nothing. On edit the old alarm was already cancelled
					// above, so switching to no reminder removes it.
					if (remind_type >= 0) {
						long time_gap = 0;
						switch (remind_type) {

						case 0:
							time_gap = 0l;
							break;
						case 1:
							// Each factor list starts with a long, so the arithmetic is done in
							// long. One day is 86,400,000 ms, and the 30-day gap of 2,592,000,000
							// ms would overflow int.
							time_gap = 1l * 1000 * 60 * 60 * 24l;
							break;
						case 7:
							time_gap = 1l * 7l * 1000 * 60 * 60 * 24l;
							break;
						case 30:
							time_gap = 1l * 30l * 1000 * 60 * 60 * 24l;
							break;

						default:
							break;
						}

						/**
						 * 验证VIP
						 */
						int vip = CommonHelper.validateVIPForFeature(MemorialActivity.this);
						// A result of 1 schedules the alarm, 2 shows an expired-membership toast,
						// and any other value shows a members-only toast. The row is saved in
						// every case.
						if (vip == 1) {

							int year = Math.max(TextUnit.getYear(day_time), TextUnit.getYear(System.currentTimeMillis()));
							int month = TextUnit.getMonth(day_time);
							int day = TextUnit.getDay(day_time);
							// The alarm falls on the stored month and day of the next occurrence,
							// moved earlier by the gap: in the stored date's year or the current
							// one, whichever is later, or the year after once that time has
							// passed. For remind type 7 the gap is 7 × 86,400,000 = 604,800,000 ms.
							long alarm_time = TextUnit.getLongFromDate(year, month - 1, day) - time_gap;
							if (alarm_time < System.currentTimeMillis()) {
								alarm_time = TextUnit.getLongFromDate(year + 1, month - 1, day) - time_gap;
							}

							Intent it = new Intent(MemorialActivity.this, AlarmReceiver.class);
							it.putExtra("alarm_type", MyDatabaseUtil.KEY_ALARM_TYPE_MEMROIAL_DAY);
							// The row id is narrowed to int through a string round trip for the
							// receiver.
							it.putExtra("_id", Integer.valueOf(String.valueOf(id)));

							int r_id = Integer.valueOf(String.valueOf(MyDatabaseUtil.MEMROIAL_DAY_BASE_ID + id));
							// 设置闹钟
							PendingIntent pit = PendingIntent.getBroadcast(MemorialActivity.this, r_id, it,
									PendingIntent.FLAG_UPDATE_CURRENT);

							AlarmManager amr = (AlarmManager) getSystemService(Service.ALARM_SERVICE);

							// A single RTC_WAKEUP alarm at wall-clock time; it is not repeating,
							// so nothing here sets the following year's alarm.
							amr.set(AlarmManager.RTC_WAKEUP, alarm_time, pit);

						} else if (vip==2) {
							Toast.makeText(MemorialActivity.this, "会员已到期,可在个人中心续费激活提醒功能~", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(MemorialActivity.this, "亲，小爱会员专享提醒功能哦~", Toast.LENGTH_LONG).show();
						}

					}
					// The dialog closes and the list is reloaded only after a successful save.
					add_dialog.dismiss();
					setResult(RESULT_OK);
					load();
				} else {
					Toast.makeText(MemorialActivity.this, "写些什么吧~", Toast.LENGTH_SHORT).show();
				}

			}
		});

		add_dialog.show();
	}

	/**
	 * Shows one entry read-only. Edit hands the same object to the add/edit dialog, and delete
	 * asks for confirmation first.
	 */
	void showViewMemorialDayDialog(final MemorialDayInfo dayInfo) {

		final Dialog view_memorial_day_dialog = new Dialog(this, R.style.theme_myDialog);
		view_memorial_day_dialog.setCanceledOnTouchOutside(true);
		view_memorial_day_dialog.setContentView(R.layout.dialog_view_memorial_day_no_icon);

		TextView tv_content = (TextView) view_memorial_day_dialog.findViewById(R.id.tv_content);
		TextView tv_date = (TextView) view_memorial_day_dialog.findViewById(R.id.tv_date);
		TextView tv_remind = (TextView) view_memorial_day_dialog.findViewById(R.id.tv_remind);
		TextView tv_tips = (TextView) view_memorial_day_dialog.findViewById(R.id.tv_tips);
		tv_content.setText(dayInfo.getContent());
		tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(dayInfo.getDate()));
		tv_tips.setText(TextUnit.getTimeDayGap(dayInfo.getDate()) + "  " + TextUnit.isPassCurYear(dayInfo.getDate()));
		int remind_type = dayInfo.getRenmind_type();
		String type = "";
		// An unrecognised type leaves the reminder label empty.
		switch (remind_type) {

		case -1:
			type = "无";
			break;
		case 0:
			type = "当天提醒";
			break;
		case 1:
			type = "提前一天";
			break;
		case 7:
			type = "提前一周";
			break;
		case 30:
			type = "提前一个月";
			break;
		default:
			break;
		}
		tv_remind.setText(type);

		Button btn_edit_memorial_day = (Button) view_memorial_day_dialog.findViewById(R.id.btn_edit_memorial_day);
		Button btn_delete_memorial_day = (Button) view_memorial_day_dialog.findViewById(R.id.btn_delete_memorial_day);
		btn_edit_memorial_day.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The view dialog is closed before the edit dialog opens, so only one of them is
				// on screen at a time.
				view_memorial_day_dialog.dismiss();
				showAddMemorialDayDialog(dayInfo);
			}
		});
		btn_delete_memorial_day.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Dialog dialog = new AlertDialog.Builder(MemorialActivity.this).setMessage("删除?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								view_memorial_day_dialog.dismiss();
								DButil.getInstance(MemorialActivity.this).deleteMemorialDay(dayInfo.getId());
								// Cancellation is tried only for entries whose stored type
								// requested a reminder. The alarm may never have been set if the
								// VIP check failed at save time.
								if (dayInfo.getRenmind_type() >= 0) {
									Intent it = new Intent(MemorialActivity.this, AlarmReceiver.class);

									// 取消闹钟
									int r_id = Integer.valueOf(String.valueOf(dayInfo.getId() + MyDatabaseUtil.MEMROIAL_DAY_BASE_ID));
									// The addends are in the opposite order from the save path,
									// but the sum and therefore the request code are the same.
									PendingIntent pit = PendingIntent.getBroadcast(MemorialActivity.this, r_id, it, 0);

									AlarmManager amr = (AlarmManager) getSystemService(Service.ALARM_SERVICE);

									amr.cancel(pit);
								}
								// The result and reload follow the delete, so the list drops the
								// removed row.
								setResult(RESULT_OK);
								load();
							}
						}).setNegativeButton("取消", null).create();
				dialog.show();

			}
		});
		view_memorial_day_dialog.show();
	}
}
