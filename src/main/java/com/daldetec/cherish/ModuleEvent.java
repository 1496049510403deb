/*
 * Shows the event list page: events are read from DButil, optionally regrouped by urgency, and
 * bound to a ListView that has a footer row. Tapping a row opens a read-only dialog, and
 * long-pressing offers edit or delete. The add/edit dialog writes to the database and schedules or
 * cancels an AlarmManager alarm whose request code is the event id. The chosen sort lives in
 * event_sort_type and may be stored in the sf_diary preferences. After any change the list is
 * rebuilt by loadEventData and the shared update callback is fired; the host can also ask for a
 * reload through checkNeedUpdateByRequestCode followed by updateByState.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.EventsSwipeAdapter;
import com.lorvivan.EventInfo;
import com.sql.DButil;
import com.sql.MyDatabaseUtil;
import com.tool.TextUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 事件
 */
public class ModuleEvent extends MyModule implements View.OnClickListener{
	ImageView img_pattern;
	ListView lv_event;
	View footView;
	EventsSwipeAdapter mEventsAdapter;
	List<EventInfo> eventInfos;
	/**
	 * Position of the first visible row, saved each time scrolling comes to rest; it is used to
	 * restore the scroll after an edit rebuilds the adapter.
	 */
	int first_item_index;
	/**
	 * Preferences file sf_diary; its key _event_sort_type holds the sort applied when the page is
	 * built.
	 */
	SharedPreferences sf;
	// 设置不同排序
	private int event_sort_type = 1;
	/**
	 * Values held in event_sort_type and in the _event_sort_type preference: 1 keeps the order the
	 * database returns, and 2 groups the events by urgency.
	 */
	private final int EVENT_SORT_TYPE_TIME = 1;
	private final int EVENT_SORT_TYPE_EM = 2;

	public ModuleEvent(Activity context, MODE mode) {
		my_type = TYPE.ACCOUNT;
		mContext = context;
		my_mode = mode;

		sf = context.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
		// With nothing saved, the page starts in time order.
		event_sort_type = sf.getInt("_event_sort_type", EVENT_SORT_TYPE_TIME);

		rootView = LayoutInflater.from(mContext).inflate(R.layout.module_event, null);

		img_pattern = (ImageView) rootView.findViewById(R.id.img_pattern);

		lv_event = (ListView) rootView.findViewById(R.id.lv_event);

		footView = LayoutInflater.from(mContext).inflate(R.layout.bottom_event_lv, null);
		// The footer is added before any adapter is set; it takes the position just past the last
		// event, which the click handlers below skip.
		lv_event.addFooterView(footView);
		lv_event.setOnScrollListener(new ListScrollListener());

		lv_event.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 触发footView 不触发点击事件
				if (position != mEventsAdapter.getCount()) {
					// Rows map one to one onto eventInfos, so position indexes it directly; for
					// example, with 3 events rows 0–2 are events and row 3 is the footer.
					showViewEventDialog(eventInfos.get(position));
				}
			}
		});
		lv_event.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Kept in a field so the delete choice, which runs later, removes the same row.
				longClickPosition = position;
				if(eventInfos.size()!=0)
					if (longClickPosition!=eventInfos.size()) {
						System.out.println("lv_event  onItemLongClick position --->" + longClickPosition);
						final EventInfo eventInfo = eventInfos.get(longClickPosition);
						final CharSequence[] items = {"编辑", "删除"};
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("");
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									showAddEventDialog(eventInfo);
								} else if (item == 1) {
									// Delete takes the row out of the database, cancels its alarm,
									// then removes it from the in-memory list and tells other
									// modules.
									DButil.getInstance(mContext).deleteEvent(eventInfo.getId());
									Intent it = new Intent(mContext, AlarmReceiver.class);
									int r_id = Integer.valueOf(String.valueOf(eventInfo.getId()));
									// This Intent has no extras, but PendingIntent matching
									// ignores extras, so the same receiver class and request code
									// (the event id) match the alarm set in showAddEventDialog.
									// The id passes through a string to int, so an id beyond the
									// int range throws NumberFormatException.
									PendingIntent pit = PendingIntent.getBroadcast(mContext, r_id, it, 0);
									AlarmManager amr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
									amr.cancel(pit);
									// remove(int) drops the row by index here, whereas the view
									// dialog removes by object.
									eventInfos.remove(longClickPosition);
									mEventsAdapter.notifyDataSetChanged();
									handleUpdateCallBack();
								}
							}
						});
						AlertDialog alert = builder.create();
						alert.setCanceledOnTouchOutside(true);
						alert.show();
					}
				return true;
			}
		});
		LinearLayout ln_event_sort = (LinearLayout) rootView.findViewById(R.id.ln_event_sort);
		ln_event_sort.setOnClickListener(this);

		// Fills the list once at construction, using the sort read above.
		loadEventData();
	}

	@Override
	public void createStuff() {
		// Null tells showAddEventDialog to create a new event rather than edit one.
		showAddEventDialog(null);
	}

	//TODO:全局刷新入口------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void checkNeedUpdateByRequestCode(int requestCode) {
		// These request codes mark the list for reload: an event changed here, on the calendar
		// screen, or on the calendar page. Any other code leaves mState as it was.
		if (requestCode == MainActivity.REQUEST_EVENT_CHANGE || requestCode == MainActivity.REQUEST_CALENDAR || requestCode == MainActivity.REQUEST_CALENDAR_OTHER)
			mState = UPDATE_STATE.UPDATE;
	}

	@Override
	public void updateByState() {
		// UPDATE_WITH_POSITION is accepted but leaves the list as it is.
		switch (mState) {
			case UPDATE:
				loadEventData();
				break;
			case UPDATE_WITH_POSITION:
				break;
		}
		// Reset so that a request set by checkNeedUpdateByRequestCode is acted on only once.
		mState = UPDATE_STATE.NONE;
	}

	@Override
	void handleUpdateCallBack() {
		// Nothing is sent when no callback has been registered through setUpdateCallBack.
		if (updateCallBack != null)
			updateCallBack.callBack();
	}

	private int longClickPosition;

	/**
	 * Replaces eventInfos with a fresh list and builds a new adapter around it, so the handlers
	 * that index eventInfos stay in step with the rows. Callers that need the old scroll position
	 * restore it themselves.
	 */
	void loadEventData() {
		eventInfos = DButil.getInstance(mContext).fetchAllEventEntiy();
		if (event_sort_type == EVENT_SORT_TYPE_EM) {
			ArrayList<EventInfo> event_reds = new ArrayList<>();
			ArrayList<EventInfo> event_yellow = new ArrayList<>();
			ArrayList<EventInfo> event_green = new ArrayList<>();
			// Urgency order puts em 1 (red) first, then 2 (yellow), then 3 (green), keeping the
			// fetch order within each group; for example, em values [3,1,2,1] become [1,1,2,3].
			for (EventInfo info : eventInfos) {
				if (info.getEm() == 1) {
					event_reds.add(info);
				} else if (info.getEm() == 2) {
					event_yellow.add(info);
				} else if (info.getEm() == 3) {
					event_green.add(info);
				}
			}
			eventInfos = new ArrayList<>();
			eventInfos.addAll(event_reds);
			eventInfos.addAll(event_yellow);
			eventInfos.addAll(event_green);
		}

		mEventsAdapter = new EventsSwipeAdapter(mContext, eventInfos, null);
		lv_event.setAdapter(mEventsAdapter);

	}

	/**
	 * A null eventInfo opens an empty form for a new event; otherwise the form is filled from it
	 * and saving updates that row. The dates live as Long millis in the TextViews' tags, which the
	 * pickers and the save button read back.
	 */
	void showAddEventDialog(final EventInfo eventInfo) {
		final Dialog dialog_add_event = new Dialog(mContext, R.style.theme_myDialog);
		dialog_add_event.setContentView(R.layout.dialog_add_event);
		dialog_add_event.setCanceledOnTouchOutside(true);
		final EditText et = (EditText) dialog_add_event.findViewById(R.id.et);
		final EditText et_remark = (EditText) dialog_add_event.findViewById(R.id.et_remark);
		final TextView tv_date = (TextView) dialog_add_event.findViewById(R.id.tv_date);
		final TextView tv_remind_date = (TextView) dialog_add_event.findViewById(R.id.tv_remind_date);
		if (eventInfo == null) {
			tv_date.setTag(System.currentTimeMillis());
			tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(System.currentTimeMillis()));
			// The default reminder is ten minutes after now: 1000*60*10 = 600000 ms.
			tv_remind_date.setTag(System.currentTimeMillis() + 1000 * 60 * 10);
			tv_remind_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(System.currentTimeMillis() + 1000 * 60 * 10));
			((RadioButton) dialog_add_event.findViewById(R.id.rb_em_red)).setChecked(true);
			// Focus and keyboard are requested 300 ms later rather than at once, because the
			// dialog is shown only at the end of this method.
			et.postDelayed(new Runnable() {
				@Override
				public void run() {
					et.requestFocus();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
				}
			}, 300);

		} else {
			et.setText(eventInfo.getContent());
			et_remark.setText(eventInfo.getRemark());
			tv_date.setTag(eventInfo.getDate());
			tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(eventInfo.getDate()));
			tv_remind_date.setTag(eventInfo.getRemind_date());
			tv_remind_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(eventInfo.getRemind_date()));
			int em = eventInfo.getEm();
			// An em outside 1–3 leaves no urgency button checked.
			switch (em) {
				case 1:
					((RadioButton) dialog_add_event.findViewById(R.id.rb_em_red)).setChecked(true);
					break;
				case 2:
					((RadioButton) dialog_add_event.findViewById(R.id.rb_em_yellow)).setChecked(true);
					break;
				case 3:
					((RadioButton) dialog_add_event.findViewById(R.id.rb_em_green)).setChecked(true);
					break;
			}
			if (eventInfo.getIsTriggerRemind() > 0)
				((CheckBox) dialog_add_event.findViewById(R.id.cb_remind_open)).setChecked(true);
			if (eventInfo.getIsVibrate() > 0)
				((CheckBox) dialog_add_event.findViewById(R.id.cb_remind_vibrate)).setChecked(true);
			if (eventInfo.getIsBell() > 0)
				((CheckBox) dialog_add_event.findViewById(R.id.cb_remind_bell)).setChecked(true);
		}
		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				// The picker opens at the date held in the tag and writes the chosen time back to
				// both the text and the tag.
				cal.setTimeInMillis((Long) tv_date.getTag());
				CommonHelper.showDateTimePicker(mContext, cal, new MyCallBack.MyCallBackLong() {
					@Override
					public void callBacklong(long time) {
						tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(time));
						tv_date.setTag(time);
					}
				});
			}
		});
		tv_remind_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis((Long) tv_remind_date.getTag());
				CommonHelper.showDateTimePicker(mContext, cal, new MyCallBack.MyCallBackLong() {
					@Override
					public void callBacklong(long time) {
						tv_remind_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(time));
						tv_remind_date.setTag(time);
					}
				});
			}
		});
		Button btn_add_event_now = (Button) dialog_add_event.findViewById(R.id.btn_add_event_now);
		btn_add_event_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et.getText().toString();
				String remark_str = et_remark.getText().toString();
				// Empty content is refused with a toast, and the dialog stays open.
				if (content.length() > 0) {
					long date = (long) tv_date.getTag();
					long remind_date = (long) tv_remind_date.getTag();
					// Stays -1 if no urgency button is checked.
					int em = -1;
					switch (((RadioGroup) dialog_add_event.findViewById(R.id.em_group)).getCheckedRadioButtonId()) {
						case R.id.rb_em_red:
							em = 1;
							break;
						case R.id.rb_em_yellow:
							em = 2;
							break;
						case R.id.rb_em_green:
							em = 3;
							break;
					}
					boolean isTriggerRemind = ((CheckBox) dialog_add_event.findViewById(R.id.cb_remind_open)).isChecked();
					boolean isTriggerVibrate = ((CheckBox) dialog_add_event.findViewById(R.id.cb_remind_vibrate)).isChecked();
					boolean isTriggerBell = ((CheckBox) dialog_add_event.findViewById(R.id.cb_remind_bell)).isChecked();
					long id;
					// A new event gets its id from the insert; that id is the alarm request code
					// below.
					if (eventInfo == null)
						id = DButil.getInstance(mContext).insertEvent(content, remark_str, date, em, isTriggerRemind, remind_date,
								isTriggerVibrate, isTriggerBell);
					else {
						id = eventInfo.getId();
						DButil.getInstance(mContext).updateEvent(eventInfo.getId(), content, remark_str, date, em, isTriggerRemind, remind_date,
								isTriggerVibrate, isTriggerBell);
						// Any alarm already set for this event is cancelled first, so a reminder
						// that was turned off or moved does not fire at the old time.
						Intent it = new Intent(mContext, AlarmReceiver.class);
						int r_id = Integer.valueOf(String.valueOf(eventInfo.getId()));
						PendingIntent pit = PendingIntent.getBroadcast(mContext, r_id, it, 0);
						AlarmManager amr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						amr.cancel(pit);
					}
					// The event is saved whatever the VIP result; only the alarm depends on it. A
					// result of 1 schedules the alarm, while 2 and any other value only show a
					// toast.
					if (isTriggerRemind) {
						int vip = CommonHelper.validateVIPForFeature(mContext);
						if (vip == 1) {
							Intent it = new Intent(mContext, AlarmReceiver.class);
							it.putExtra("alarm_type", MyDatabaseUtil.KEY_ALARM_TYPE_EVENT);
							it.putExtra("_id", Integer.valueOf(String.valueOf(id)));
							int r_id = Integer.valueOf(String.valueOf(id));
							// FLAG_UPDATE_CURRENT keeps one PendingIntent per event id and
							// refreshes its extras.
							PendingIntent pit = PendingIntent.getBroadcast(mContext, r_id, it, PendingIntent.FLAG_UPDATE_CURRENT);
							// The alarm time is remind_date minus 180000 ms; for example, a
							// reminder at 10:00 fires at 09:57.
							AlarmManager amr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
							// 提前3分钟提醒
							amr.set(AlarmManager.RTC_WAKEUP, remind_date - (1000 * 60 * 3), pit);
						} else if (vip == 2) {//过期了
							Toast.makeText(mContext, "会员已到期,可在个人中心续费激活提醒功能~", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, "亲，小爱会员专享提醒功能哦~", Toast.LENGTH_LONG).show();
						}
					}
					dialog_add_event.dismiss();
					// Rebuilding the adapter resets the scroll, so for an edit the last resting
					// position is restored.
					loadEventData();
					if (eventInfo != null) {
						lv_event.setSelection(first_item_index);
					}
					handleUpdateCallBack();
				} else {
					Toast.makeText(mContext, "写些什么吧~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog_add_event.show();

	}

	/**
	 * Read-only view of one event with edit and delete buttons; editing closes it and opens
	 * showAddEventDialog on the same object.
	 */
	void showViewEventDialog(final EventInfo eventInfo) {
		final Dialog view_event_day_dialog = new Dialog(mContext, R.style.theme_myDialog);
		view_event_day_dialog.setCanceledOnTouchOutside(true);
		view_event_day_dialog.setContentView(R.layout.dialog_view_event);
		TextView tv_content = (TextView) view_event_day_dialog.findViewById(R.id.tv_content);
		TextView tv_remark = (TextView) view_event_day_dialog.findViewById(R.id.tv_remark);
		TextView tv_date = (TextView) view_event_day_dialog.findViewById(R.id.tv_date);
		TextView tv_em = (TextView) view_event_day_dialog.findViewById(R.id.tv_em);
		tv_content.setText(eventInfo.getContent());
		tv_remark.setText(eventInfo.getRemark());
		tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(eventInfo.getDate()));
		switch (eventInfo.getEm()) {
			case 1:
				tv_em.setText("紧急");
				tv_em.setBackgroundResource(ThemeManager.EVENT_EM_RED_COLOR);
				break;
			case 2:
				tv_em.setText("重要");
				tv_em.setBackgroundResource(ThemeManager.EVENT_EM_YELLOW_COLOR);
				break;
			case 3:
				tv_em.setText("一般");
				tv_em.setBackgroundResource(ThemeManager.EVENT_EM_GREEN_COLOR);
				break;
		}
		// The reminder block is hidden when reminders are off; within it, the mode row is hidden
		// when neither vibrate nor bell is set.
		if (eventInfo.getIsTriggerRemind() > 0) {
			((TextView) view_event_day_dialog.findViewById(R.id.tv_remind_date)).setText(
					TextUnit.getTimeStrYYMMDDhhmmToday(eventInfo.getRemind_date()));
			String str = null;
			if (eventInfo.getIsVibrate() > 0 && eventInfo.getIsBell() > 0)
				str = "提示音/震动";
			else if (eventInfo.getIsVibrate() > 0)
				str = "震动";
			else if (eventInfo.getIsBell() > 0)
				str = "提示音/响铃";
			if (str != null)
				((TextView) view_event_day_dialog.findViewById(R.id.tv_remind_mode)).setText(str);
			else
				view_event_day_dialog.findViewById(R.id.ln_remiand_mode).setVisibility(View.GONE);
		} else {
			view_event_day_dialog.findViewById(R.id.ln_remind).setVisibility(View.GONE);
		}

		Button btn_edit_event = (Button) view_event_day_dialog.findViewById(R.id.btn_edit_event);
		Button btn_delete_event = (Button) view_event_day_dialog.findViewById(R.id.btn_delete_event);
		btn_edit_event.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view_event_day_dialog.dismiss();
				showAddEventDialog(eventInfo);
			}
		});
		btn_delete_event.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion waits for the confirm button; cancel just closes the confirm box.
				Dialog dialog = new AlertDialog.Builder(mContext).setMessage("删除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						view_event_day_dialog.dismiss();
						Intent it = new Intent(mContext, AlarmReceiver.class);
						int r_id = Integer.valueOf(String.valueOf(eventInfo.getId()));
						PendingIntent pit = PendingIntent.getBroadcast(mContext, r_id, it, 0);
						AlarmManager amr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						amr.cancel(pit);
						DButil.getInstance(mContext).deleteEvent(eventInfo.getId());
						// Removed by object, so it does not depend on the row position.
						eventInfos.remove(eventInfo);
						mEventsAdapter.notifyDataSetChanged();
						handleUpdateCallBack();
					}
				}).setNegativeButton("取消", null).create();
				dialog.show();
			}
		});
		view_event_day_dialog.show();
	}

	/**
	 * The list reloads only when the sort type actually changes. With the box ticked, the picked
	 * sort is kept in sf and the page starts with it.
	 */
	private void showEventSortDialog(){
		final Dialog sort_dialog = new Dialog(mContext, R.style.theme_myDialog);
		sort_dialog.setCanceledOnTouchOutside(true);
		sort_dialog.setContentView(R.layout.dialog_event_sort);
		sort_dialog.show();
		final CheckBox box = (CheckBox) sort_dialog.findViewById(R.id.cb_default_show_setting);
		// The tick shows whether the current sort is the saved one; the default 0 matches no sort
		// type, so with nothing saved the box starts unticked.
		box.setChecked(event_sort_type == sf.getInt("_event_sort_type", 0));
		sort_dialog.findViewById(R.id.btn_sort_evnet_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (event_sort_type != EVENT_SORT_TYPE_TIME) {
					event_sort_type= EVENT_SORT_TYPE_TIME;
					loadEventData();
				}
				// Saving happens even when the sort did not change, so ticking the box alone makes
				// the current sort the default.
				if (box.isChecked()) {
					sf.edit().putInt("_event_sort_type", EVENT_SORT_TYPE_TIME).commit();
				}
				sort_dialog.dismiss();
			}
		});
		sort_dialog.findViewById(R.id.btn_sort_event_em).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (event_sort_type != EVENT_SORT_TYPE_EM) {
					event_sort_type= EVENT_SORT_TYPE_EM;
					loadEventData();
				}
				if (box.isChecked()) {
					sf.edit().putInt("_event_sort_type", EVENT_SORT_TYPE_EM).commit();
				}
				sort_dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ln_event_sort:
				showEventSortDialog();
				break;
		}
	}

	/**
	 * Only SCROLL_STATE_IDLE does anything: it records the first visible row for the restore after
	 * an edit.
	 */
	class ListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case SCROLL_STATE_FLING:
					break;
				case SCROLL_STATE_IDLE:
					first_item_index = lv_event.getFirstVisiblePosition();
					break;
				case SCROLL_STATE_TOUCH_SCROLL:

					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

	}
}
