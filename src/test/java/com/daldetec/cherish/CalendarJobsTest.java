/*
 * Drives the calendar screen, the event page, calendar labels, memorial days and reminder alarms
 * through Robolectric, on a fixed 360x640dp screen in Shanghai time. The calendar is read by
 * drawing CalendarView onto Screen, a Canvas that records every drawText and drawBitmap call.
 * Screen groups those texts into day cells by order and height, and drops each icon into a cell by
 * its column. days() turns the cells into an array indexed by day of month. tap() and swipe() use
 * the same cell positions to aim their touches. Alarms are checked through ShadowAlarmManager's
 * scheduled entries, and the before/after pair swaps the default time zone and puts it back.
 */
package com.daldetec.cherish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.android.picker.DatePicker;
import com.ai.android.picker.NumberPicker;
import com.ai.android.picker.TimePicker;
import com.adapter.MemorialDayAdapter;
import com.lorvivan.EventInfo;
import com.lorvivan.MemorialDayInfo;
import com.tool.TextUnit;
import com.ui.CalendarView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** Issue 11: the calendar, events, calendar labels, memorial days and reminders. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarJobsTest extends AppTest {

	/**
	 * The default zone in force before each test, restored after it so other tests keep their
	 * zone.
	 */
	private TimeZone zone;

	@Before
	public void chinaTime() {
		zone = TimeZone.getDefault();
		// Lunar texts, today's mark and day boundaries are computed in this zone. daysTo() uses
		// the same zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void monthShowsLunarDaysHolidaysTodayAndMarksAndTurnsByButtonAndSwipe() throws Exception {
		signedIn();
		// TextUnit months are 0-based, so 1 is February.
		long feb10 = TextUnit.getLongFromDate(2026, 1, 10, 9, 0);
		db().insertDiary(1, "日记", feb10, "", "", "", "内容", "", "", "", 16);
		db().insertMemorialDay("相识", feb10, -1);
		db().insertEvent("聚餐", "", TextUnit.getLongFromDate(2026, 1, 16, 18, 0), 1, false, 0, false, false);
		Activity cal = calendar();
		// The calendar's background is the theme's calendar color.
		assertEquals(app().getResources().getColor(ThemeManager.CALENDAR_BG_COLOR),
				((ColorDrawable) view(cal).getBackground()).getColor());
		String[] days = days(cal);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		assertTrue(days[today], days[today].startsWith("*"));
		// Only one cell carries the today mark. Splitting the joined cells on "*" with limit -1
		// gives one more piece than there are marks, e.g. "a*b" gives two pieces for one mark.
		assertEquals(1, String.join("", days).split("\\*", -1).length - 1);

		// Here the month is 1-based, so 2 is February.
		month(cal, 2026, 2);
		days = days(cal);
		assertEquals("初八", days[24]);
		assertEquals("立春", days[4]);
		// Day 10 has both the diary and the memorial day, so it gets both icons. Day 16 gets the
		// event icon.
		assertEquals("小年+diary+memorial", days[10]);
		assertEquals("情人节 班", days[14]);
		assertEquals("除夕 休+event", days[16]);
		assertEquals("春节 休", days[17]);
		assertEquals("十二 班", days[28]);

		// The picked day lists its memorial day and its diary.
		tap(cal, 10);
		assertEquals("[纪念日, 相识, 日记, 日记]", lists(cal));
		// a swipe turns the month and the picked day with it, as the buttons do
		swipe(cal, -1);
		assertEquals("2026年3月", title(cal));
		assertEquals("二月", days(cal)[19]);
		// After the swipe, the picked day is in March, which has no entries.
		assertEquals("[]", lists(cal));
		swipe(cal, 1);
		assertEquals("2026年2月", title(cal));
		assertEquals("[纪念日, 相识, 日记, 日记]", lists(cal));
	}

	@Test
	public void pickedDayListsItsDiaryEventAndMemorialOpensTheDiaryAndWritesOneForTheDay() throws Exception {
		signedIn();
		long feb10 = TextUnit.getLongFromDate(2026, 1, 10, 9, 0);
		long id = db().insertDiary(1, "早安", feb10, "", "晴", "开心", "内容", "", "", "", 16);
		db().insertMemorialDay("相识", feb10, -1);
		db().insertEvent("开会", "", TextUnit.getLongFromDate(2026, 1, 10, 15, 0), 1, false, 0, false, false);
		// An event on the 11th must not appear under the 10th.
		db().insertEvent("别的日子", "", TextUnit.getLongFromDate(2026, 1, 11, 15, 0), 1, false, 0, false, false);
		Activity cal = calendar();
		month(cal, 2026, 2);
		tap(cal, 10);
		assertEquals("[事件, 15:00, 开会, 纪念日, 相识, 日记, 早安, 晴, 开心]", lists(cal));

		((ViewGroup) cal.findViewById(R.id.diary_container)).getChildAt(0).performClick();
		Intent view = nextStarted();
		assertEquals(ViewDiaryActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(id, view.getIntExtra("id", -1));

		click(cal, R.id.btn_create);
		// The first choice of the create dialog opens the add-diary screen.
		click(dialog(), R.id.btn_one);
		Activity add = follow();
		assertTrue(add instanceof AddDiaryActivity);
		type(add, R.id.et_content, "又一篇");
		click(add, R.id.btn_save);
		settle();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// receiveResult hands RESULT_OK to the calendar, which then shows two diary rows.
		shadowOf(cal).receiveResult(new Intent(cal, AddDiaryActivity.class), Activity.RESULT_OK, null);
		assertEquals(2, ((ViewGroup) cal.findViewById(R.id.diary_container)).getChildCount());
		// feb10 is 09:00, so minus 9 h and plus 15 h spans 00:00 to 24:00 of Feb 10. The new diary
		// falls inside that span, dated on the picked day.
		assertEquals("2026年02月10日", TextUnit.getTimeStrYYMMDD(db().fetchDiaryEntiyInTimeForCalendar(
				feb10 - 9 * 3600000L, feb10 + 15 * 3600000L).get(0).getDate()));
	}

	@Test
	public void calendarEventIsAddedViewedEditedAndDeletedWithItsAlarm() throws Exception {
		member();
		Activity cal = calendar();
		month(cal, 2026, 2);
		tap(cal, 21);
		click(cal, R.id.btn_create);
		// The second choice opens the event dialog. The date helpers here take 1-based months.
		click(dialog(), R.id.btn_two);
		Dialog add = dialog();
		type(add, R.id.et, "开会");
		type(add, R.id.et_remark, "带电脑");
		click(add, R.id.tv_date);
		pick(dialog(), 2026, 2, 21, 15, 30);
		click(add, R.id.rb_em_yellow);
		click(add, R.id.cb_remind_open);
		click(add, R.id.cb_remind_vibrate);
		click(add, R.id.tv_remind_date);
		// The reminder time is 15:00 on the event's day, with vibration on.
		pick(dialog(), 2026, 2, 21, 15, 0);
		click(add, R.id.btn_add_event_now);
		assertEquals("[事件, 15:30, 开会]", lists(cal));
		assertEquals(Activity.RESULT_OK, shadowOf(cal).getResultCode());
		// the alarm rings three minutes before the reminder, under the event's id
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// 15:00 minus three minutes gives 14:57.
		assertEquals(TextUnit.getLongFromDate(2026, 1, 21, 14, 57), alarm.triggerAtTime);
		// The request code is the event's id, 1.
		assertEquals(1, shadowOf(alarm.operation).getRequestCode());
		assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_type", 0));

		((ViewGroup) cal.findViewById(R.id.event_container)).getChildAt(0).performClick();
		Dialog view = dialog();
		assertEquals("[重要, 开会, 带电脑, 2026年02月21日 15:30, 2026年02月21日 15:00, 震动, 编辑, 删除]", texts(view));
		click(view, R.id.btn_edit_event);
		Dialog edit = dialog();
		type(edit, R.id.et, "开大会");
		// Unticking the reminder and saving removes the alarm.
		click(edit, R.id.cb_remind_open);
		click(edit, R.id.btn_add_event_now);
		assertEquals("[事件, 15:30, 开大会]", lists(cal));
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		((ViewGroup) cal.findViewById(R.id.event_container)).getChildAt(0).performClick();
		click(dialog(), R.id.btn_delete_event);
		yes();
		assertEquals("[]", lists(cal));
		assertTrue(db().fetchAllEventEntiy().isEmpty());
	}

	@Test
	public void eventPageShowsCalendarChangesSortsByPriorityKeepsItsPlaceAndDeletes() throws Exception {
		signedIn();
		member();
		// home pages as a member customises them: the calendar first, then the events
		db().addOrUpdateValue("_key_home_custome", "{\"items\":[{\"name\":\"日历\",\"isEnter\":true},"
				+ "{\"name\":\"待办事项\",\"isEnter\":false}]}");
		for (int i = 1; i <= 30; i++) {
			// Priority is 1 + i % 3. Multiples of 3 get 1 (red), i % 3 == 1 gets 2 and i % 3 == 2
			// gets 3.
			db().insertEvent("事" + i, "", TextUnit.getLongFromDate(2026, 0, i, 9, 0), 1 + i % 3, false, 0, false, false);
		}
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_create);
		click(dialog(), R.id.btn_two);
		type(dialog(), R.id.et, "新事件");
		click(dialog(), R.id.btn_add_event_now);
		// Page 1 is the events page, set by the custom home order above.
		main.pagersView.setCurrentItem(1);
		idle();
		ListView lv = (ListView) main.myModuleEvent.rootView.findViewById(R.id.lv_event);
		assertEquals("新事件", name(lv, 0));

		click(main, R.id.ln_event_sort);
		click(dialog(), R.id.btn_sort_event_em);
		// red (1) first, then yellow (2), then green (3), each by time, latest first
		assertEquals("新事件 事30 事27", name(lv, 0) + " " + name(lv, 1) + " " + name(lv, 2));
		// Ten red events (3..30) follow 新事件, filling positions 0 to 10. Position 11 starts yellow
		// with its latest event, 事28.
		assertEquals("事28", name(lv, 11));
		click(main, R.id.ln_event_sort);
		click(dialog(), R.id.btn_sort_evnet_time);
		assertEquals("事30", name(lv, 1));

		// After the list is scrolled, editing a lower row and saving must keep the first visible
		// row.
		drag(lv, -600);
		int first = lv.getFirstVisiblePosition();
		assertTrue(first > 3);
		shadowOf(lv).performItemClick(first + 1);
		click(dialog(), R.id.btn_edit_event);
		click(dialog(), R.id.btn_add_event_now);
		assertEquals(first, lv.getFirstVisiblePosition());

		shadowOf(lv).populateItems();
		// A long press on row 0 opens an item menu, and its item 1 deletes. With 31 events,
		// deleting 新事件 leaves 30 and puts 事30 first.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		idle();
		shadowOf((AlertDialog) dialog()).clickOnItem(1);
		assertEquals(30, db().fetchAllEventEntiy().size());
		assertEquals("事30", name(lv, 0));
	}

	@Test
	public void eventSortPickedWithTheBoxTickedIsKeptForTheNextStart() throws Exception {
		signedIn();
		db().insertEvent("普通", "", TextUnit.getLongFromDate(2026, 0, 2, 9, 0), 3, false, 0, false, false);
		// 紧急 is earlier but red, and 普通 is later but green. Time order and priority order
		// therefore differ.
		db().insertEvent("紧急", "", TextUnit.getLongFromDate(2026, 0, 1, 9, 0), 1, false, 0, false, false);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ln_event_sort);
		CheckBox box = (CheckBox) dialog().findViewById(R.id.cb_default_show_setting);
		assertFalse(box.isChecked());
		// Ticking the box before picking a sort keeps that sort for the next start.
		box.performClick();
		click(dialog(), R.id.btn_sort_event_em);

		main = start(MainActivity.class);
		ListView lv = (ListView) main.myModuleEvent.rootView.findViewById(R.id.lv_event);
		assertEquals("紧急 普通", name(lv, 0) + " " + name(lv, 1));
		click(main, R.id.ln_event_sort);
		box = (CheckBox) dialog().findViewById(R.id.cb_default_show_setting);
		assertTrue(box.isChecked());
		// A sort picked with the box unticked applies at once. The next start still shows the kept
		// priority sort, with 紧急 first.
		box.performClick();
		click(dialog(), R.id.btn_sort_evnet_time);
		assertEquals("普通", name(lv, 0));
		click(main, R.id.ln_event_sort);
		assertFalse(((CheckBox) dialog().findViewById(R.id.cb_default_show_setting)).isChecked());
		assertEquals("紧急", name((ListView) start(MainActivity.class).myModuleEvent.rootView.findViewById(R.id.lv_event), 0));
	}

	@Test
	public void labelsAreAddedEditedDeletedSavedAndDrawnOnTheirDays() throws Exception {
		Activity cal = calendar();
		month(cal, 2026, 2);
		click(cal, R.id.btn_add_calendar_event);
		Dialog list = dialog();
		label(list, "发薪", false, 15);
		label(list, "健身", true, 3);
		// Day 0 leaves the dialog's own day, which the list shows as the 1st.
		label(list, "交租", false, 0);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		shadowOf(lv).populateItems();
		assertEquals("[每月15日, 发薪, 每周三, 健身, 每月1日, 交租, 添加]", texts(list));
		shadowOf(lv).performItemClick(0);
		click(dialog(), R.id.btn_edit);
		Dialog edit = dialog();
		assertEquals("每月 15号", ((TextView) edit.findViewById(R.id.tv_date)).getText().toString());
		click(edit, R.id.tv_date);
		((NumberPicker) dialog().findViewById(R.id.numberpicker)).setValue(20);
		click(dialog(), R.id.btn_ok);
		click(edit, R.id.btn_add_event_now);
		shadowOf(lv).performItemClick(2);
		// Row 2 is 交租.
		click(dialog(), R.id.btn_delete);
		list.dismiss();
		idle();
		// Type 1 is monthly with its day of month, and type 2 is weekly with day 3.
		assertEquals("{\"data\":[{\"type\":1,\"day\":20,\"name\":\"发薪\"},{\"type\":2,\"day\":3,\"name\":\"健身\"}]}",
				db().findSettingValue("_key_calendar_event"));

		// drawn by a new calendar screen: Wednesdays (Feb 18 is a rest day) and the 20th
		Activity again = calendar();
		month(again, 2026, 2);
		String[] days = days(again);
		// Feb 1 2026 is a Sunday, so the Wednesdays are the 4th, 11th, 18th and 25th, and each
		// shows 健身. The 1st and 3rd show no label.
		assertEquals("十四|十六|立春 健身|廿四 健身|廿八 休|雨水 健身|初四 发薪|初九 健身", days[1] + "|" + days[3] + "|"
				+ days[4] + "|" + days[11] + "|" + days[15] + "|" + days[18] + "|" + days[20] + "|" + days[25]);
	}

	@Test
	public void memorialDaysAreAddedEditedDeletedWithCountLunarDateAndReminders() throws Exception {
		signedIn();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tv_memorial);
		Activity mem = follow();
		assertEquals("[返回, 添加, 还没有纪念日]", texts(mem));
		memorial(mem, "相识", 2020, 5, 20, R.id.remind_day);
		// Non-members get a toast and no alarm.
		assertEquals("亲，小爱会员专享提醒功能哦~", toast());
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		member();
		memorial(mem, "生日", 1990, 1, 28, R.id.remind_week);
		// the alarm: a week before the next birthday still ahead (Jan 21), under 100000000 + id
		LocalDate tomorrow = LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(1);
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Once tomorrow is past day 21 of the year, this year's Jan 21 is already here or gone, so
		// the alarm moves to next year. For example, on Jan 20 tomorrow is day 21, so the alarm
		// stays this year.
		assertEquals(TextUnit.getLongFromDate(tomorrow.getYear() + (tomorrow.getDayOfYear() > 21 ? 1 : 0), 0, 21),
				alarm.triggerAtTime);
		// 生日 is the second memorial day, id 2.
		assertEquals(100000002, shadowOf(alarm.operation).getRequestCode());
		assertEquals(2, shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_type", 0));
		ListView lv = (ListView) mem.findViewById(R.id.lv);
		shadowOf(lv).populateItems();
		assertEquals("[生日, 1990年01月28日 星期日  (正月 初二), 距离下次" + daysTo(1, 28) + "天]", texts(lv.getChildAt(1)));
		assertEquals("[相识, 2020年05月20日 星期三  (四月 廿八), 距离下次" + daysTo(5, 20) + "天]", texts(lv.getChildAt(0)));

		shadowOf(lv).performItemClick(1);
		click(dialog(), R.id.btn_edit_memorial_day);
		Dialog edit = dialog();
		// Switching the reminder off and saving removes the alarm.
		click(edit, R.id.remind_none);
		type(edit, R.id.et, "妈妈生日");
		click(edit, R.id.btn_add_memorial_day);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// Row 0 is 相识. After it is deleted, only the edited birthday remains.
		shadowOf(lv).performItemClick(0);
		click(dialog(), R.id.btn_delete_memorial_day);
		yes();
		shadowOf(lv).populateItems();
		assertEquals("[返回, 添加, 妈妈生日, 1990年01月28日 星期日  (正月 初二), 距离下次" + daysTo(1, 28) + "天]", texts(mem));
		// The screen reports RESULT_OK so its caller reloads.
		assertEquals(Activity.RESULT_OK, shadowOf(mem).getResultCode());
	}

	@Test
	public void memorialChangesReachTheCalendarPageAndTheCalendarEditsAndDeletesThem() throws Exception {
		signedIn();
		member();
		// The custom home order makes the calendar a home page. The memorial list goes there after
		// the result arrives.
		db().addOrUpdateValue("_key_home_custome", "{\"items\":[{\"name\":\"日历\",\"isEnter\":true}]}");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tv_memorial);
		Activity mem = follow();
		click(mem, R.id.btn_add);
		type(dialog(), R.id.et, "今天纪念");
		// No date is picked, so the memorial day is today.
		click(dialog(), R.id.btn_add_memorial_day);
		mem.finish();
		// The memorial screen's result code is handed back to the main screen.
		shadowOf(main).receiveResult(new Intent(main, MemorialActivity.class), shadowOf(mem).getResultCode(), null);
		assertEquals("[纪念日, 今天纪念]", lists(main));

		((ViewGroup) main.findViewById(R.id.memorial_container)).getChildAt(0).performClick();
		Dialog view = dialog();
		assertEquals("就是今天,今年的就是今天", ((TextView) view.findViewById(R.id.tv_tips)).getText().toString());
		click(view, R.id.btn_edit_memorial_day);
		Dialog edit = dialog();
		type(edit, R.id.et, "改过的纪念");
		click(edit, R.id.remind_same);
		click(edit, R.id.btn_add_memorial_day);
		assertEquals("[纪念日, 改过的纪念]", lists(main));
		Calendar now = Calendar.getInstance();
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(TextUnit.getLongFromDate(now.get(Calendar.YEAR) + 1, now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH)), alarm.triggerAtTime);
		assertEquals(100000001, shadowOf(alarm.operation).getRequestCode());

		((ViewGroup) main.findViewById(R.id.memorial_container)).getChildAt(0).performClick();
		click(dialog(), R.id.btn_delete_memorial_day);
		yes();
		assertEquals("[]", lists(main));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void remindersOpenTheirScreensWithTextVibrationAndSound() throws Exception {
		signedIn();
		member();
		MainActivity main = start(MainActivity.class);
		// Page 1 holds the event list, where the create button makes an event.
		main.pagersView.setCurrentItem(1);
		click(main, R.id.btn_create);
		Dialog add = dialog();
		type(add, R.id.et, "吃药");
		click(add, R.id.cb_remind_open);
		click(add, R.id.cb_remind_bell);
		click(add, R.id.btn_add_event_now);
		// a reminder closed at once, or of an event whose reminder is off, neither rings nor vibrates
		db().insertEvent("不提醒", "", System.currentTimeMillis(), 1, false, 0, true, true);
		// Event 2 was inserted with its last two flags true, and its screen finishes at once
		// without taking a wake lock.
		assertTrue(remind(RemindEventActivity.class, 2).isFinishing());
		assertNull(ShadowPowerManager.getLatestWakeLock());
		// Closing event 1's screen at once leaves no notification and no vibration two seconds
		// later.
		click(remind(RemindEventActivity.class, 1), R.id.btn_ok);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// Firing the alarm's PendingIntent starts the reminder screen for the event.
		alarms().getNextScheduledAlarm().operation.send();
		idle();
		Activity remind = follow();
		assertTrue(remind instanceof RemindEventActivity);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(texts(remind), texts(remind).startsWith("[紧急, 吃药, "));
		assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// The bell reminder posts one notification and does not vibrate.
		assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
		click(remind, R.id.btn_ok);
		assertTrue(remind.isFinishing());

		click(main, R.id.tv_memorial);
		Activity mem = follow();
		memorial(mem, "结婚", 2015, 10, 1, R.id.remind_same);
		// Closing at once through the edit button stops the memorial reminder from vibrating. When
		// the alarm fires later, it does vibrate.
		click(remind(RemindMemorialDayActivity.class, 1), R.id.btn_edit_memorial_day);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		alarms().getNextScheduledAlarm().operation.send();
		idle();
		remind = follow();
		assertTrue(remind instanceof RemindMemorialDayActivity);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("[结婚, 2015年10月01日 星期四, 知道了]", texts(remind));
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// an alarm of no known type opens nothing
		new AlarmReceiver().onReceive(app(), new Intent().putExtra("_id", 1));
		assertNull(nextStarted());
	}

	@Test
	public void memorialRowCountsTheDaysAheadRoundedUp() {
		MemorialDayInfo info = new MemorialDayInfo();
		info.setContent("旅行");
		// 73 h ahead is just over 3 days, which rounds up to 4.
		info.setDate(System.currentTimeMillis() + 73 * 3600000L);
		View row = new MemorialDayAdapter(app(), new ArrayList<MemorialDayInfo>(Arrays.asList(info))).getView(0, null, null);
		assertEquals("还有4天", ((TextView) row.findViewById(R.id.tv_gap)).getText().toString());
	}

	// ---------------------------------------------------------------- helpers

	/** The calendar screen, opened from the side menu of the main screen. */
	private static Activity calendar() throws Exception {
		signedIn();
		// The calendar screen is the one the tv_calendar tap starts.
		click(start(MainActivity.class), R.id.tv_calendar);
		return follow();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	private static CalendarView view(Activity a) {
		return (CalendarView) a.findViewById(R.id.calendar);
	}

	/** Goes to the month by the previous and next buttons. */
	private static void month(Activity a, int year, int month) {
		Calendar c = Calendar.getInstance();
		c.setTime(view(a).getCurDate());
		// n is the month distance. From Dec 2025 (Calendar month 11) to Feb 2026: 12 + 2 - 1 - 11
		// = 2, which gives two taps of next. Each tap moves n one step toward 0.
		for (int n = (year - c.get(Calendar.YEAR)) * 12 + month - 1 - c.get(Calendar.MONTH); n != 0; n -= Integer.signum(n)) {
			click(a, n > 0 ? R.id.btn_next_month : R.id.btn_pre_month);
		}
		assertEquals(year + "年" + month + "月", title(a));
	}

	/** The texts of the picked day's lists under the month. */
	private static String lists(Activity a) {
		// The parent of the event title holds all of the picked day's lists.
		return texts((View) a.findViewById(R.id.title_event).getParent());
	}

	/**
	 * What the calendar draws for each day of the shown month (index = day): the lunar text, the
	 * mark (休, 班 or a label) and the icons (+diary, +memorial, +event); "*" before today.
	 */
	private static String[] days(Activity a) {
		new Screen(view(a)); // a frame, as the device draws one before the marks are read
		// Marks appear only after the first frame and some posted work, so the second frame is the
		// one read.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Screen s = new Screen(view(a));
		// Six rows of seven make 42 cells. Index 0 stays empty and day d maps to cell first + d -
		// 1, so the last entries can be days of the next month.
		String[] days = new String[43 - s.first];
		for (int d = 1; d < days.length; d++) {
			days[d] = s.cells.get(s.first + d - 1);
		}
		return days;
	}

	/** One frame of the calendar, read back cell by cell. */
	private static class Screen extends Canvas {
		/**
		 * Each entry is text, x, baseline y and paint color.
		 */
		final List<Object[]> texts = new ArrayList<Object[]>();
		/**
		 * Each entry is the bitmap's resource id, x and y.
		 */
		final List<Object[]> icons = new ArrayList<Object[]>();
		final List<String> cells = new ArrayList<String>();
		/**
		 * The x and baseline y of each cell's number, used to place icons and to aim touches.
		 */
		final List<float[]> at = new ArrayList<float[]>();
		/**
		 * Index of the cell showing day 1 of the month.
		 */
		int first;

		Screen(CalendarView cv) {
			super(Bitmap.createBitmap(cv.getWidth(), cv.getHeight(), Bitmap.Config.ARGB_8888));
			cv.draw(this);
			int today = cv.getResources().getColor(ThemeManager.CALENDAR_TODAY_COLOR);
			// after the week titles each cell draws its number, its lunar text and a mark above
			List<String> numbers = new ArrayList<String>();
			// Starts at 7 to skip the week titles. Each cell draws its number, then its lunar
			// text, then possibly a mark.
			for (int k = 7; k < texts.size();) {
				Object[] n = texts.get(k++);
				// Today is told apart by the number's color.
				String cell = ((Integer) n[3] == today ? "*" : "") + texts.get(k++)[0];
				// A following text drawn higher than the number is the cell's mark. Otherwise that
				// text starts the next cell.
				if (k < texts.size() && (Float) texts.get(k)[2] < (Float) n[2]) {
					cell += " " + texts.get(k++)[0];
				}
				numbers.add((String) n[0]);
				cells.add(cell);
				at.add(new float[] { (Float) n[1], (Float) n[2] });
			}
			first = numbers.indexOf("1");
			for (Object[] icon : icons) {
				// an icon sits in its cell's column, above the cell's number
				int j = (int) ((Float) icon[1] / (cv.getWidth() / 7f));
				// Moves down a row while that cell's number lies above the icon.
				while (at.get(j)[1] < (Float) icon[2]) {
					j += 7;
				}
				int res = (Integer) icon[0];
				cells.set(j, cells.get(j) + (res == ThemeManager.CALENDAR_ICON_DIARY ? "+diary"
						: res == ThemeManager.CALENDAR_ICON_MEMORIAL ? "+memorial" : "+event"));
			}
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(new Object[] { text, x, y, paint.getColor() });
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
			icons.add(new Object[] { shadowOf(bitmap).getCreatedFromResId(), x, y });
		}
	}

	private static void tap(Activity a, int day) {
		// Touches the cell without moving, which picks that day.
		touch(view(a), day, 0);
	}

	/** A swipe across the calendar: 1 to the right, -1 to the left. */
	private static void swipe(Activity a, int direction) {
		// Swipes over day 10's cell by a third of the view's width.
		touch(view(a), 10, direction * view(a).getWidth() / 3f);
	}

	private static void touch(CalendarView cv, int day, float dx) {
		Screen s = new Screen(cv);
		float[] at = s.at.get(s.first + day - 1);
		long time = SystemClock.uptimeMillis();
		// 2 px right of and above the number's baseline puts the touch inside the cell. The up
		// comes 50 ms later and is shifted by dx.
		cv.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] - 2, 0));
		cv.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + 2 + dx, at[1] - 2, 0));
		idle();
	}

	/** A finger drags the view by dy pixels, slowly, and lets go. */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 100 ms apart, each a tenth of dy, then an up at 1100 ms.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle();
	}

	/** Picks a date (month 1 to 12) and time in the picker dialog. */
	private static void pick(Dialog d, int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// The month is 1-based here and turned 0-based for Calendar.
		c.set(year, month - 1, day, hour, minute);
		((DatePicker) d.findViewById(R.id.datePicker)).setCalendar(c);
		// Date-only dialogs have no time picker.
		if (d.findViewById(R.id.timePicker) != null) {
			((TimePicker) d.findViewById(R.id.timePicker)).setCalendar(c);
		}
		click(d, R.id.btn_ok);
	}

	/** Adds a calendar label in the label list dialog (day 0: the dialog's day). */
	private static void label(Dialog list, String name, boolean weekly, int day) {
		click(list, R.id.btn_ok);
		Dialog add = dialog();
		type(add, R.id.et, name);
		if (weekly) {
			click(add, R.id.type_week);
		}
		// Day 0 skips the day picker.
		if (day > 0) {
			click(add, R.id.tv_date);
			((NumberPicker) dialog().findViewById(R.id.numberpicker)).setValue(day);
			click(dialog(), R.id.btn_ok);
		}
		click(add, R.id.btn_add_event_now);
	}

	private static void memorial(Activity mem, String content, int year, int month, int day, int remind) {
		click(mem, R.id.btn_add);
		Dialog add = dialog();
		type(add, R.id.et, content);
		click(add, R.id.tv_date);
		// Picks the day at 12:00.
		pick(dialog(), year, month, day, 12, 0);
		click(add, remind);
		click(add, R.id.btn_add_memorial_day);
	}

	/** Days from today to the next anniversary of the month and day. */
	private static long daysTo(int month, int day) {
		LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
		LocalDate next = today.withMonth(month).withDayOfMonth(day);
		// Moves to next year once this year's date has passed. Today gives 0.
		return ChronoUnit.DAYS.between(today, next.isBefore(today) ? next.plusYears(1) : next);
	}

	/** A reminder screen for the row id, as an alarm opens it. */
	private static Activity remind(Class<? extends Activity> c, int id) {
		// "_id" is the row id, passed as the alarm's intent passes it.
		return start(c, new Intent(app(), c).putExtra("_id", id));
	}

	private static String name(ListView lv, int position) {
		// The event content at that adapter position, whether or not the row is on screen.
		return ((EventInfo) lv.getAdapter().getItem(position)).getContent();
	}

	private static void yes() {
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}
}
