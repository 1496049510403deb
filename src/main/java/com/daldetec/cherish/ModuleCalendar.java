/*
 * Shows a month calendar together with the diaries, memorial days and events stored for the
 * selected day, and lets the user add, edit and delete them through dialogs. Date changes from
 * clicks, flings and the month buttons all go through updateTitle and load, which repaint the
 * month markers and rebuild the three day lists from DButil queries. Every write ends in
 * load(true), which also runs handleUpdateCallBack so the host learns of the change. Recurring
 * calendar events are a separate list, kept as JSON in a setting. That list is shared by reference
 * with CalendarView and the list adapter. Event and memorial reminders are scheduled with
 * AlarmManager under request codes that cancel can rebuild later.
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
import android.database.Cursor;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CalendarEventListAdapter;
import com.ai.android.picker.NumberPicker;
import com.emoji.FaceConversionUtil;
import com.lorvivan.CalendarEventInfo;
import com.lorvivan.DiaryInfo;
import com.lorvivan.EventInfo;
import com.lorvivan.MemorialDayInfo;
import com.sql.DButil;
import com.sql.MyDatabaseUtil;
import com.tool.TextUnit;
import com.ui.CalendarView;
import com.ui.PatchedTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Module that fills rootView with the calendar screen and acts as click listener for its header
 * buttons. Most of its state is the views it looks up once in the constructor.
 */
public class ModuleCalendar extends MyModule implements OnClickListener{
	/**
	 * Draws the month grid. It also receives the per-day marker indexes and the recurring-event
	 * list from this class.
	 */
	CalendarView calendarView;
	Button btn_back, btn_add_calendar_event, btn_create_bg, btn_create;
	TextView tv_title;
	ImageButton btn_pre_month, btn_next_month;
	LinearLayout title_event, title_memorial, title_diary, event_container,
			memorial_container, diary_container;
	/**
	 * Time in milliseconds of the last day passed to updateCurDayContent. A new diary started from
	 * showAddDialog takes this as its date.
	 */
	long cur_date_time;

	/**
	 * Looks up all views, wires the listeners and then calls loadFirst. That call has to come last
	 * because it needs calendarView and the containers.
	 */
	public ModuleCalendar(Activity context, MODE mode) {
		my_type = TYPE.CALENDER;
		my_mode = mode;
		mContext = context;
		// Inflated with a null parent, so no layout params come from a container here.
		rootView = LayoutInflater.from(mContext).inflate(R.layout.module_calendar,
				null);
		calendarView = (CalendarView) rootView.findViewById(R.id.calendar);
		btn_back = (Button) rootView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_add_calendar_event = (Button) rootView.findViewById(R.id.btn_add_calendar_event);
		btn_add_calendar_event.setOnClickListener(this);
		btn_create_bg = (Button) rootView.findViewById(R.id.btn_create_bg);
		btn_create = (Button) rootView.findViewById(R.id.btn_create);
		btn_create_bg.setOnClickListener(this);
		btn_create.setOnClickListener(this);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		btn_pre_month = (ImageButton) rootView.findViewById(R.id.btn_pre_month);
		btn_pre_month.setOnClickListener(this);
		btn_next_month = (ImageButton) rootView.findViewById(R.id.btn_next_month);
		btn_next_month.setOnClickListener(this);
		title_event = (LinearLayout) rootView.findViewById(R.id.title_event);
		title_memorial = (LinearLayout) rootView
				.findViewById(R.id.title_memorial);
		title_diary = (LinearLayout) rootView.findViewById(R.id.title_diary);
		event_container = (LinearLayout) rootView
				.findViewById(R.id.event_container);
		memorial_container = (LinearLayout) rootView
				.findViewById(R.id.memorial_container);
		diary_container = (LinearLayout) rootView
				.findViewById(R.id.diary_container);
		calendarEventList = new ArrayList<CalendarEventInfo>();
		// Tapping a day only rebuilds the lists below the grid. The month markers stay as they are
		// because the month has not changed.
		calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			public void OnItemClick(Date date) {
				updateCurDayContent(date);
			}
		});
		updateTitle();
		// A positive fling direction moves to the previous month and any other value to the next
		// one. Both paths repeat the month-button sequence: move the month, retitle, reload.
		calendarView.setOnTirggerFlingListener(new CalendarView.OnTirggerFlingListener() {
			public void onFling(int direction) {
				if (direction > 0) {
					calendarView.clickLeftMonth();
					updateTitle();
					load(false);
				} else {
					calendarView.clickRightMonth();
					updateTitle();
					load(false);
				}

			}
		});
		// Only MODE.SELF shows the back button. In any other mode the back button and both create
		// buttons are hidden, so createStuff can then be reached only through direct calls.
		if (my_mode == MODE.SELF) {
			btn_back.setVisibility(View.VISIBLE);
		} else {
			btn_back.setVisibility(View.GONE);
			btn_create_bg.setVisibility(View.GONE);
			btn_create.setVisibility(View.GONE);
		}
		// Reads the stored recurring events first, so fetchCurMonthHaveContentIndex can hand them
		// to calendarView.
		loadFirst();
	}

	/**
	 * The module's create action opens the chooser between a new diary and a new event.
	 */
	@Override
	public void createStuff() {
		showAddDialog();

	}

	@Override
	public void checkNeedUpdateByRequestCode(int requestCode) {
		// Every request code except MainActivity.REQUEST_ACCOUNT marks the module for a full reload.
		// This includes REQUEST_ADD_DIARY and REQUEST_VIEW_DIARY, which are started from here.
		if(requestCode != MainActivity.REQUEST_ACCOUNT)
		{
			mState = UPDATE_STATE.UPDATE;
		}
	}

	/**
	 * Runs the deferred refresh. UPDATE rebuilds both the month markers and the day lists, while
	 * any other state repaints only the markers. The state is cleared afterwards, so one request
	 * gives one full reload.
	 */
	@Override
	public void updateByState() {
		switch (mState) {
		case UPDATE:
			load(false);
			break;
		default:
			updateMonthContent();
			break;
		}
		mState = UPDATE_STATE.NONE;
	}
	
	

	/**
	 * Reports a data change outward. It calls the optional callback, and in MODE.SELF it also
	 * marks the hosting activity's result as OK so whatever started it can see that data changed.
	 */
	@Override
	void handleUpdateCallBack() {
		if(updateCallBack != null){
			updateCallBack.callBack();
		}
		if(my_mode == MODE.SELF){
			mContext.setResult(Activity.RESULT_OK);
		}
		
	}

	/**
	 * Initial load. Unlike load, it also reads the recurring calendar events from settings, and it
	 * never fires the update callback.
	 */
	public void loadFirst() {
		readCalendarEvent();
		updateMonthContent();
		updateCurDayContent(calendarView.getSelectedStartDate());
	}

	/**
	 * Shared refresh for the month and the selected day. isChange is true only after a write, such
	 * as saving or deleting an event or memorial day, and only then are listeners told through
	 * handleUpdateCallBack.
	 */
	public void load(boolean isChange) {
		updateMonthContent();
		updateCurDayContent(calendarView.getSelectedStartDate());
		if (isChange) {
			handleUpdateCallBack();
		}
	}

	/**
	 * Both create buttons lead to the same action, and the add-calendar-event button opens the
	 * recurring-event list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create_bg:
			createStuff();
			break;
		case R.id.btn_create:
			createStuff();
			break;
		case R.id.btn_back:
			mContext.finish();
			break;
		case R.id.btn_add_calendar_event:
			showCalendarEventDialog();
			break;
		// Moves the grid, then updates the title, then reloads. The title and the queries read the
		// month back from calendarView, so the move must happen first.
		case R.id.btn_pre_month:
			calendarView.clickLeftMonth();
			updateTitle();
			load(false);
			break;
		case R.id.btn_next_month:
			calendarView.clickRightMonth();
			updateTitle();
			load(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the day markers for the month of the selected date. It queries diaries, memorial days
	 * and events between the first second of the month and its last second, and reduces each
	 * result to distinct days of the month. Each day is then turned into a grid index, the three
	 * index arrays are passed to calendarView, and calendarView is invalidated so it redraws.
	 */
	void fetchCurMonthHaveContentIndex() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calendarView.getSelectedStartDate());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		// number of days in the selected month
		int end_day = 1;
		// Matched by substring on the decimal month. Example: month 10 gives "10", which is found,
		// so 31. Month 11 gives "11", which is not found, so 30.
		String months_of_31_days = "1,3,5,7,8,10,12";
		if (month == 2) {
			// Gregorian leap rule. Years divisible by 400 are leap, other years divisible by 100
			// are not, and other multiples of 4 are.
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
				end_day = 29;
			} else {
				end_day = 28;
			}
		} else {
			if (months_of_31_days.contains(String.valueOf(month))) {
				end_day = 31;
			} else {
				end_day = 30;
			}
		}
		// Calendar months are zero-based, hence month - 1. The range runs from day 1 at 00:00:00
		// to end_day at 23:59:59.
		calendar.set(year, month - 1, 1, 0, 0, 0);
		long month_start_time = calendar.getTimeInMillis();
		calendar.set(year, month - 1, end_day, 23, 59, 59);
		long month_end_time = calendar.getTimeInMillis();
		// diary
		int first_dayOfMonth_index = 1;
		// Finds the grid cell holding the first 1, which is where this month starts, since earlier
		// cells show the previous month's days. If no cell holds 1, the default of 1 is used.
		int[] dates = calendarView.getDate();
		for (int i = 0; i < dates.length; i++) {
			if (dates[i] == 1) {
				first_dayOfMonth_index = i;
				break;
			}
		}
		// The same calendar object is reused for each row to read its day of month, because the
		// range bounds have already been taken.
		List<DiaryInfo> diaryInfos = DButil.getInstance(mContext)
				.fetchDiaryEntiyInTimeForCalendar(month_start_time,
						month_end_time);
		// Distinct days that have a diary, checked by linear search. Two diaries on day 9 give a
		// single entry of 9.
		List<Integer> diary_days = new ArrayList<Integer>();
		for (DiaryInfo info : diaryInfos) {
			Date date = new Date(info.getDate());
			calendar.setTime(date);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			boolean isHave = false;
			for (Integer d : diary_days) {
				if (dayOfMonth == d) {
					isHave = true;
					break;
				}
			}
			if (!isHave) {
				diary_days.add(dayOfMonth);
			}
		}
		// Turns a day of month into a grid index. Example: if day 1 sits at index 3, day 15 maps
		// to 15 + 3 - 1 = 17.
		int[] content_diary_indexs = new int[diary_days.size()];
		for (int j = 0; j < diary_days.size(); j++) {
			content_diary_indexs[j] = diary_days.get(j) + first_dayOfMonth_index
					- 1;
		}
		calendarView.setContent_diary_index(content_diary_indexs);
		// memorial
		Cursor mDayCursor = DButil.getInstance(mContext)
				.fetchMemorialDayInTimeRange(month_start_time, month_end_time);
		// Same reduction as for diaries, but read from a cursor column "_date". The cursor is
		// closed once it has been read.
		List<Integer> memorial_days = new ArrayList<Integer>();
		while (mDayCursor.moveToNext()) {
			Date date = new Date(mDayCursor.getLong(mDayCursor
					.getColumnIndex("_date")));
			calendar.setTime(date);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			boolean isHave = false;
			for (Integer d : memorial_days) {
				if (dayOfMonth == d) {
					isHave = true;
					break;
				}
			}
			if (!isHave) {
				memorial_days.add(dayOfMonth);
			}
		}
		mDayCursor.close();
		int[] content_memorial_indexs = new int[memorial_days.size()];
		for (int j = 0; j < memorial_days.size(); j++) {
			content_memorial_indexs[j] = memorial_days.get(j)
					+ first_dayOfMonth_index - 1;
		}
		calendarView.setContent_memorial_index(content_memorial_indexs);
		// event
		Cursor eventCursor = DButil.getInstance(mContext)
				.fetchEventInTimeRange(month_start_time, month_end_time);
		// Events are reduced to distinct days in the same way, and the cursor is closed after the
		// loop.
		List<Integer> event_days = new ArrayList<Integer>();
		while (eventCursor.moveToNext()) {
			Date date = new Date(eventCursor.getLong(eventCursor
					.getColumnIndex("_date")));
			calendar.setTime(date);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			boolean isHave = false;
			for (Integer d : event_days) {
				if (dayOfMonth == d) {
					isHave = true;
					break;
				}
			}
			if (!isHave) {
				event_days.add(dayOfMonth);
			}
		}
		eventCursor.close();
		int[] content_event_indexs = new int[event_days.size()];
		for (int j = 0; j < event_days.size(); j++) {
			content_event_indexs[j] = event_days.get(j)
					+ first_dayOfMonth_index - 1;
		}
		calendarView.setContent_event_index(content_event_indexs);
		// Passes the recurring-event list by reference, so later in-place edits show after the
		// next invalidate.
		calendarView.calendarEventList = calendarEventList;
		calendarView.invalidate();
	}

	/**
	 * Rebuilds the three lists for one day. Old rows are removed first, then diaries, memorial
	 * days and events falling between 00:00:00 and 23:59:59 of that day are queried and laid out
	 * in that order.
	 */
	void updateCurDayContent(Date date) {
		event_container.removeAllViews();
		memorial_container.removeAllViews();
		diary_container.removeAllViews();
		// Stored before the queries, so a diary added from showAddDialog uses the day the user
		// selected last.
		cur_date_time = date.getTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.set leaves hour, minute and second of the passed date untouched unless given,
		// so they are set here to get the day's first and last second.
		calendar.set(year, month, day, 0, 0, 0);
		long start_time = calendar.getTimeInMillis();
		calendar.set(year, month, day, 23, 59, 59);
		long end_time = calendar.getTimeInMillis();
		// diary
		layoutDiarys(DButil.getInstance(mContext)
				.fetchDiaryEntiyInTimeForCalendar(start_time, end_time));

		// memorial
		Cursor mDaycursor = DButil.getInstance(mContext)
				.fetchMemorialDayInTimeRange(start_time, end_time);
		// Copies each memorial row into a MemorialDayInfo. The remind type column holds the lead
		// time that the memorial dialogs use.
		List<MemorialDayInfo> mDays = new ArrayList<MemorialDayInfo>();
		while (mDaycursor.moveToNext()) {
			MemorialDayInfo mday = new MemorialDayInfo();
			mday.setId(mDaycursor.getInt(mDaycursor
					.getColumnIndex("_id")));
			mday.setContent(mDaycursor.getString(mDaycursor
					.getColumnIndex("_content")));
			mday.setDate(mDaycursor.getLong(mDaycursor
					.getColumnIndex("_date")));
			mday.setRenmind_type((mDaycursor.getInt(mDaycursor
					.getColumnIndex("_remind_type"))));
			mDays.add(mday);
		}
		// The cursor is closed before layout, because the objects already hold copies of every
		// column used.
		mDaycursor.close();
		layoutMemorialDays(mDays);
		// event
		List<EventInfo> events = DButil.getInstance(mContext)
				.fetchEventInTimeRangeEntiy(start_time, end_time);
		// Events come back as ready-built entities, so they need no cursor handling here.
		layoutEvents(events);
	}

	/**
	 * Adds one row per diary. An empty list hides the section title and clears the container.
	 */
	void layoutDiarys(List<DiaryInfo> diaryInfos) {
		if (diaryInfos.size() > 0) {
			title_diary.setVisibility(View.VISIBLE);
			for (final DiaryInfo info : diaryInfos) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.calendar_lv_item_diary, null);
				PatchedTextView tv = (PatchedTextView) view.findViewById(R.id.tv);
				// Shows the title when it is present and non-empty. Otherwise it shows the content
				// with emoji codes turned into images sized by emoji_size_small.
				if (info.getTitle() != null && !info.getTitle().equals("")) {
					tv.setText(info.getTitle());
				} else {
					int emoji_size = mContext.getResources().getDimensionPixelSize(
							R.dimen.emoji_size_small);
					SpannableString spannableString = FaceConversionUtil
							.getInstace().getExpressionString(mContext,
									info.getContent(), emoji_size);
					tv.setText(spannableString);
				}

				TextView tv_weather = (TextView) view
						.findViewById(R.id.tv_weather);
				tv_weather.setText(info.getWeather());
				TextView tv_emotion = (TextView) view
						.findViewById(R.id.tv_emotion);
				tv_emotion.setText(info.getEmotion());
				// Opens the diary viewer for REQUEST_VIEW_DIARY. That request code is not
				// REQUEST_ACCOUNT, so returning from it marks the module for a full reload.
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,
								ViewDiaryActivity.class);
						intent.putExtra("block", true);
						intent.putExtra("id",
								info.getId());
						mContext.startActivityForResult(
								intent,
								MainActivity.REQUEST_VIEW_DIARY);
					}
				});
				diary_container.addView(view);
			}
		} else {
			// The container is already emptied in updateCurDayContent, so clearing it here only
			// matters when this method is called on its own.
			title_diary.setVisibility(View.GONE);
			diary_container.removeAllViews();
		}
	}

	/**
	 * One row per memorial day showing its content. Tapping a row opens the detail dialog, which
	 * offers edit and delete.
	 */
	void layoutMemorialDays(List<MemorialDayInfo> mDays) {
		if (mDays.size() > 0) {
			title_memorial.setVisibility(View.VISIBLE);
			for (final MemorialDayInfo info : mDays) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.calendar_lv_item_memorial, null);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				tv.setText(info.getContent());
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showViewMemorialDayDialog(info);
					}
				});
				memorial_container.addView(view);
			}
		} else {
			title_memorial.setVisibility(View.GONE);
			memorial_container.removeAllViews();
		}

	}

	/**
	 * One row per event with its content and its time formatted as hours and minutes. Tapping a
	 * row opens the event detail dialog.
	 */
	void layoutEvents(List<EventInfo> events) {
		if (events.size() > 0) {
			title_event.setVisibility(View.VISIBLE);
			for (final EventInfo info : events) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.calendar_lv_item_event, null);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				tv.setText(info.getContent());
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_time.setText(TextUnit.getTimeStrhhmm(info.getDate()));
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showViewEventDialog(info);
					}
				});
				event_container.addView(view);
			}
		} else {
			title_event.setVisibility(View.GONE);
			event_container.removeAllViews();
		}
	}

	/**
	 * Builds the header from calendarView's "year-month" string. The two parts are split on '-'
	 * and each is followed by its unit character.
	 */
	void updateTitle() {
		String[] ya = calendarView.getYearAndmonth().split("-");
		tv_title.setText(ya[0] + "年" + ya[1] + "月");
	}

	/**
	 * The marker fetch runs on the UI thread 100 ms after posting, not at once. It reads
	 * calendarView's dates and selected date as they are at that time.
	 */
	void updateMonthContent() {
		calendarView.postDelayed(new Runnable() {
			public void run() {
				fetchCurMonthHaveContentIndex();
			}
		}, 100);
	}
	
	ArrayList<CalendarEventInfo> calendarEventList;
	/**
	 * Replaces calendarEventList with the stored setting. The setting is a JSON object whose
	 * "data" array holds items with an int "type", an int "day" and a string "name", the same
	 * shape the list dialog writes on dismiss.
	 */
	void readCalendarEvent(){
		calendarEventList = new ArrayList<CalendarEventInfo>();
		String targetStr;
		try {
			// A missing setting leaves the list empty.
			targetStr = DButil.getInstance(mContext).findSettingValue("_key_calendar_event");
			if(targetStr!=null){
				JSONObject rootObject = new JSONObject(targetStr);
				JSONArray jsonArray = rootObject.getJSONArray("data");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					// getInt and getString throw when a key is missing or of the wrong type, which
					// sends control to the catch below.
					JSONObject stoneJson = jsonArray.getJSONObject(i);
					CalendarEventInfo info = new CalendarEventInfo();
					info.setType(stoneJson.getInt("type"));
					info.setDay(stoneJson.getInt("day"));
					info.setName(stoneJson.getString("name"));
					calendarEventList.add(info);
				}
			}
		} catch (Exception e) {
			// Any parse failure clears the stored setting, so the next read finds null and starts
			// with an empty list.
			DButil.getInstance(mContext).addOrUpdateValue("_key_calendar_event", null);
		}
		
		
	}

	/**
	 * Add and edit dialog for a one-off event. A null eventInfo means add. The chosen date and
	 * remind date travel as Long tags on their TextViews, and the save button reads them back from
	 * there.
	 */
	void showAddEventDialog(final EventInfo eventInfo) {
		final Dialog dialog_add_event = new Dialog(mContext, R.style.theme_myDialog);
		dialog_add_event.setContentView(R.layout.dialog_add_event);
		dialog_add_event.setCanceledOnTouchOutside(true);
		final EditText et = (EditText) dialog_add_event.findViewById(R.id.et);
		final EditText et_remark = (EditText) dialog_add_event
				.findViewById(R.id.et_remark);
		final TextView tv_date = (TextView) dialog_add_event
				.findViewById(R.id.tv_date);
		final TextView tv_remind_date = (TextView) dialog_add_event
				.findViewById(R.id.tv_remind_date);
		// New event: the date is now, the remind date is now plus 600000 ms (ten minutes), and the
		// red emphasis is preselected.
		if (eventInfo == null) {
			tv_date.setTag(System.currentTimeMillis());
			tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(System
					.currentTimeMillis()));
			tv_remind_date.setTag(System.currentTimeMillis() + 1000 * 60 * 10);
			tv_remind_date.setText(TextUnit
					.getTimeStrYYMMDDhhmmToday(System.currentTimeMillis()
							+ 1000 * 60 * 10));
			((RadioButton) dialog_add_event.findViewById(R.id.rb_em_red))
					.setChecked(true);
			// Focus and the soft keyboard are requested 300 ms later, after the dialog is shown.
			et.postDelayed(new Runnable() {

				@Override
				public void run() {
					et.requestFocus();
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
				}
			}, 300);
		} else {
			et.setText(eventInfo.getContent());
			et_remark.setText(eventInfo.getRemark());
			tv_date.setTag(eventInfo.getDate());
			tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(eventInfo
					.getDate()));
			tv_remind_date.setTag(eventInfo.getRemind_date());
			tv_remind_date.setText(TextUnit
					.getTimeStrYYMMDDhhmmToday(eventInfo.getRemind_date()));

			// Emphasis codes are 1 red, 2 yellow and 3 green. Any other stored value leaves every
			// radio button unchecked.
			int em = eventInfo.getEm();
			switch (em) {
			case 1:
				((RadioButton) dialog_add_event.findViewById(R.id.rb_em_red))
						.setChecked(true);
				break;
			case 2:
				((RadioButton) dialog_add_event.findViewById(R.id.rb_em_yellow))
						.setChecked(true);
				break;
			case 3:
				((RadioButton) dialog_add_event.findViewById(R.id.rb_em_green))
						.setChecked(true);
				break;
			default:
				break;
			}
			if (eventInfo.getIsTriggerRemind() > 0) {
				((CheckBox) dialog_add_event.findViewById(R.id.cb_remind_open))
						.setChecked(true);
			}
			if (eventInfo.getIsVibrate() > 0) {
				((CheckBox) dialog_add_event.findViewById(R.id.cb_remind_vibrate))
						.setChecked(true);
			}
			if (eventInfo.getIsBell() > 0) {
				((CheckBox) dialog_add_event.findViewById(R.id.cb_remind_bell))
						.setChecked(true);
			}
		}
		// The picker starts at the tagged time, and a chosen time replaces both the label and the
		// tag. Both date fields work this way.
		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis((Long) tv_date.getTag());
				CommonHelper.showDateTimePicker(mContext, cal,
						new MyCallBack.MyCallBackLong() {
							@Override
							public void callBacklong(long time) {
								tv_date.setText(TextUnit
										.getTimeStrYYMMDDhhmmToday(time));
								tv_date.setTag(time);
							}
						});

			}
		});
		tv_remind_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis((Long) tv_remind_date.getTag());
				CommonHelper.showDateTimePicker(mContext, cal,
						new MyCallBack.MyCallBackLong() {
							@Override
							public void callBacklong(long time) {
								tv_remind_date.setText(TextUnit
										.getTimeStrYYMMDDhhmmToday(time));
								tv_remind_date.setTag(time);
							}
						});
			}
		});
		Button btn_add_event_now = (Button) dialog_add_event
				.findViewById(R.id.btn_add_event_now);
		// Saves the event, schedules or skips its reminder, then closes the dialog and reloads.
		// Empty content only shows a toast and keeps the dialog open.
		btn_add_event_now.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = et.getText().toString();
				String remark_str = et_remark.getText().toString();
				if (content.length() > 0) {
					long date = (Long) tv_date.getTag();
					long remind_date = (Long) tv_remind_date.getTag();
					// Stays -1 when no emphasis button is checked.
					int em = -1;
					switch (((RadioGroup) dialog_add_event
							.findViewById(R.id.em_group))
							.getCheckedRadioButtonId()) {
					case R.id.rb_em_red:
						em = 1;
						break;
					case R.id.rb_em_yellow:
						em = 2;
						break;
					case R.id.rb_em_green:
						em = 3;
						break;
					default:
						break;
					}
					boolean isTriggerRemind = ((CheckBox) dialog_add_event
							.findViewById(R.id.cb_remind_open)).isChecked();
					boolean isTriggerVibrate = ((CheckBox) dialog_add_event
							.findViewById(R.id.cb_remind_vibrate)).isChecked();
					boolean isTriggerBell = ((CheckBox) dialog_add_event
							.findViewById(R.id.cb_remind_bell)).isChecked();
					long id;
					// The new row id from insertEvent becomes the alarm's request code and its
					// "_id" extra.
					if (eventInfo == null) {
						id = DButil.getInstance(mContext).insertEvent(
								content, remark_str, date, em,
								isTriggerRemind, remind_date, isTriggerVibrate,
								isTriggerBell);
					}else {
						// Editing first cancels any earlier alarm for this event. It does so by
						// building a PendingIntent with the same request code, the event id, and a
						// bare AlarmReceiver intent, which cancel matches even without extras.
						id = eventInfo.getId();
						DButil.getInstance(mContext).updateEvent(eventInfo.getId(),
								content, remark_str,
								date, em, isTriggerRemind, remind_date, isTriggerVibrate,
								isTriggerBell);
						Intent it = new Intent(mContext,
								AlarmReceiver.class);
						PendingIntent pit = PendingIntent
								.getBroadcast(mContext, eventInfo.getId(), it, 0);
						AlarmManager amr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						amr.cancel(pit);
					}
					// event alarm, three minutes before the remind date
					if (isTriggerRemind) {
						// validateVIPForFeature result 1 schedules the alarm. 2 and every other
						// value only show a toast, so no alarm is set.
						int vip = CommonHelper.validateVIPForFeature(mContext);
						if (vip == 1) {
							long alarm_time = remind_date;
							Intent it = new Intent(mContext,
									AlarmReceiver.class);
							it.putExtra("alarm_type", MyDatabaseUtil.KEY_ALARM_TYPE_EVENT);
							it.putExtra("_id", Integer.valueOf(String.valueOf(id)));
							// The long id goes through its decimal string to an int request code.
							// An id beyond the int range makes the parse throw.
							int r_id = Integer.valueOf(String.valueOf(id));
							PendingIntent pit = PendingIntent
									.getBroadcast(mContext, r_id, it,
											PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager amr = (AlarmManager) mContext
									.getSystemService(Context.ALARM_SERVICE);
							// RTC_WAKEUP takes wall-clock time and can wake the device. Example: a
							// remind time of 10:00 gives an alarm at 09:57, because 3 × 60000 ms
							// is subtracted.
							amr.set(AlarmManager.RTC_WAKEUP,
									alarm_time - 1000 * 60 * 3, pit);
						}else if(vip ==2)
						{
							Toast.makeText(mContext, "会员已到期,可在个人中心续费激活提醒功能~", Toast.LENGTH_LONG).show();
						}else
						{
							Toast.makeText(mContext, "亲，小爱会员专享提醒功能哦~ :)", Toast.LENGTH_LONG).show();
							
						}
					}
					// The dialog closes and load(true) runs whether or not an alarm was set, so
					// the stored event always shows up.
					dialog_add_event.dismiss();
					load(true);
				} else {
					Toast.makeText(mContext, "写些什么吧~", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		dialog_add_event.show();
	}

	/**
	 * Chooser dialog. The first button starts AddDiaryActivity for the selected day and the second
	 * opens the empty event dialog.
	 */
	void showAddDialog() {
		final Dialog dialog_add = new Dialog(mContext, R.style.theme_myDialog);
		dialog_add.setCanceledOnTouchOutside(true);
		dialog_add.setContentView(R.layout.dialog_calendar_add);
		((Button) dialog_add.findViewById(R.id.btn_one))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog_add.dismiss();
						// The diary's date comes from cur_date_time, the day last shown below the
						// grid, not the current time.
						Intent intent = new Intent(mContext,
								AddDiaryActivity.class);
						intent.putExtra(AddDiaryActivity.DATE_TIME,
								cur_date_time);
						mContext.startActivityForResult(intent,
								MainActivity.REQUEST_ADD_DIARY);
					}
				});
		((Button) dialog_add.findViewById(R.id.btn_two))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog_add.dismiss();
						showAddEventDialog(null);
					}
				});
		dialog_add.show();
	}

	/**
	 * Adapter over calendarEventList. It is created by showCalendarEventDialog and must exist
	 * before showAddCalendarEventDialog saves.
	 */
	CalendarEventListAdapter myCalendarEventListAdapter;
	ListView lv_calendarEvent;
	/**
	 * Set by add, edit or delete while the list dialog is open. Dismiss writes the setting only
	 * when this is true.
	 */
	boolean isChangeCalendarEvent;
	/**
	 * List dialog for recurring calendar events. Edits go straight into calendarEventList, and are
	 * persisted and pushed to calendarView only when the dialog is dismissed.
	 */
	void showCalendarEventDialog()
	{
		isChangeCalendarEvent = false;
		final Dialog dialog_calendar_event = new Dialog(mContext,
				R.style.theme_myDialog);
		dialog_calendar_event.setCanceledOnTouchOutside(true);
		dialog_calendar_event.setContentView(R.layout.dialog_calendar_event);
		dialog_calendar_event.show();
		// Writes the list in the same JSON shape that readCalendarEvent parses. Any exception
		// while building or storing it is swallowed, so the setting can keep its previous value.
		dialog_calendar_event.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// persist the calendar events only when they were changed
				if(isChangeCalendarEvent)
				{
					try {
						JSONObject rootObject = new JSONObject();
						JSONArray jsonArray = new JSONArray();
						// Items go out in list order, so order survives a save and reload.
						for(CalendarEventInfo info: calendarEventList)
						{
							JSONObject itemObject = new JSONObject();
							itemObject.put("type", info.getType());
							itemObject.put("day", info.getDay());
							itemObject.put("name", info.getName());
							jsonArray.put(itemObject);
						}
						rootObject.put("data", jsonArray);
						DButil.getInstance(mContext).addOrUpdateValue("_key_calendar_event", rootObject.toString());

						// Assigning the shared list again and invalidating makes the grid redraw
						// with the new recurring events.
						calendarView.calendarEventList = calendarEventList;
						calendarView.invalidate();
					} catch (Exception e) {
					}
				}
			}
		});
		
		lv_calendarEvent = (ListView) dialog_calendar_event.findViewById(R.id.lv);
		// The adapter wraps the same list object that the add and delete handlers mutate, so
		// notifyDataSetChanged is all they need.
		myCalendarEventListAdapter = new CalendarEventListAdapter(mContext, calendarEventList);
		lv_calendarEvent.setAdapter(myCalendarEventListAdapter);
		// Tapping a row opens a small dialog with edit and delete for the item at that position.
		lv_calendarEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final Dialog dialog = new Dialog(mContext,
						R.style.theme_myDialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(R.layout.dialog_calendar_event_click);
				dialog.show();
				dialog.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showAddCalendarEventDialog(calendarEventList.get(position));
					}
				});
				dialog.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Removes by position and marks the list as changed so dismiss persists
						// it.
						calendarEventList.remove(position);
						myCalendarEventListAdapter.notifyDataSetChanged();
						isChangeCalendarEvent = true;
					}
				});
			}
		});
		
		// The add button opens the editor with null, which means a new item.
		dialog_calendar_event.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddCalendarEventDialog(null);
			}
		});
	}
	
	/**
	 * Day and type of the item being edited, shared between the editor dialog and its number
	 * picker. Type 1 is monthly with day 1 to 31, and type 2 is weekly with day 1 to 7.
	 */
	int temp_calendar_event_day = 1;
	int temp_calendar_event_type = 1;
	/**
	 * Editor for one recurring event. A non-null info is changed in place, so the list sees the
	 * edit without a re-add, while a null info appends a new item. Both paths set
	 * isChangeCalendarEvent and refresh the adapter.
	 */
	void showAddCalendarEventDialog(final CalendarEventInfo info)
	{
		final Dialog dialog_add_calendar_event = new Dialog(mContext,
				R.style.theme_myDialog);
		dialog_add_calendar_event.setCanceledOnTouchOutside(true);
		dialog_add_calendar_event.setContentView(R.layout.dialog_add_calendar_event);
		dialog_add_calendar_event.show();
		final EditText editText = (EditText) dialog_add_calendar_event.findViewById(R.id.et);
		final TextView tv_date = (TextView) dialog_add_calendar_event.findViewById(R.id.tv_date);
		// The type and day reset to monthly on day 1, which the dialog shows, on every open. They
		// are overwritten below when an existing entry is edited.
		temp_calendar_event_type = 1;
		temp_calendar_event_day = 1;
		// For an existing weekly item the week radio button is checked so the type group matches
		// the stored type.
		if(info !=null)
		{
			temp_calendar_event_type = info.getType();
			temp_calendar_event_day = info.getDay();
			editText.setText(info.getName());
			// Monthly items show their day of month, and weekly items show the weekday label at
			// index day - 1.
			if(temp_calendar_event_type ==1)
			{
				tv_date.setText("每月 "+info.getDay()+"号");
			}else
			{
				RadioButton rb = (RadioButton) dialog_add_calendar_event.findViewById(R.id.type_week);
				rb.setChecked(true);
				// Seven weekday labels, so a weekly day must be between 1 and 7. Example: day 1
				// picks index 0, the first label.
				String[] week = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
				tv_date.setText("每周 "+week[info.getDay()-1]);
			}
		}
		((RadioGroup) dialog_add_calendar_event.findViewById(R.id.type_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// Switching type resets the day to 1, because a monthly day such as 20 has no meaning
			// as a weekday.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This runs before the type is stored, so both branches start from day 1.
				temp_calendar_event_day = 1;
				if(checkedId == R.id.type_month)
				{
					temp_calendar_event_type = 1;
					tv_date.setText("每月 1号");
				}else
				{
					temp_calendar_event_type = 2;
					tv_date.setText("每周 周一");
				}
			}
		});
		// Number picker for the day. Its range depends on the current type and it starts at the
		// current day.
		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog pickDialog = new Dialog(mContext,
						R.style.theme_myDialog);
				pickDialog.setCanceledOnTouchOutside(true);
				pickDialog.setContentView(R.layout.dialog_calendar_event_date_picker);
				pickDialog.show();
				
				// The range is set before setValue, so the starting day falls inside the bounds.
				final NumberPicker numberPicker = (NumberPicker) pickDialog
						.findViewById(R.id.numberpicker);
				// day of month for monthly events, day of week for weekly ones
				if(temp_calendar_event_type == 1)
				{
					numberPicker.setMinValue(1);
					numberPicker.setMaxValue(31);
				}else
				{
					numberPicker.setMinValue(1);
					numberPicker.setMaxValue(7);
				}
				numberPicker.setValue(temp_calendar_event_day);
				pickDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming stores the picked day and rewrites the label in the form that
						// matches the type.
						temp_calendar_event_day = numberPicker.getValue();
						if(temp_calendar_event_type == 1)
						{
							tv_date.setText("每月 "+temp_calendar_event_day+"号");
						}else
						{
							RadioButton rb = (RadioButton) dialog_add_calendar_event.findViewById(R.id.type_week);
							rb.setChecked(true);
							String[] week = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
							tv_date.setText("每周 "+week[temp_calendar_event_day-1]);
						}
						pickDialog.dismiss();
					}
				});
			}
		});
		// Saves only a non-empty name. The adapter refresh requires myCalendarEventListAdapter,
		// which the list dialog has already created.
		dialog_add_calendar_event.findViewById(R.id.btn_add_event_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editText.getText().toString().length()==0)
				{
					Toast.makeText(mContext, "名称不能为空", Toast.LENGTH_SHORT).show();
				}else
				{
					// Editing mutates the very object held in calendarEventList.
					if(info !=null)
					{
						info.setName(editText.getText().toString());
						info.setType(temp_calendar_event_type);
						info.setDay(temp_calendar_event_day);
					}else
					{
						// The new item goes to the end of the list.
						CalendarEventInfo info1 = new CalendarEventInfo();
						info1.setType(temp_calendar_event_type);
						info1.setDay(temp_calendar_event_day);
						info1.setName(editText.getText().toString());
						calendarEventList.add(info1);
					}
					// Marking the change here lets the list dialog's dismiss persist it.
					isChangeCalendarEvent = true;
					dialog_add_calendar_event.dismiss();
					myCalendarEventListAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}

	/**
	 * Read-only view of a memorial day: its content, its date with the weekday, a tip line built
	 * from the day gap and a year check, and the reminder choice. Edit and delete start from here.
	 */
	void showViewMemorialDayDialog(final MemorialDayInfo dayInfo) {
		final Dialog view_memorial_day_dialog = new Dialog(mContext,
				R.style.theme_myDialog);
		view_memorial_day_dialog.setCanceledOnTouchOutside(true);
		view_memorial_day_dialog.setContentView(R.layout.dialog_view_memorial_day);
		TextView tv_content = (TextView) view_memorial_day_dialog
				.findViewById(R.id.tv_content);
		TextView tv_date = (TextView) view_memorial_day_dialog
				.findViewById(R.id.tv_date);
		TextView tv_remind = (TextView) view_memorial_day_dialog
				.findViewById(R.id.tv_remind);
		TextView tv_tips = (TextView) view_memorial_day_dialog
				.findViewById(R.id.tv_tips);

		tv_content.setText(dayInfo.getContent());
		tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(dayInfo.getDate()));
		tv_tips.setText(TextUnit.getTimeDayGap(dayInfo.getDate()) + ","
				+ TextUnit.isPassCurYear(dayInfo.getDate()));
		// Remind types are -1 for none, or 0, 1, 7 and 30 days ahead. Any other value shows an
		// empty label.
		int remind_type = dayInfo.getRenmind_type();
		String type = "";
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
		Button btn_edit_memorial_day = (Button) view_memorial_day_dialog
				.findViewById(R.id.btn_edit_memorial_day);
		Button btn_delete_memorial_day = (Button) view_memorial_day_dialog
				.findViewById(R.id.btn_delete_memorial_day);
		btn_edit_memorial_day.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				view_memorial_day_dialog.dismiss();
				showAddMemorialDayDialog(dayInfo);
			}
		});
		btn_delete_memorial_day.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Delete asks for confirmation first. Confirming removes the row, cancels its
				// alarm and reloads with isChange true.
				Dialog dialog = new AlertDialog.Builder(mContext)
						.setMessage("删除?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										view_memorial_day_dialog.dismiss();
										DButil.getInstance(mContext)
												.deleteMemorialDay(
														dayInfo.getId());
										// cancle alarm
										Intent it = new Intent(mContext,
												AlarmReceiver.class);
										// Cancelling must rebuild the same request code as when
										// scheduling (id + MEMROIAL_DAY_BASE_ID). Extras are not part of
										// PendingIntent matching, so a bare Intent for
										// AlarmReceiver finds the alarm that was set with extras.
										int r_id = Integer.valueOf(String
												.valueOf(dayInfo.getId()
														+ MyDatabaseUtil.MEMROIAL_DAY_BASE_ID));
										PendingIntent pit = PendingIntent
												.getBroadcast(mContext,
														r_id, it,
														0);
										AlarmManager amr = (AlarmManager) mContext
												.getSystemService(Context.ALARM_SERVICE);
										amr.cancel(pit);
										load(true);

									}
								}).setNegativeButton("取消", null).create();
				dialog.show();
			}
		});
		view_memorial_day_dialog.show();
	}

	/**
	 * Add and edit dialog for a memorial day. A null dayInfo means add. The date is kept as a Long
	 * tag on tv_date and the remind type as an Integer tag on the radio group, and both are read
	 * back on save.
	 */
	void showAddMemorialDayDialog(final MemorialDayInfo dayInfo) {
		final Dialog add_dialog = new Dialog(mContext, R.style.theme_myDialog);
		add_dialog.setCanceledOnTouchOutside(true);
		add_dialog.setContentView(R.layout.dialog_add_memorial_day);
		final EditText et = (EditText) add_dialog.findViewById(R.id.et);
		final TextView tv_date = (TextView) add_dialog
				.findViewById(R.id.tv_date);
		Button btn_add_memorial_day = (Button) add_dialog
				.findViewById(R.id.btn_add_memorial_day);
		// Date-only picker. Unlike the event dialog, it does not pick a time of day.
		tv_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis((Long) tv_date.getTag());
				CommonHelper.showDatePicker(mContext, cal, new MyCallBack.MyCallBackLong() {
					@Override
					public void callBacklong(long time) {
						tv_date.setTag(time);
						tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(time));
					}
				});
			}
		});
		// Its tag holds the current remind type, and it is updated by the listener below.
		final RadioGroup remindGroup = (RadioGroup) add_dialog
				.findViewById(R.id.reming_group);
		// The tag is set before the matching button is checked, so save reads the stored type even
		// if the listener does not fire.
		if (dayInfo != null) {
			long date = dayInfo.getDate();
			int remind_type = dayInfo.getRenmind_type();
			et.setText(dayInfo.getContent());
			tv_date.setTag(date);
			tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(date));
			remindGroup.setTag(remind_type);
			switch (remind_type) {
			case -1:
				((RadioButton) remindGroup.findViewById(R.id.remind_none))
						.setChecked(true);
				break;
			case 0:
				((RadioButton) remindGroup.findViewById(R.id.remind_same))
						.setChecked(true);
				break;
			case 1:
				((RadioButton) remindGroup.findViewById(R.id.remind_day))
						.setChecked(true);
				break;
			case 7:
				((RadioButton) remindGroup.findViewById(R.id.remind_week))
						.setChecked(true);
				break;
			case 30:
				((RadioButton) remindGroup.findViewById(R.id.remind_month))
						.setChecked(true);
				break;

			default:
				break;
			}
		} else {
			// New memorial day: the date is today and the reminder is none (-1).
			tv_date.setTag(System.currentTimeMillis());
			tv_date.setText(TextUnit.getTimeStrYYMMDDWeek(System
					.currentTimeMillis()));
			remindGroup.setTag(-1);
		}
		// Maps each radio button to its remind type in days. Unknown ids leave the tag unchanged.
		remindGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						switch (arg1) {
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
		// Saves the memorial day, replaces its alarm when a reminder is chosen, then closes the
		// dialog and reloads. Empty content only shows a toast.
		btn_add_memorial_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et.getText().toString().length() != 0) {
					String content = et.getText().toString();
					// Unboxing the tags relies on both always having been set above, so a missing
					// tag would fail here.
					int remind_type = (Integer) remindGroup.getTag();
					long day_time = (Long) tv_date.getTag();
					long id;
					if (dayInfo == null) {
						id = DButil.getInstance(mContext).insertMemorialDay(
								content, day_time, remind_type);
					} else {
						// Editing cancels the previous alarm first, so a changed date or a
						// reminder turned off leaves no stale alarm.
						id = dayInfo.getId();
						DButil.getInstance(mContext).updateMemorialDay(id,
								content, day_time, remind_type);
						// cancle alarm
						Intent it = new Intent(mContext,
								AlarmReceiver.class);
						int r_id = Integer.valueOf(String.valueOf(dayInfo
								.getId() + MyDatabaseUtil.MEMROIAL_DAY_BASE_ID));
						PendingIntent pit = PendingIntent.getBroadcast(mContext,
								r_id, it, 0);
						AlarmManager amr = (AlarmManager) mContext
								.getSystemService(Context.ALARM_SERVICE);
						amr.cancel(pit);
					}
					// start alarm
					if (remind_type >= 0) {
						// Lead time in milliseconds. Example: type 7 gives 7 × 86400000 =
						// 604800000.
						long time_gap = 0;
						switch (remind_type) {
						case 0:
							time_gap = 0;
							break;
						case 1:
							time_gap = 1000L * 60 * 60 * 24;
							break;
						case 7:
							time_gap = 1000L * 60 * 60 * 24 * 7;
							break;
						case 30:
							time_gap = 1000L * 60 * 60 * 24 * 30;
							break;
						default:
							break;
						}
						// Only month and day are taken from the stored date, so the alarm repeats
						// by anniversary and not on the original date.
						int year = Math.max(TextUnit.getYear(day_time),
								TextUnit.getYear(System.currentTimeMillis()));
						int month = TextUnit.getMonth(day_time);
						int day = TextUnit.getDay(day_time);
						// The memorial alarm is set for the next occurrence of the day, moved
						// earlier by time_gap: in the stored date's year or the current one,
						// whichever is later, or the year after once that time has passed.
						long alarm_time = TextUnit.getLongFromDate(year,
								month - 1, day) - time_gap;
						// If the moment has already passed this year, the alarm moves to the same
						// day next year, with the same lead time.
						if (alarm_time < System.currentTimeMillis()) {
							alarm_time = TextUnit.getLongFromDate(year + 1,
									month - 1, day) - time_gap;
						}
						Intent it = new Intent(mContext,
								AlarmReceiver.class);
						it.putExtra("alarm_type", MyDatabaseUtil.KEY_ALARM_TYPE_MEMROIAL_DAY);
						it.putExtra("_id", Integer.valueOf(String.valueOf(id)));
						// Memorial alarms use request code MEMROIAL_DAY_BASE_ID + id so they cannot share a
						// PendingIntent with event alarms, which use the bare id. Example:
						// memorial id 5 gets 100000005 and event id 5 gets 5. The sum must fit in
						// an int or the parse throws.
						int r_id = Integer.valueOf(String
								.valueOf(MyDatabaseUtil.MEMROIAL_DAY_BASE_ID
										+ id));
						PendingIntent pit = PendingIntent.getBroadcast(mContext,
								r_id, it, PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager amr = (AlarmManager) mContext
								.getSystemService(Context.ALARM_SERVICE);
						amr.set(AlarmManager.RTC_WAKEUP,
								alarm_time, pit);
					}
					// The dialog closes and load(true) runs after the database write and the
					// alarm, so the lists show the new values.
					add_dialog.dismiss();
					load(true);
				} else {
					Toast.makeText(mContext, "说些什么吧~", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		add_dialog.show();
	}

	/**
	 * Read-only view of an event: content, remark, date, emphasis label and colour, and reminder
	 * details. Edit reopens the add dialog filled with this event, and delete removes it after
	 * confirmation.
	 */
	void showViewEventDialog(final EventInfo eventInfo) {
		final Dialog view_event_day_dialog = new Dialog(mContext,
				R.style.theme_myDialog);
		view_event_day_dialog.setCanceledOnTouchOutside(true);
		view_event_day_dialog
				.setContentView(R.layout.dialog_view_event);
		TextView tv_content = (TextView) view_event_day_dialog
				.findViewById(R.id.tv_content);
		TextView tv_remark = (TextView) view_event_day_dialog
				.findViewById(R.id.tv_remark);
		TextView tv_date = (TextView) view_event_day_dialog
				.findViewById(R.id.tv_date);
		TextView tv_em = (TextView) view_event_day_dialog
				.findViewById(R.id.tv_em);

		tv_content.setText(eventInfo.getContent());
		tv_remark.setText(eventInfo.getRemark());
		tv_date.setText(TextUnit.getTimeStrYYMMDDhhmmToday(eventInfo.getDate()));
		// Emphasis 1, 2 and 3 set a label and a theme colour. Other values leave the label at its
		// layout default.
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
		default:
			break;
		}
		// The whole reminder section is hidden when the event has no reminder. Otherwise it shows
		// the remind date.
		if (eventInfo.getIsTriggerRemind() > 0) {
			((TextView) view_event_day_dialog.findViewById(R.id.tv_remind_date))
					.setText(TextUnit
							.getTimeStrYYMMDDhhmmToday(eventInfo
									.getRemind_date()));
			String str = null;
			// Builds the reminder mode text from the vibrate and bell flags. If neither is set,
			// the mode row is hidden.
			if (eventInfo.getIsVibrate() > 0 && eventInfo.getIsBell() > 0) {
				str = "提示音/震动";
			} else if (eventInfo.getIsVibrate() > 0) {
				str = "震动";
			} else if (eventInfo.getIsBell() > 0) {
				str = "提示音";
			}
			if (str != null)
				((TextView) view_event_day_dialog
						.findViewById(R.id.tv_remind_mode)).setText(str);
			else {
				view_event_day_dialog.findViewById(R.id.ln_remiand_mode)
						.setVisibility(View.GONE);
			}

		} else {
			view_event_day_dialog.findViewById(R.id.ln_remind).setVisibility(
					View.GONE);
		}
		Button btn_edit_event = (Button) view_event_day_dialog
				.findViewById(R.id.btn_edit_event);
		Button btn_delete_event = (Button) view_event_day_dialog
				.findViewById(R.id.btn_delete_event);
		btn_edit_event.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				view_event_day_dialog.dismiss();
				showAddEventDialog(eventInfo);
			}
		});
		// Delete confirms, removes the event row, cancels its alarm and reloads with isChange
		// true.
		btn_delete_event.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Dialog dialog = new AlertDialog.Builder(mContext)
						.setMessage("删除?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										view_event_day_dialog.dismiss();
										DButil.getInstance(mContext)
												.deleteEvent(eventInfo.getId());
										// cancle alarm
										Intent it = new Intent(mContext,
												AlarmReceiver.class);
										// Event alarms use the bare event id as request code,
										// matching the code used when they were scheduled, so this
										// cancel finds them.
										int r_id = Integer
												.valueOf(String.valueOf(eventInfo
														.getId()));
										PendingIntent pit = PendingIntent
												.getBroadcast(mContext, r_id, it,
														0);
										AlarmManager amr = (AlarmManager) mContext
												.getSystemService(Context.ALARM_SERVICE);
										amr.cancel(pit);
										load(true);
									}
								}).setNegativeButton("取消", null).create();
				dialog.show();
			}
		});
		view_event_day_dialog.show();
	}
}
