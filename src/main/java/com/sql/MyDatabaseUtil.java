/*
 * Stores diaries, diary books, events, memorial days, account entries and key/value settings in
 * one local SQLite database, and maps rows to DiaryInfo, EventInfo, AccountInfo and BookInfo
 * objects. Callers build it with a Context, call open() before any query or write, and call
 * close() when done; every method works through the single mSQLiteDatabase handle that open()
 * sets. Methods returning lists hand their cursor to a private decode method that reads every row
 * and closes the cursor, while methods returning a Cursor leave closing to the caller. A diary
 * stores its book id in the _type column, and the by-book queries, the deletion and the timeline
 * and calendar filters all treat a NULL there as book 1. The nested DatabaseHelper creates the
 * tables on first open and adds missing tables and columns when it finds an older schema version.
 */
package com.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvivan.AccountInfo;
import com.lorvivan.BookInfo;
import com.lorvivan.DiaryInfo;
import com.lorvivan.EventInfo;

import java.util.ArrayList;
import java.util.List;

public class MyDatabaseUtil {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 * handleIOSVersion also writes this value into t_version.
	 */
	private static final int DB_VERSION = 7;
	public static final String DB_NAME = "my.db";

	/**
	 * Column names are shared across tables: KEY_ID is the primary key column of every table, and
	 * several table-specific keys below repeat the same strings (_content, _date, _type), so
	 * either constant names the same column.
	 */
	public static final String TABLE_DIARY = "table_diary";
	public static final String KEY_ID = "_id";
	/**
	 * In the diary table this column holds the diary's book id. insertDiary and updateDiary write
	 * book_id here, and NULL counts as book 1.
	 */
	public static final String KEY_TYPE = "_type";
	public static final String KEY_TITLE = "_title";
	public static final String KEY_WEATHER = "_weather";
	public static final String KEY_EMOTION = "_emotion";
	public static final String KEY_PAPER = "_paper";
	public static final String KEY_COLOR = "_color";
	public static final String KEY_TEXT_SIZE = "_text_size";
	public static final String KEY_TAG = "_tag";
	public static final String KEY_CONTENT = "_content";
	/**
	 * Holds photo paths joined with MY_SPRITER.
	 */
	public static final String KEY_PICS = "_pics";
	public static final String KEY_DATE = "_date";
	/**
	 * These three columns are created in the diary and event tables, but no method in this class
	 * reads or writes them.
	 */
	public static final String KEY_BASE_COLUMN_1 = "_base_column_1";
	public static final String KEY_BASE_COLUMN_2 = "_base_column_2";
	public static final String KEY_BASE_COLUMN_3 = "_base_column_3";

	/**
	 * Because _id is INTEGER PRIMARY KEY it aliases the SQLite rowid, so the id returned by insert
	 * is the value later passed to the by-id methods.
	 */
	private static final String CREATE_TABLE_DIARY = "CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "(" + KEY_ID
			+ " INTEGER PRIMARY KEY," + KEY_TYPE + " INTEGER," + KEY_DATE + " INTEGER," + KEY_TITLE + " TEXT,"
			+ KEY_WEATHER + " TEXT," + KEY_EMOTION + " TEXT," + KEY_CONTENT + " TEXT," + KEY_PICS + " TEXT,"
			+ KEY_PAPER + " TEXT, " + KEY_COLOR + " TEXT, " + KEY_TEXT_SIZE + " INTEGER, " + KEY_TAG + " TEXT, "
			+ KEY_BASE_COLUMN_1 + " TEXT, " + KEY_BASE_COLUMN_2 + " TEXT," + KEY_BASE_COLUMN_3 + " TEXT)";

	/**
	 * Content and date repeat the strings of KEY_CONTENT and KEY_DATE, which is why
	 * CREATE_TABLE_EVENT uses those constants while insertEvent uses the KEY_EVENT_ ones.
	 */
	public static final String TABLE_EVENT = "table_event";
	public static final String KEY_EVENT_CONTENT = "_content";
	public static final String KEY_EVENT_REMARK = "_remark";
	public static final String KEY_EVENT_DATE = "_date";
	public static final String KEY_EVENT_EM = "_em";
	public static final String KEY_EVENT_TOP = "_top";
	/**
	 * insertEvent and updateEvent store the remind, vibrate and bell flags as 1 for on and -1 for
	 * off, not as 0 and 1.
	 */
	public static final String KEY_EVENT_REMIND_OPEN = "_remind_open";
	public static final String KEY_EVENT_REMIND_DATE = "_remind_date";
	public static final String KEY_EVENT_REMIND_VIBRATE = "_remind_vibrate";
	public static final String KEY_EVENT_REMIND_BELL = "_remind_bell";
	public static final String KEY_EVENT_REMIND_BELL_SRC = "_remind_bell_src";

	private static final String CREATE_TABLE_EVENT = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT + "(" + KEY_ID
			+ " INTEGER PRIMARY KEY," + KEY_TYPE + " INTEGER," + KEY_CONTENT + " TEXT," + KEY_EVENT_REMARK + " TEXT,"
			+ KEY_DATE + " INTEGER," + KEY_EVENT_EM + " INTEGER," + KEY_EVENT_TOP + " INTEGER," + KEY_EVENT_REMIND_OPEN
			+ " INTEGER," + KEY_EVENT_REMIND_DATE + " INTEGER," + KEY_EVENT_REMIND_VIBRATE + " INTEGER,"
			+ KEY_EVENT_REMIND_BELL + " INTEGER," + KEY_EVENT_REMIND_BELL_SRC + "TEXT," + KEY_BASE_COLUMN_1 + " TEXT, "
			+ KEY_BASE_COLUMN_2 + " TEXT," + KEY_BASE_COLUMN_3 + " TEXT)";

	public static final String TABLE_MEMROIAL_DAY = "table_memorial_day";
	public static final String KEY_MEMROIAL_CONTENT = "_content";
	public static final String KEY_MEMROIAL_DATE = "_date";
	public static final String KEY_MEMROIAL_REMIND_TYPE = "_remind_type";
	private static final String CREATE_TABLE_MEMORIAL = "CREATE TABLE IF NOT EXISTS " + TABLE_MEMROIAL_DAY + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_MEMROIAL_CONTENT + " TEXT," + KEY_MEMROIAL_DATE + " INTEGER,"
			+ KEY_MEMROIAL_REMIND_TYPE + " INTEGER)";

	public static final String TABLE_ACCOUNT = "table_account";
	public static final String KEY_ACCOUNT_TYPE = "_type";
	public static final String KEY_ACCOUNT_NUM = "_num";
	public static final String KEY_ACCOUNT_CATEGORY = "_category";
	public static final String KEY_ACCOUNT_DATE = "_date";
	public static final String KEY_ACCOUNT_REMARK = "_remark";
	public static final String KEY_ACCOUNT_PICS = "_pics";
	public static final String KEY_ACCOUNT_BOOK = "_account_book";
	public static final String KEY_ACCOUNT_BOOK_NAME = "_name";
	public static final String KEY_ACCOUNT_BOOK_BG = "_bg";

	/**
	 * The account book column defaults to 1. insertAccount never sets it, so every entry it adds
	 * belongs to book 1.
	 */
	private static final String CREATE_TABLE_ACCOUNT = "CREATE TABLE IF NOT EXISTS " + TABLE_ACCOUNT + "(" + KEY_ID
			+ " INTEGER PRIMARY KEY," + KEY_ACCOUNT_BOOK + " INTEGER default 1," + KEY_ACCOUNT_TYPE + " INTEGER,"
			+ KEY_ACCOUNT_CATEGORY + " TEXT," + KEY_ACCOUNT_NUM + " REAL," + KEY_ACCOUNT_DATE + " INTEGER,"
			+ KEY_ACCOUNT_REMARK + " TEXT," + KEY_ACCOUNT_PICS + " TEXT)";

	public static final String TABLE_ACCOUNT_BOOK = "table_account_book";

	/**
	 * Created on every schema path, but no method here reads or writes this table.
	 */
	private static final String CREATE_TABLE_ACCOUNT_BOOK = "CREATE TABLE IF NOT EXISTS " + TABLE_ACCOUNT_BOOK + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_ACCOUNT_BOOK_NAME + " TEXT," + KEY_ACCOUNT_BOOK_BG + " TEXT)";

	public static final String TABLE_DIARY_BOOK = "table_diary_book";
	public static final String KEY_BOOK_NAME = "_book_name";
	public static final String KEY_BOOK_BG = "_book_bg";
	public static final String KEY_BOOK_HIDE = "_book_hide";
	public static final String KEY_BOOK_NO_EW = "_book_no_ew";
	public static final String KEY_BOOK_PWD = "_book_pwd";
	/**
	 * The hide and pwd columns drive the book filters in fetchAllDiaryEntiyForTimeline and
	 * fetchDiaryEntiyInTimeForCalendar.
	 */
	private static final String CREATE_TABLE_DIARY_BOOK = "CREATE TABLE IF NOT EXISTS " + TABLE_DIARY_BOOK + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_BOOK_NAME + " TEXT," + KEY_BOOK_BG + " INTEGER," + KEY_BOOK_HIDE
			+ " INTEGER," + KEY_BOOK_NO_EW + " INTEGER," + KEY_BOOK_PWD + " TEXT)";

	/**
	 * Key/value store with no unique constraint on _key; addOrUpdateValue is what keeps it to one
	 * row per key.
	 */
	public static final String TABLE_SETTING = "table_setting";
	public static final String KEY_SETTING_KEY = "_key";
	public static final String KEY_SETTING_VALUE = "_value";

	private static final String CREATE_TABLE_SETTING = "CREATE TABLE IF NOT EXISTS " + TABLE_SETTING + "(" + KEY_ID
			+ " INTEGER PRIMARY KEY," + KEY_SETTING_KEY + " TEXT," + KEY_SETTING_VALUE + " TEXT)";

	/**
	 * The SETTING_KEY_ strings are _key values passed to findSettingValue and addOrUpdateValue.
	 */
	public static final String SETTING_KEY_BOOKS_SORT = "_key_books_sort";
	// 用来保存以选择的心情 表情
	public static final String SETTING_KEY_EMOTONS = "_key_emotions";
	// 用来保存以选择的标签
	public static final String SETTING_KEY_TAGS = "_key_tags";
	// 用来保存日记相关的其他信息
	public static final String SETTING_KEY_DEFAULT_PAPER = "_key_deafult_paper";
	public static final String SETTING_KEY_DEFAULT_TEXT_FONT = "_key_default_text_font";

	public static final String SETTING_KEY_BOOK_DEFAULT_OPEN = "_key_book_default_open";

	public static final String SETTING_KEY_ACCOUNT_CATGE = "_key_account_catge";

	public static final String SETTING_KEY_BOOK_TOP = "_key_boook_top";
	public static final String SETTING_KEY_BOOK_EXPAND = "_key_boook_expand";

	public static final String SETTING_KEY_CALENDAR_EVENT = "_key_calendar_event";

	public static final String SETTING_KEY_HOME_CUSTOME = "_key_home_custome";

	/**
	 * Separator inside the pics column. String.split treats it as a regex, which matches it
	 * literally because neither @ nor # is a regex metacharacter.
	 */
	public static final String MY_SPRITER = "@#@";

	public static final String KEY_ALARM_TYPE = "alarm_type";
	// 区分是纪念日的闹钟 和事件的闹钟
	// 纪念日的 2
	public static final int KEY_ALARM_TYPE_MEMROIAL_DAY = 2;
	// 事件的 则是默认的1
	public static final int KEY_ALARM_TYPE_EVENT = 1;

	public static final int MEMROIAL_DAY_BASE_ID = 100000000;

	/**
	 * Stays null until open() runs, so any query made before then throws a NullPointerException.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;
	private Context mContext;
	private DatabaseHelper mDatabaseHelper = null;

	/**
	 * Only stores the context. No database is opened until open().
	 */
	public MyDatabaseUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Each call builds a new helper. getWritableDatabase creates or upgrades the file through
	 * DatabaseHelper's onCreate and onUpgrade before returning the handle.
	 */
	public void open() throws SQLException {
		mDatabaseHelper = new DatabaseHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * Closing the helper also closes the handle from open(). open() must have run first, because
	 * mDatabaseHelper starts null.
	 */
	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Empties only the diary, memorial day, event and account tables. Books, settings, account
	 * books and t_version keep their rows.
	 */
	public void clearAlls() {
		mSQLiteDatabase.delete(TABLE_DIARY, null, null);
		mSQLiteDatabase.delete(TABLE_MEMROIAL_DAY, null, null);
		mSQLiteDatabase.delete(TABLE_EVENT, null, null);
		mSQLiteDatabase.delete(TABLE_ACCOUNT, null, null);
	}

	/**
	 * Checks diaries, then accounts, then events, and stops at the first non-empty table. Memorial
	 * days are not checked. Any exception, including a call made before open(), is swallowed and
	 * yields false.
	 */
	public boolean checkHaveData() {
		boolean res = false;
		try {
			List<DiaryInfo> diaryInfos = fetchAllDiaryEntiy();
			if (diaryInfos.size() > 0) {
				res = true;
			} else {
				List<AccountInfo> accountInfos = fetchAllAccountEntiy();
				if (accountInfos.size() > 0) {
					res = true;
				} else {
					List<EventInfo> eventInfos = fetchAllEventEntiy();
					if (eventInfos.size() > 0) {
						res = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertDiary(int book_id, String title, long date, String tag, String weather, String emotion,
			String content, String photos, String paper, String color, int text_size) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TYPE, book_id);
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_TAG, tag);
		initialValues.put(KEY_WEATHER, weather);
		initialValues.put(KEY_EMOTION, emotion);
		initialValues.put(KEY_CONTENT, content);
		initialValues.put(KEY_PAPER, paper);
		initialValues.put(KEY_COLOR, color);
		initialValues.put(KEY_TEXT_SIZE, text_size);
		initialValues.put(KEY_PICS, photos);
		return mSQLiteDatabase.insert(TABLE_DIARY, null, initialValues);
	}

	public List<String> fetchAllDiaryPhotos() {
		List<String> localPhotos = new ArrayList<String>();
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY, null, null, null, null, null, KEY_DATE + " desc ");
		int photos_column = cursor.getColumnIndex(KEY_PICS);
		while (cursor.moveToNext()) {
			String[] photos = cursor.getString(photos_column).split(MY_SPRITER);
			for (int i = 0; i < photos.length; i++) {
				if (photos[i] != null && !photos[i].equals("")) {
					localPhotos.add(photos[i]);
				}
			}
		}
		cursor.close();
		return localPhotos;
	}

	public List<DiaryInfo> fetchAllDiaryEntiy() {
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY, null, null, null, null, null, KEY_DATE + " desc ");
		return decodeDiary(cursor);
	}

	/**
	 * A sort_type of 1 sorts newest first; any other value sorts oldest first.
	 */
	public List<DiaryInfo> fetchAllDiaryEntiy(int sort_type) {
		String sort_str;
		if (sort_type == 1) {
			sort_str = KEY_DATE + " desc ";
		} else {
			sort_str = KEY_DATE + " asc ";
		}
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY, null, null, null, null, null, sort_str);
		return decodeDiary(cursor);
	}

	/**
	 * Hides diaries from books that are hidden or have a non-empty password, and NULL-book diaries
	 * with book 1. AND binds tighter than OR, so the book filter reads hide=1 OR (pwd set and not
	 * empty).
	 */
	public List<DiaryInfo> fetchAllDiaryEntiyForTimeline() {
		// Book ids to exclude, collected before the diary query because the filter is written into
		// its WHERE string.
		List<Integer> blockBookIds = new ArrayList<Integer>();
		Cursor c_book = mSQLiteDatabase.query(TABLE_DIARY_BOOK, null, KEY_BOOK_HIDE + " =1 OR " + KEY_BOOK_PWD
				+ " IS NOT NULL AND " + KEY_BOOK_PWD + " !='' ", null, null, null, null);
		int id_book_column = c_book.getColumnIndex(KEY_ID);
		while (c_book.moveToNext()) {
			blockBookIds.add(c_book.getInt(id_book_column));
		}
		c_book.close();
		// When no book is blocked, where_str stays empty. An empty selection adds no WHERE clause,
		// so every diary is returned.
		String where_str = "";
		if (blockBookIds.size() != 0) {
			for (int i = 0; i < blockBookIds.size(); i++) {
				if (i == blockBookIds.size() - 1) {
					where_str = where_str + KEY_TYPE + " != " + String.valueOf(blockBookIds.get(i)) + " ";
				} else {
					where_str = where_str + KEY_TYPE + " != " + String.valueOf(blockBookIds.get(i)) + " AND ";
				}
			}
			// NULL != n is never true in SQL, so NULL-book rows need their own OR to stay visible,
			// unless book 1, which they count as, is blocked. With blocked ids 2 and 5 the clause is
			// "_type != 2 AND _type != 5  OR _type IS NULL". No parentheses are needed because
			// nothing else is ANDed.
			if (!blockBookIds.contains(1)) {
				where_str = where_str + " OR " + KEY_TYPE + " IS NULL";
			}
		}
		// Debug output of the built clause to stdout.
		System.out.println(" ====== ForTimeline   where_str :" + where_str);
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY, null, where_str, null, null, null, KEY_DATE + " desc ");
		return decodeDiary(cursor);
	}

	/**
	 * Unlike the timeline, only password books are excluded here (NULL-book diaries with book 1);
	 * hidden books still show. Both date bounds are inclusive.
	 */
	public List<DiaryInfo> fetchDiaryEntiyInTimeForCalendar(long start, long end) {
		// Ids of books with a non-empty password; a NULL password does not block a book.
		List<Integer> blockBookIds = new ArrayList<Integer>();
		Cursor c_book = mSQLiteDatabase.query(TABLE_DIARY_BOOK, null, KEY_BOOK_PWD + " IS NOT NULL AND " + KEY_BOOK_PWD
				+ " !='' ", null, null, null, null);
		int id_book_column = c_book.getColumnIndex(KEY_ID);
		while (c_book.moveToNext()) {
			blockBookIds.add(c_book.getInt(id_book_column));
		}
		c_book.close();
		String where_str = KEY_DATE + ">=" + start + " AND " + KEY_DATE + " <=" + end;

		if (blockBookIds.size() != 0) {
			// The parentheses keep the trailing OR _type IS NULL inside the book filter. Without
			// them a NULL-book row outside the date range would match. A locked book 1 drops the OR.
			where_str = where_str + " AND (";
			for (int i = 0; i < blockBookIds.size(); i++) {
				if (i == blockBookIds.size() - 1) {
					where_str = where_str + KEY_TYPE + " != " + String.valueOf(blockBookIds.get(i));
				} else {
					where_str = where_str + KEY_TYPE + " != " + String.valueOf(blockBookIds.get(i)) + " AND ";
				}
			}
			where_str = where_str + (blockBookIds.contains(1) ? ")" : " OR " + KEY_TYPE + " IS NULL)");
		}

		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY, null, where_str, null, null, null, KEY_DATE + " desc");
		return decodeDiary(cursor);
	}

	/**
	 * No book filtering here, so diaries in hidden or locked books are included. Both bounds are
	 * inclusive, and sort_type 1 means newest first.
	 */
	public List<DiaryInfo> fetchDiaryInTimeEntiy(long start, long end, int sort_type) {
		String where_str = KEY_DATE + ">=" + start + " AND " + KEY_DATE + " <=" + end;
		String sort_str;
		if (sort_type == 1) {
			sort_str = KEY_DATE + " desc ";
		} else {
			sort_str = KEY_DATE + " asc ";
		}
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY, null, where_str, null, null, null, sort_str);
		return decodeDiary(cursor);
	}

	/**
	 * The date range applies only when start and end are both non-zero. Otherwise it becomes 0 to
	 * Long.MAX_VALUE, so start=0 with end=500 searches all dates. Both bounds are exclusive. tag
	 * and content must be non-null, because equals is called on them.
	 */
	public List<DiaryInfo> fetchAllDiaryConditionEntiy(long start, long end, String tag, String content) {
		Cursor cursor;
		long target_start_time = 0;// 时间段初始值
		long target_end_time = Long.MAX_VALUE;

		if (start != 0 && end != 0) {
			target_start_time = start;
			target_end_time = end;
		}

		// Both terms set matches a diary when either one matches. With both terms empty the call
		// takes the tag branch, where the pattern "%%" matches every non-null tag, so diaries with
		// a NULL tag are left out.
		if ((!tag.equals("")) && (!content.equals(""))) {
			cursor = mSQLiteDatabase.query(TABLE_DIARY, null, "(" + KEY_TAG + " LIKE ? OR " + KEY_CONTENT
					+ " LIKE ?) AND " + KEY_DATE + " >" + target_start_time + " AND " + KEY_DATE + " <"
					+ target_end_time, new String[] { "%" + tag + "%", "%" + content + "%" }, null, null,
					KEY_DATE + " desc");
		} else if (content.equals("")) {// 按标签搜索
			cursor = mSQLiteDatabase.query(TABLE_DIARY, null, KEY_TAG + " LIKE ? AND " + KEY_DATE + " >"
					+ target_start_time + " AND " + KEY_DATE + " <" + target_end_time,
					new String[] { "%" + tag + "%" }, null, null, KEY_DATE + " desc");
		} else if (tag.equals("")) {// 按内容搜素
			cursor = mSQLiteDatabase.query(TABLE_DIARY, null, KEY_CONTENT + " LIKE ? AND " + KEY_DATE
					+ " >" + target_start_time + " AND " + KEY_DATE + " <" + target_end_time,
					new String[] { "%" + content + "%" }, null, null, KEY_DATE + " desc");
		} else {
			cursor = mSQLiteDatabase.query(TABLE_DIARY, null, KEY_DATE + " >" + target_start_time + " AND " + KEY_DATE
					+ " <" + target_end_time, null, null, null, KEY_DATE + " desc");
		}
		return decodeDiary(cursor);
	}

	/**
	 * Book 1 also collects diaries whose book id is NULL. The two OR terms are the whole
	 * selection, so no parentheses are needed.
	 */
	public List<DiaryInfo> fetchDiaryEntiyByBookId(int book_id) {
		String condition;
		if (book_id == 1) {
			condition = KEY_TYPE + " isNull OR " + KEY_TYPE + "= 1";
		} else {
			condition = KEY_TYPE + "=" + book_id;
		}
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY, null, condition, null, null, null, KEY_DATE + " desc ");
		return decodeDiary(cursor);
	}

	public List<DiaryInfo> fetchDiaryEntiyByBookId(int book_id, int sort_type) {
		String condition;
		if (book_id == 1) {
			condition = KEY_TYPE + " isNull OR " + KEY_TYPE + "= 1";
		} else {
			condition = KEY_TYPE + "=" + book_id;
		}

		String sort_str;
		if (sort_type == 1) {
			sort_str = KEY_DATE + " desc ";
		} else {
			sort_str = KEY_DATE + " asc ";
		}
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY, null, condition, null, null, null, sort_str);
		return decodeDiary(cursor);
	}

	/**
	 * Counts rows by loading a full cursor and reading getCount, using the same book 1 rule as the
	 * fetch methods.
	 */
	public int countDiaryByBookId(int book_id) {
		String condition;
		if (book_id == 1) {
			condition = KEY_TYPE + " isNull OR " + KEY_TYPE + " = 1";
		} else {
			condition = KEY_TYPE + "=" + book_id;
		}
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY, null, condition, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * get(0) throws IndexOutOfBoundsException when no diary has this id, so the caller must pass
	 * an existing id.
	 */
	public DiaryInfo fetchDiaryByIdEntiy(int id) {
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY, null, KEY_ID + " = " + id, null, null, null, null);
		return decodeDiary(cursor).get(0);
	}

	/**
	 * Column indexes are looked up once, before the loop. The cursor is read to the end and closed
	 * here, so callers must not use it afterwards.
	 */
	private List<DiaryInfo> decodeDiary(Cursor cursor) {
		List<DiaryInfo> diaryInfos = new ArrayList<DiaryInfo>();
		int id_column = cursor.getColumnIndex(KEY_ID);
		int type_column = cursor.getColumnIndex(KEY_TYPE);
		int title_column = cursor.getColumnIndex(KEY_TITLE);
		int date_column = cursor.getColumnIndex(KEY_DATE);
		int tag_column = cursor.getColumnIndex(KEY_TAG);
		int weather_column = cursor.getColumnIndex(KEY_WEATHER);
		int emotion_column = cursor.getColumnIndex(KEY_EMOTION);
		int content_column = cursor.getColumnIndex(KEY_CONTENT);
		int photos_column = cursor.getColumnIndex(KEY_PICS);
		int paper_column = cursor.getColumnIndex(KEY_PAPER);
		int color_column = cursor.getColumnIndex(KEY_COLOR);
		int text_size_column = cursor.getColumnIndex(KEY_TEXT_SIZE);

		while (cursor.moveToNext()) {
			DiaryInfo diaryInfo = new DiaryInfo();
			diaryInfo.setId(cursor.getInt(id_column));
			diaryInfo.setType(cursor.getInt(type_column));
			diaryInfo.setTitle(cursor.getString(title_column));
			diaryInfo.setDate(cursor.getLong(date_column));
			diaryInfo.setTag(cursor.getString(tag_column));
			diaryInfo.setWeather(cursor.getString(weather_column));
			diaryInfo.setEmotion(cursor.getString(emotion_column));
			diaryInfo.setContent(cursor.getString(content_column));
			diaryInfo.setPhotos(cursor.getString(photos_column));
			diaryInfo.setPaper(cursor.getString(paper_column));
			diaryInfo.setColor(cursor.getString(color_column));
			diaryInfo.setText_size(cursor.getInt(text_size_column));
			diaryInfos.add(diaryInfo);
		}
		cursor.close();
		return diaryInfos;
	}

	/**
	 * Returns the number of rows deleted: 0 for an unknown id, 1 otherwise.
	 */
	public int deleteDiaryById(int id) {
		return mSQLiteDatabase.delete(TABLE_DIARY, KEY_ID + " = " + id, null);
	}

	/**
	 * Deleting book 1 also removes diaries whose book id is NULL, which keeps it in line with
	 * fetchDiaryEntiyByBookId.
	 */
	public int deleteDiaryByBookId(int book_id) {
		String str = KEY_TYPE + " = " + book_id;
		if (book_id == 1) {
			str = KEY_TYPE + " isNull OR " + KEY_TYPE + " = 1";
		}
		return mSQLiteDatabase.delete(TABLE_DIARY, str, null);
	}

	/**
	 * Overwrites all eleven editable columns at once, so callers must pass current values for the
	 * fields they don't change. Returns true when at least one row was updated.
	 */
	public boolean updateDiary(int id, int book_id, String title, long date, String tag, String weather,
			String emotion, String content, String photos, String paper, String color, int text_size) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TYPE, book_id);
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_TAG, tag);
		initialValues.put(KEY_WEATHER, weather);
		initialValues.put(KEY_EMOTION, emotion);
		initialValues.put(KEY_CONTENT, content);
		initialValues.put(KEY_PAPER, paper);
		initialValues.put(KEY_COLOR, color);
		initialValues.put(KEY_TEXT_SIZE, text_size);
		initialValues.put(KEY_PICS, photos);
		return mSQLiteDatabase.update(TABLE_DIARY, initialValues, KEY_ID + "=" + id, null) > 0;
	}

	/**
	 * Moves diary id into book book_id by rewriting only its _type column.
	 */
	public boolean updateDiaryByBookId(int id, int book_id) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TYPE, book_id);
		return mSQLiteDatabase.update(TABLE_DIARY, initialValues, KEY_ID + "=" + id, null) > 0;
	}

	/**
	 * Returns the new row id, or -1 on failure.
	 */
	public long insertMemorialDay(String content, long date, int remind_type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MEMROIAL_CONTENT, content);
		initialValues.put(KEY_MEMROIAL_DATE, date);
		initialValues.put(KEY_MEMROIAL_REMIND_TYPE, remind_type);
		return mSQLiteDatabase.insert(TABLE_MEMROIAL_DAY, null, initialValues);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor fetchMemorialDay() {
		Cursor mCursor = mSQLiteDatabase
				.query(TABLE_MEMROIAL_DAY, null, null, null, null, null, null);

		return mCursor;
	}

	public Cursor fetchMemorialDayByID(int id) {
		Cursor mCursor = mSQLiteDatabase.query(TABLE_MEMROIAL_DAY, null, KEY_ID + "=" + id, null, null, null, null);
		return mCursor;
	}

	/**
	 * Both bounds are inclusive. The caller must close the cursor.
	 */
	public Cursor fetchMemorialDayInTimeRange(long start, long end) {
		return mSQLiteDatabase.query(TABLE_MEMROIAL_DAY, null, KEY_MEMROIAL_DATE + ">=" + start + " AND "
				+ KEY_MEMROIAL_DATE + " <=" + end, null, null, null, KEY_MEMROIAL_DATE + " desc");
	}

	/**
	 * True when a row with this id was deleted.
	 */
	public boolean deleteMemorialDay(int key_id) {
		return mSQLiteDatabase.delete(TABLE_MEMROIAL_DAY, KEY_ID + "=" + key_id, null) > 0;
	}

	/**
	 * Replaces content, date and remind type together; false means no row had this id.
	 */
	public boolean updateMemorialDay(long key_id, String content, long date, int remind_type) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MEMROIAL_CONTENT, content);
		initialValues.put(KEY_MEMROIAL_DATE, date);
		initialValues.put(KEY_MEMROIAL_REMIND_TYPE, remind_type);
		return mSQLiteDatabase.update(TABLE_MEMROIAL_DAY, initialValues, KEY_ID + "=" + key_id, null) > 0;
	}

	/**
	 * Booleans go in as 1 or -1 so that decodeEvent hands the same integers back to EventInfo.
	 */
	public long insertEvent(String content, String remark, long date, int em, boolean isTriggerRemind,
			long remind_date, boolean isVibrate, boolean isBell) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EVENT_CONTENT, content);
		initialValues.put(KEY_EVENT_REMARK, remark);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_EVENT_EM, em);
		// Stores the remind time whether or not the reminder is on.
		if (isTriggerRemind) {
			initialValues.put(KEY_EVENT_REMIND_OPEN, 1);
		} else {
			initialValues.put(KEY_EVENT_REMIND_OPEN, -1);
		}
		initialValues.put(KEY_EVENT_REMIND_DATE, remind_date);
		if (isVibrate) {
			initialValues.put(KEY_EVENT_REMIND_VIBRATE, 1);
		} else {
			initialValues.put(KEY_EVENT_REMIND_VIBRATE, -1);
		}
		if (isBell) {
			initialValues.put(KEY_EVENT_REMIND_BELL, 1);
		} else {
			initialValues.put(KEY_EVENT_REMIND_BELL, -1);
		}
		return mSQLiteDatabase.insert(TABLE_EVENT, null, initialValues);
	}

	public boolean deleteEvent(int key_id) {
		return mSQLiteDatabase.delete(TABLE_EVENT, KEY_ID + "=" + key_id, null) > 0;
	}

	/**
	 * Uses the same 1 / -1 encoding as insertEvent, so a stored event decodes the same way after
	 * an edit.
	 */
	public boolean updateEvent(long key_id, String content, String remark, long date, int em, boolean isTriggerRemind,
			long remind_date, boolean isVibrate, boolean isBell) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EVENT_CONTENT, content);
		initialValues.put(KEY_EVENT_REMARK, remark);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_EVENT_EM, em);
		if (isTriggerRemind) {
			initialValues.put(KEY_EVENT_REMIND_OPEN, 1);
		} else {
			initialValues.put(KEY_EVENT_REMIND_OPEN, -1);
		}
		initialValues.put(KEY_EVENT_REMIND_DATE, remind_date);
		if (isVibrate) {
			initialValues.put(KEY_EVENT_REMIND_VIBRATE, 1);
		} else {
			initialValues.put(KEY_EVENT_REMIND_VIBRATE, -1);
		}
		if (isBell) {
			initialValues.put(KEY_EVENT_REMIND_BELL, 1);
		} else {
			initialValues.put(KEY_EVENT_REMIND_BELL, -1);
		}
		return mSQLiteDatabase.update(TABLE_EVENT, initialValues, KEY_ID + "=" + key_id, null) > 0;
	}

	/**
	 * Passes the raw 1 / -1 flag integers to the EventInfo setters without turning them into
	 * booleans. The cursor is closed before returning.
	 */
	private List<EventInfo> decodeEvent(Cursor cursor) {
		List<EventInfo> eventInfos = new ArrayList<EventInfo>();

		int id_column = cursor.getColumnIndex(KEY_ID);
		int content_column = cursor.getColumnIndex(KEY_EVENT_CONTENT);
		int remark_column = cursor.getColumnIndex(KEY_EVENT_REMARK);
		int date_column = cursor.getColumnIndex(KEY_DATE);
		int em_column = cursor.getColumnIndex(KEY_EVENT_EM);
		int remind_open_column = cursor.getColumnIndex(KEY_EVENT_REMIND_OPEN);
		int remind_date_column = cursor.getColumnIndex(KEY_EVENT_REMIND_DATE);
		int remind_vibrate_column = cursor.getColumnIndex(KEY_EVENT_REMIND_VIBRATE);
		int remind_bell_column = cursor.getColumnIndex(KEY_EVENT_REMIND_BELL);

		while (cursor.moveToNext()) {
			EventInfo info = new EventInfo();
			info.setId(cursor.getInt(id_column));
			info.setContent(cursor.getString(content_column));
			info.setRemark(cursor.getString(remark_column));
			info.setEm(cursor.getInt(em_column));
			info.setDate(cursor.getLong(date_column));
			info.setRemind_date(cursor.getLong(remind_date_column));
			info.setIsTriggerRemind(cursor.getInt(remind_open_column));
			info.setIsVibrate(cursor.getInt(remind_vibrate_column));
			info.setIsBell(cursor.getInt(remind_bell_column));
			eventInfos.add(info);
		}
		cursor.close();
		return eventInfos;
	}

	/**
	 * The caller must close this cursor. fetchAllEventEntiy returns the same rows already decoded.
	 */
	public Cursor fetchAllEvent() {
		return mSQLiteDatabase.query(TABLE_EVENT, null, null, null, null, null, KEY_DATE + " desc ");
	}

	public List<EventInfo> fetchAllEventEntiy() {
		Cursor cursor = mSQLiteDatabase.query(TABLE_EVENT, null, null, null, null, null, KEY_DATE + " desc ");
		return decodeEvent(cursor);
	}

	/**
	 * Inclusive bounds. fetchEventInTimeRange runs the same query but returns the raw cursor.
	 */
	public List<EventInfo> fetchEventInTimeRangeEntiy(long start, long end) {
		Cursor c = mSQLiteDatabase.query(TABLE_EVENT, null, KEY_DATE + ">=" + start + " AND " + KEY_DATE + " <=" + end,
				null, null, null, KEY_DATE + " desc ");
		return decodeEvent(c);
	}

	public Cursor fetchEventInTimeRange(long start, long end) {
		return mSQLiteDatabase.query(TABLE_EVENT, null, KEY_DATE + ">=" + start + " AND " + KEY_DATE + " <=" + end,
				null, null, null, KEY_DATE + " desc ");
	}

	/**
	 * Returns a list that is empty when the id is unknown, unlike fetchDiaryByIdEntiy, which
	 * throws.
	 */
	public List<EventInfo> fetchEventByIDEntiy(int id) {
		Cursor mCursor = mSQLiteDatabase.query(TABLE_EVENT, null, KEY_ID + "=" + id, null, null, null, null);
		return decodeEvent(mCursor);
	}

	/**
	 * The float amount is stored in a REAL column. The account book column is not set, so it takes
	 * the default of 1.
	 */
	public long insertAccount(int type, float num, String catg, long date, String remark, String pics) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ACCOUNT_TYPE, type);
		initialValues.put(KEY_ACCOUNT_NUM, num);
		initialValues.put(KEY_ACCOUNT_CATEGORY, catg);
		initialValues.put(KEY_ACCOUNT_DATE, date);
		initialValues.put(KEY_ACCOUNT_REMARK, remark);
		initialValues.put(KEY_ACCOUNT_PICS, pics);
		return mSQLiteDatabase.insert(TABLE_ACCOUNT, null, initialValues);
	}

	/**
	 * Rewrites every editable column except the account book.
	 */
	public boolean updateAccount(int id, int type, float num, String catg, long date, String remark, String pics) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ACCOUNT_TYPE, type);
		initialValues.put(KEY_ACCOUNT_NUM, num);
		initialValues.put(KEY_ACCOUNT_CATEGORY, catg);
		initialValues.put(KEY_ACCOUNT_DATE, date);
		initialValues.put(KEY_ACCOUNT_REMARK, remark);
		initialValues.put(KEY_ACCOUNT_PICS, pics);
		return mSQLiteDatabase.update(TABLE_ACCOUNT, initialValues, KEY_ID + "=" + id, null) > 0;
	}

	public List<AccountInfo> fetchAllAccountEntiy() {
		Cursor cursor = mSQLiteDatabase.query(TABLE_ACCOUNT, null, null, null, null, null, KEY_ACCOUNT_DATE + " desc");
		return decodeAccount(cursor);
	}

	public List<AccountInfo> fetchAccountEntiyInTime(long start, long end) {
		Cursor cursor = mSQLiteDatabase.query(TABLE_ACCOUNT, null, KEY_ACCOUNT_DATE + ">=" + start + " AND "
				+ KEY_ACCOUNT_DATE + " <=" + end, null, null, null, KEY_ACCOUNT_DATE + " desc");
		return decodeAccount(cursor);
	}

	/**
	 * type is matched exactly against the stored integer, together with inclusive date bounds.
	 */
	public List<AccountInfo> fetchAccountEntiyInTimeByType(long start, long end, int type) {
		Cursor cursor = mSQLiteDatabase.query(TABLE_ACCOUNT, null, KEY_ACCOUNT_TYPE + "=" + type + " AND "
				+ KEY_ACCOUNT_DATE + ">=" + start + " AND " + KEY_ACCOUNT_DATE + " <=" + end, null, null, null,
				KEY_ACCOUNT_DATE + " desc");
		return decodeAccount(cursor);
	}

	/**
	 * conStr is placed raw into the SQL, so it must be a valid boolean expression over account
	 * columns, and any quote inside a text literal must be doubled, as tranSQLString does. The
	 * parentheses keep an OR inside it, as in "_category = 'a' OR _category = 'b'", from escaping
	 * the type and date filter.
	 */
	public List<AccountInfo> fetchAccountEntiyInTimeByTypeAndCondition(long start, long end, int type, String conStr) {
		Cursor cursor = mSQLiteDatabase.query(TABLE_ACCOUNT, null, KEY_ACCOUNT_TYPE + "=" + type + " AND "
				+ KEY_ACCOUNT_DATE + ">=" + start + " AND " + KEY_ACCOUNT_DATE + " <=" + end + " AND ( " + conStr
				+ " )", null, null, null, KEY_ACCOUNT_DATE + " desc");
		return decodeAccount(cursor);
	}

	/**
	 * Reads the account book id as well, which is 1 unless it was set elsewhere. The cursor is
	 * closed before returning.
	 */
	private List<AccountInfo> decodeAccount(Cursor cursor) {
		List<AccountInfo> accountInfos = new ArrayList<AccountInfo>();

		int id_column = cursor.getColumnIndex(KEY_ID);
		int type_column = cursor.getColumnIndex(KEY_ACCOUNT_TYPE);
		int num_column = cursor.getColumnIndex(KEY_ACCOUNT_NUM);
		int date_column = cursor.getColumnIndex(KEY_ACCOUNT_DATE);
		int categ_column = cursor.getColumnIndex(KEY_ACCOUNT_CATEGORY);
		int remark_column = cursor.getColumnIndex(KEY_ACCOUNT_REMARK);
		int book_column = cursor.getColumnIndex(KEY_ACCOUNT_BOOK);
		int pics_column = cursor.getColumnIndex(KEY_ACCOUNT_PICS);

		while (cursor.moveToNext()) {
			AccountInfo info = new AccountInfo();
			info.setId(cursor.getInt(id_column));
			info.setType(cursor.getInt(type_column));
			info.setDate(cursor.getLong(date_column));
			info.setNum(cursor.getFloat(num_column));
			info.setCategory(cursor.getString(categ_column));
			info.setRemark(cursor.getString(remark_column));
			info.setAccount_book_id(cursor.getInt(book_column));
			info.setPics(cursor.getString(pics_column));
			accountInfos.add(info);
		}
		cursor.close();
		return accountInfos;
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public int deleteAccountById(int id) {
		return mSQLiteDatabase.delete(TABLE_ACCOUNT, KEY_ID + " = " + id, null);
	}

	/**
	 * Returns books in table order; no sort is applied.
	 */
	public List<BookInfo> fetchAllBookEntiy() {
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY_BOOK, null, null, null, null, null, null);
		return decodeBook(cursor);
	}

	/**
	 * Id 0 is looked up as book 1, so diaries stored with book id 0 resolve to book 1. Returns
	 * null when no book has the id.
	 */
	public BookInfo fetchBookNameById(int id) {
		BookInfo info = null;
		int book_id = id;
		if (id == 0) {
			book_id = 1;
		}
		Cursor cursor = mSQLiteDatabase.query(TABLE_DIARY_BOOK, null, KEY_ID + "=" + book_id, null, null, null, null);
		List<BookInfo> list = decodeBook(cursor);
		if (list.size() != 0) {
			info = list.get(0);
		}
		return info;
	}

	/**
	 * The empty password and zero hide flag mean a new book passes both the timeline and the
	 * calendar filters.
	 */
	public long insertBookByName(String name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BOOK_NAME, name);
		initialValues.put(KEY_BOOK_PWD, "");
		initialValues.put(KEY_BOOK_BG, 0);
		initialValues.put(KEY_BOOK_HIDE, 0);
		initialValues.put(KEY_BOOK_NO_EW, 0);
		return mSQLiteDatabase.insert(TABLE_DIARY_BOOK, null, initialValues);
	}

	public boolean updateBookByName(int id, String name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BOOK_NAME, name);
		return mSQLiteDatabase.update(TABLE_DIARY_BOOK, initialValues, KEY_ID + "=" + id, null) > 0;
	}

	/**
	 * Timeline queries exclude a book whose hide value is exactly 1.
	 */
	public boolean updateBookByHide(int id, int hide) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BOOK_HIDE, hide);
		return mSQLiteDatabase.update(TABLE_DIARY_BOOK, initialValues, KEY_ID + "=" + id, null) > 0;
	}

	public boolean updateBookByNoEm(int id, int no_em) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BOOK_NO_EW, no_em);
		return mSQLiteDatabase.update(TABLE_DIARY_BOOK, initialValues, KEY_ID + "=" + id, null) > 0;
	}

	/**
	 * Setting "" or null unlocks the book for the timeline and calendar queries, which only block
	 * a non-empty password.
	 */
	public boolean updateBookByPwd(int id, String Pwd) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BOOK_PWD, Pwd);
		return mSQLiteDatabase.update(TABLE_DIARY_BOOK, initialValues, KEY_ID + "=" + id, null) > 0;
	}

	/**
	 * Only the book row is removed; its diaries stay unless deleteDiaryByBookId is also called.
	 */
	public int deleteBookById(int id) {
		return mSQLiteDatabase.delete(TABLE_DIARY_BOOK, KEY_ID + " = " + id, null);
	}

	/**
	 * Reads every book row and closes the cursor.
	 */
	private List<BookInfo> decodeBook(Cursor cursor) {
		List<BookInfo> infos = new ArrayList<BookInfo>();

		int id_column = cursor.getColumnIndex(KEY_ID);
		int name_column = cursor.getColumnIndex(KEY_BOOK_NAME);
		int bg_column = cursor.getColumnIndex(KEY_BOOK_BG);
		int pwd_column = cursor.getColumnIndex(KEY_BOOK_PWD);
		int hide_column = cursor.getColumnIndex(KEY_BOOK_HIDE);
		int no_em_column = cursor.getColumnIndex(KEY_BOOK_NO_EW);

		while (cursor.moveToNext()) {
			BookInfo info = new BookInfo();
			info.setId(cursor.getInt(id_column));
			info.setBg_index(cursor.getInt(bg_column));
			info.setName(cursor.getString(name_column));
			info.setPwd(cursor.getString(pwd_column));
			info.setIsHide(cursor.getInt(hide_column));
			info.setNo_em(cursor.getInt(no_em_column));
			infos.add(info);
		}
		cursor.close();
		return infos;
	}

	/**
	 * Returns the value of the first matching row, or null when the key is absent. A stored NULL
	 * value also comes back as null.
	 */
	public String findSettingValue(String key) {
		String value = null;
		Cursor cursor = mSQLiteDatabase.query(TABLE_SETTING, null, KEY_SETTING_KEY + "=?",
				new String[] { String.valueOf(key) }, null, null, null);
		// With several rows for the same key, only the first returned row is read.
		if (cursor.moveToNext()) {
			value = cursor.getString(cursor.getColumnIndex(KEY_SETTING_VALUE));
		}
		cursor.close();
		return value;
	}

	/**
	 * A key whose stored value is null looks absent to findSettingValue, so a later call inserts a
	 * second row instead of updating. After that, the update branch rewrites every row with that
	 * key.
	 */
	public void addOrUpdateValue(String key, String value) {
		if (findSettingValue(key) == null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SETTING_KEY, key);
			initialValues.put(KEY_SETTING_VALUE, value);
			mSQLiteDatabase.insert(TABLE_SETTING, null, initialValues);
		} else {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_SETTING_VALUE, value);
			mSQLiteDatabase.update(TABLE_SETTING, initialValues, KEY_SETTING_KEY + "=?",
					new String[] { String.valueOf(key) });
		}
	}

	/**
	 * Opens a separate database file at path and creates it when it does not exist. A file without
	 * the diary table makes the query throw. The photo list is built the same way as in
	 * fetchAllDiaryPhotos.
	 */
	public List<String> fetchTempDbDiaryPhoto(Context context, String path) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		List<String> listPhotos = new ArrayList<String>();
		Cursor cursor = db.query(TABLE_DIARY, null, null, null, null, null, KEY_DATE + " desc ");
		int photos_column = cursor.getColumnIndex(KEY_PICS);
		while (cursor.moveToNext()) {
			String[] photos = cursor.getString(photos_column).split(MY_SPRITER);
			for (int i = 0; i < photos.length; i++) {
				if (photos[i] != null && !photos[i].equals("")) {
					listPhotos.add(photos[i]);
				}
			}
		}
		// Closes both the cursor and the separate database. The handle from open() is left
		// untouched.
		cursor.close();
		db.close();
		return listPhotos;
	}

	/**
	 * Doubles every single quote so the text can sit inside a SQL string literal. For example,
	 * "it's" splits into "it" and "s" and becomes "it''s".
	 */
	public String tranSQLString(String str) {
		// The limit of -1 keeps trailing empty pieces, so "a'" splits into "a" and "" and becomes
		// "a''". Without it the trailing quote would be lost.
		String[] parts = str.split("'", -1);
		String str_tran = "";
		for (int i = 0; i < parts.length; i++) {
			if (i == 0) {
				str_tran = str_tran + parts[i];
			} else {
				str_tran = str_tran + "''" + parts[i];
			}
		}
		return str_tran;
	}

	/**
	 * Opens my.db at DB_VERSION and decides between onCreate and onUpgrade when open() calls
	 * getWritableDatabase.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Runs only for a new file: it creates all seven tables with their current columns, then
		 * records the version in t_version.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_DIARY);
			db.execSQL(CREATE_TABLE_MEMORIAL);
			db.execSQL(CREATE_TABLE_EVENT);
			db.execSQL(CREATE_TABLE_ACCOUNT);
			db.execSQL(CREATE_TABLE_DIARY_BOOK);
			db.execSQL(CREATE_TABLE_SETTING);
			db.execSQL(CREATE_TABLE_ACCOUNT_BOOK);
			System.out.println(" ==================  onCreate(SQLiteDatabase db)");
			// A failure writing t_version is printed and does not stop database creation.
			try {
				handleIOSVersion(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The empty body means opening a file stored with a higher version keeps its schema,
		 * instead of SQLiteOpenHelper's default onDowngrade, which throws.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		/**
		 * Each branch depends only on oldVersion and brings the file straight to the current
		 * schema. Every CREATE uses IF NOT EXISTS, so running one again does nothing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			System.out.println(" 升级数据库  ==== oldVersion --->" + oldVersion + "  newVersion----> " + newVersion);

			// t_version is rewritten first, so it records the new version even if a later step
			// fails. The outer catch swallows those failures, and the helper still treats the
			// upgrade as done.
			try {
				handleIOSVersion(db);
				// Old files have no tag column on diaries. The ALTER has its own try, so a column
				// that already exists does not stop the table creation after it.
				if (oldVersion == 1 || oldVersion == 0) {
					try {
						db.execSQL("ALTER TABLE " + TABLE_DIARY + " ADD COLUMN " + KEY_TAG + " TEXT default '';");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A newly created account table already has the pics and account book columns,
					// so versions below 5 need no ALTER on it.
					db.execSQL(CREATE_TABLE_ACCOUNT);
					db.execSQL(CREATE_TABLE_DIARY_BOOK);
					db.execSQL(CREATE_TABLE_SETTING);
					db.execSQL(CREATE_TABLE_ACCOUNT_BOOK);
				} else if (oldVersion == 2 || oldVersion == 3 || oldVersion == 4) {
					db.execSQL(CREATE_TABLE_ACCOUNT);
					db.execSQL(CREATE_TABLE_DIARY_BOOK);
					db.execSQL(CREATE_TABLE_SETTING);
					db.execSQL(CREATE_TABLE_ACCOUNT_BOOK);
				} else if (oldVersion == 5) {
					db.execSQL(CREATE_TABLE_SETTING);
					db.execSQL(CREATE_TABLE_ACCOUNT_BOOK);
					// Added without a default, so existing entries get NULL pics.
					try {
						db.execSQL("ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN " + KEY_ACCOUNT_PICS
								+ " TEXT;");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						db.execSQL("ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN " + KEY_ACCOUNT_BOOK
								+ " INTEGER default 1;");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (oldVersion == 6) {
					db.execSQL(CREATE_TABLE_ACCOUNT_BOOK);
					try {
						db.execSQL("ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN " + KEY_ACCOUNT_PICS
								+ " TEXT;");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						db.execSQL("ALTER TABLE " + TABLE_ACCOUNT + " ADD COLUMN " + KEY_ACCOUNT_BOOK
								+ " INTEGER default 1;");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.v("p", "数据库升级成功 ======== " + oldVersion + " 升级到 " + newVersion);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Keeps exactly one row in t_version: the DELETE clears earlier rows before the current
		 * DB_VERSION is inserted. Errors are ignored.
		 */
		void handleIOSVersion(SQLiteDatabase db) {
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS t_version("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
						+ "_v INTEGER)");
				db.execSQL("DELETE FROM t_version");
				db.execSQL("INSERT INTO t_version (_v) values ("
						+ DB_VERSION + ")");
			} catch (Exception e) {
			}
		}
	}
}
