package com.sql;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.lorvivan.BookInfo;
import com.lorvivan.DiaryInfo;
import com.lorvivan.EventInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DButilTest {

	@After
	public void tearDown() {
		DButil.close();
	}

	@Test
	public void rowsWrittenAreReadBackAndSurviveReopening() {
		Context context = RuntimeEnvironment.getApplication();
		MyDatabaseUtil db = DButil.getInstance(context);
		long book = db.insertBookByName("旅行");
		long diary = db.insertDiary((int) book, "标题", 1000L, "tag1@#@tag2", "晴", "开心", "正文", "a.jpg@#@b.jpg",
				"paper3", "#ff0000", 18);
		long event = db.insertEvent("开会", "备注", 2000L, 1, true, 1500L, false, true);
		db.insertMemorialDay("生日", 3000L, 7);
		db.addOrUpdateValue(MyDatabaseUtil.SETTING_KEY_TAGS, "a");
		db.addOrUpdateValue(MyDatabaseUtil.SETTING_KEY_TAGS, "b");

		DButil.close();
		db = DButil.getInstance(context);

		DiaryInfo d = db.fetchDiaryByIdEntiy((int) diary);
		assertEquals((int) book, d.getType());
		assertEquals("a.jpg@#@b.jpg", d.getPhotos());
		assertEquals(18, d.getText_size());
		assertEquals("旅行", db.fetchBookNameById((int) book).getName());
		BookInfo b = db.fetchBookNameById((int) book);
		assertEquals("", b.getPwd());
		EventInfo e = db.fetchEventByIDEntiy((int) event).get(0);
		assertEquals(1, e.getIsTriggerRemind());
		assertEquals(-1, e.getIsVibrate());
		Cursor c = db.fetchMemorialDay();
		c.moveToFirst();
		assertEquals("生日", c.getString(c.getColumnIndex(MyDatabaseUtil.KEY_MEMROIAL_CONTENT)));
		assertEquals(7, c.getInt(c.getColumnIndex(MyDatabaseUtil.KEY_MEMROIAL_REMIND_TYPE)));
		c.close();
		assertEquals("b", db.findSettingValue(MyDatabaseUtil.SETTING_KEY_TAGS));
	}

	@Test
	public void diariesWithoutABookStayWithBookOneWhenItIsLocked() {
		Context context = RuntimeEnvironment.getApplication();
		MyDatabaseUtil db = DButil.getInstance(context);
		db.insertBookByName("默认");
		db.insertDiary(1, "", 1000L, "", "", "", "旧日记", "", "", "", 16);
		// A diary of an earlier version, with no book.
		SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath(MyDatabaseUtil.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		file.execSQL("UPDATE table_diary SET _type = NULL");
		file.close();
		db.updateBookByPwd(1, "abc");
		assertEquals(0, db.fetchAllDiaryEntiyForTimeline().size());
		assertEquals(0, db.fetchDiaryEntiyInTimeForCalendar(0, 2000L).size());
	}
}
