/*
 * Drives the diary-book screens and the export screen through Robolectric as a user would. Each
 * test seeds rows through db(), opens the books screen from the main screen's side menu (books())
 * or the export screen from the about screen (export()), and taps views and dialogs with the
 * shared helpers. It then compares on-screen texts, toasts, database rows, stored settings and
 * written files with exact expected values. The static helpers here chain these steps: open() taps
 * a shelf cell, menu() opens the open book's settings dialog, pick() sets a day in the picker
 * dialog, and confirm() accepts the latest alert. diary() and photo() create the rows and image
 * files the tests act on.
 */
package com.daldetec.cherish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.ai.android.picker.DatePicker;
import com.tool.TextUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Diary books (shelf, a book, its menu, batch) and the export screen, as a user runs them. */
public class BooksJobsTest extends AppTest {

	/**
	 * Main screen started by books(). Tests keep it to check its timeline after changing a book,
	 * or to return to it.
	 */
	Activity main;

	/** The books screen, from the main screen's side menu. */
	Activity books() throws Exception {
		// Signs in before the main screen starts. The screen started by the tv_diary tap is then
		// taken with follow().
		signedIn();
		main = start(MainActivity.class);
		click(main, R.id.tv_diary);
		return follow();
	}

	static void open(Activity books, int position) {
		// Position is 0-based in shelf order, which follows any saved sort and pins. Only the grid
		// is tapped here, so in list mode tests tap lv_books themselves.
		shadowOf((GridView) books.findViewById(R.id.gridView)).performItemClick(position);
		// idle() lets the click's posted work run before the test reads the screen.
		idle();
	}

	/** Writes a diary from the open book, as the create button leads a user. */
	static void write(Activity books, String content) throws Exception {
		// Steps run in this order: create, take the add screen, type, save, settle(), then
		// returnTo(). settle() lets whatever the save started finish before the books screen is
		// shown again.
		click(books, R.id.btn_create);
		Activity add = follow();
		type(add, R.id.et_content, content);
		click(add, R.id.btn_save);
		settle();
		returnTo(books, add);
	}

	static Dialog menu(Activity books) {
		// Used only after a book is open, by open() or a list tap. Returns the dialog that this
		// tap shows.
		click(books, R.id.btn_operation);
		return dialog();
	}

	/** Taps the date field and picks the day in the date picker dialog. */
	static void pick(Dialog d, int field, int year, int month0, int day) {
		// Tapping the field shows the date picker dialog. month0 is 0-based, as Calendar uses, so
		// January is 0.
		d.findViewById(field).performClick();
		Calendar c = Calendar.getInstance();
		// Only year, month and day are set, so the time of day stays at the current time. Pressing
		// OK afterwards writes the day back to the field.
		c.set(year, month0, day);
		((DatePicker) dialog().findViewById(R.id.datePicker)).setCalendar(c);
		click(dialog(), R.id.btn_ok);
	}

	static void confirm() {
		// Presses the positive button of the most recent AlertDialog, as a delete confirmation
		// needs. idle() then runs the work its handler posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void diary(int book, String content, int month0, int day, String photos) {
		// Dates the diary 2023 at 09:00 on the 0-based month and day, with fixed weather and mood
		// texts that the expected lists and exports repeat. photos is empty or file names each
		// followed by "@#@", e.g. "a.png@#@b.png@#@".
		db().insertDiary(book, "", TextUnit.getLongFromDate(2023, month0, day, 9, 0), "", "晴", "开心", content,
				photos, "paper1", "0", 16);
	}

	static File photo(String dir, String name) throws Exception {
		// mkdirs makes the folder when it is missing. Writing a real 4x4 PNG gives a file that
		// exists, so tests can check it is deleted or zipped.
		new File(dir).mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	static void addBooks(String... names) {
		for (String n : names) {
			// Ids follow insertion order, so the first name gets id 1. The tests treat id 1 as the
			// default book, which cannot be deleted or locked.
			db().insertBookByName(n);
		}
	}

	@Test
	public void shelfShowsCountsAsGridOrListAndOpensTheDefaultBookOnStart() throws Exception {
		addBooks("默认", "旅行");
		// Both diaries go to book 2, so the shelf shows 0 for book 1 and 2 for book 2.
		diary(2, "海边", 0, 5, "");
		diary(2, "山里", 1, 5, "");
		Activity books = books();
		// Each book adds its name and its count to the texts, between the top buttons and the
		// write button.
		assertEquals("[返回, 新建, 排列, 默认, 0 篇, 旅行, 2 篇, 写]", texts(books));

		click(books, R.id.btn_sort);
		click(dialog(), R.id.cb_show_as_list);
		assertTrue(books.findViewById(R.id.lv_books).isShown());
		assertFalse(books.findViewById(R.id.gridView).isShown());
		assertEquals("[返回, 新建, 排列, 默认, 0 篇, 旅行, 2 篇, 写]", texts(books));

		// Row 1 of the list is book 2. Ticking it as default makes a fresh BooksActivity open
		// straight into it, newest diary first, and the fresh screen stays in list mode.
		shadowOf((ListView) books.findViewById(R.id.lv_books)).performItemClick(1);
		click(menu(books), R.id.cb_default);
		Activity again = start(BooksActivity.class);
		assertEquals(View.VISIBLE, again.findViewById(R.id.lv_books).getVisibility());
		assertTrue(texts(again).startsWith("[本本, 旅行, 设置, 2023年02月05日 星期日, 晴, 开心, 山里"));
	}

	@Test
	public void openBookListsDiariesFlatOrByMonthViewsOneAndWritesIntoIt() throws Exception {
		addBooks("默认", "旅行");
		diary(2, "一月五日", 0, 5, "");
		diary(2, "一月二十日", 0, 20, "");
		diary(2, "二月三日", 1, 3, "");
		Activity books = books();
		// Position 1 is book 2. Its flat list runs newest first: Feb 3, Jan 20, Jan 5.
		open(books, 1);
		assertEquals("[本本, 旅行, 设置, 2023年02月03日 星期五, 晴, 开心, 二月三日, 2023年01月20日 星期五, 晴, 开心, 一月二十日, "
				+ "2023年01月05日 星期四, 晴, 开心, 一月五日, 写]", texts(books));
		// Row 1 is the Jan 20 diary. The viewer it starts shows that diary and no other.
		shadowOf((ListView) books.findViewById(R.id.lv_detail)).performItemClick(1);
		String shown = texts(follow());
		assertTrue(shown.contains("一月二十日") && !shown.contains("二月三日"));

		click(menu(books), R.id.cb_time_index);
		ExpandableListView months = (ExpandableListView) books.findViewById(R.id.lv_detail_expand);
		// Month groups run newest first, so group 1 is January. Expanding it lists its two diaries
		// under the header.
		months.expandGroup(1);
		idle();
		assertEquals("[本本, 旅行, 设置, 2023年02月, 1篇, 2023年01月, 2篇, 2023年01月20日 星期五, 晴, 开心, 一月二十日, "
				+ "2023年01月05日 星期四, 晴, 开心, 一月五日, 写]", texts(books));
		// Flat positions count February's header (0), January's header (1), Jan 20 (2) and Jan 5
		// (3). The started intent carries index 2, which is Jan 5's place in the book's
		// newest-first order (Feb 3 = 0, Jan 20 = 1, Jan 5 = 2).
		shadowOf(months).performItemClick(3);
		Intent view = nextStarted();
		assertEquals(2, view.getIntExtra("index", -1));
		shown = texts(start(ViewDiaryActivity.class, view));
		assertTrue(shown.contains("一月五日") && !shown.contains("一月二十日"));

		// A diary written now lands in book 2, bringing the count to 4, and adds a header for the
		// current month.
		write(books, "新写的一篇");
		assertEquals(4, db().countDiaryByBookId(2));
		assertTrue(texts(books).contains(TextUnit.getTimeStrYYMM(System.currentTimeMillis())));
	}

	@Test
	public void addBookUpToTenThenNonMembersGetTheLimitDialog() throws Exception {
		// With eight books, two added through the dialog bring the count to 10. At 10, a
		// non-member's next add shows the limit dialog.
		addBooks("默认", "2", "3", "4", "5", "6", "7", "8");
		Activity books = books();
		click(books, R.id.btn_add);
		// An empty name only toasts, and the same dialog stays open for typing.
		click(dialog(), R.id.btn_ok);
		assertEquals("名称不能为空", toast());
		type(dialog(), R.id.et_book_name, "旅行");
		click(dialog(), R.id.btn_ok);
		assertTrue(texts(books).contains("旅行"));
		click(books, R.id.btn_add);
		type(dialog(), R.id.et_book_name, "第十");
		click(dialog(), R.id.btn_ok);
		assertEquals(10, db().fetchAllBookEntiy().size());

		click(books, R.id.btn_add);
		assertTrue(texts(dialog()).contains("日记本数量已达上限，开通会员后可以添加更多日记本。"));
		// The limit dialog's second button starts the pay screen.
		click(dialog(), R.id.btn_two);
		assertEquals(PayAcvitity.class.getName(), nextStarted().getComponent().getClassName());

		// After member() the same dialog adds an 11th book.
		member();
		click(books, R.id.btn_add);
		type(dialog(), R.id.et_book_name, "十一");
		click(dialog(), R.id.btn_ok);
		assertEquals(11, db().fetchAllBookEntiy().size());
	}

	@Test
	public void sortScreenDragsAndTapsToTopAndTheShelfFollowsTheSavedOrder() throws Exception {
		addBooks("默认", "旅行", "工作", "读书");
		Activity books = books();
		click(books, R.id.btn_sort);
		click(dialog(), R.id.btn_go_soft);
		Activity sort = follow();
		GridView grid = (GridView) sort.findViewById(R.id.dragGridView);
		// The touches go 5 px inside cells 0 and 2. In order: down on cell 0, the long click that
		// starts the drag, a move onto cell 2, then up there.
		View from = grid.getChildAt(0), to = grid.getChildAt(2);
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
		grid.getOnItemLongClickListener().onItemLongClick(grid, from, 0, 0);
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
		idle();
		// Moving 默认 from slot 0 to slot 2 shifts 旅行 and 工作 forward one slot each.
		assertEquals("[完成, 旅行, 工作, 默认, 读书]", texts(sort));
		// A tap moves the cell to the front, so 读书 goes from slot 3 to first.
		shadowOf(grid).performItemClick(3);
		idle();
		assertEquals("[完成, 读书, 旅行, 工作, 默认]", texts(sort));
		click(sort, R.id.btn_back);
		// Leaving the sort screen stores the order as ids: 读书 4, 旅行 2, 工作 3, 默认 1.
		assertEquals("{\"data\":[{\"id\":4},{\"id\":2},{\"id\":3},{\"id\":1}]}", db().findSettingValue("_key_books_sort"));

		returnTo(books, sort);
		assertEquals("[返回, 新建, 排列, 读书, 0 篇, 旅行, 0 篇, 工作, 0 篇, 默认, 0 篇, 写]", texts(books));
		// A book not in the saved order comes after those in it.
		click(books, R.id.btn_add);
		type(dialog(), R.id.et_book_name, "新本");
		click(dialog(), R.id.btn_ok);
		assertEquals("[返回, 新建, 排列, 读书, 0 篇, 旅行, 0 篇, 工作, 0 篇, 默认, 0 篇, 新本, 0 篇, 写]", texts(books));
	}

	@Test
	public void bookMenuGroupsRenamesPinsAndHidesFromTimelineAndWeather() throws Exception {
		addBooks("默认", "旅行");
		diary(2, "海边", 0, 5, "");
		Activity books = books();
		// Before the book is hidden, its diary appears on the main screen.
		assertTrue(texts(main).contains("海边"));
		open(books, 1);
		Dialog menu = menu(books);
		click(menu, R.id.cb_top);
		click(menu, R.id.btn_modify);
		type(dialog(), R.id.et_book_name, "远方");
		click(dialog(), R.id.btn_ok);
		assertTrue(texts(books).startsWith("[本本, 远方, 设置,"));
		assertEquals("远方", db().fetchBookNameById(2).getName());
		// The pin tick is read back when the menu reopens.
		assertTrue(((CheckBox) menu(books).findViewById(R.id.cb_top)).isChecked());

		click(menu(books), R.id.btn_private);
		Dialog privacy = dialog();
		click(privacy, R.id.cb_hide);
		click(privacy, R.id.cb_no_em);
		// After the two ticks, the rows drop their weather and mood texts. This holds in both the
		// flat list and the month list.
		assertEquals("[本本, 远方, 设置, 2023年01月05日 星期四, 海边, 写]", texts(books));
		click(menu(books), R.id.cb_time_index);
		((ExpandableListView) books.findViewById(R.id.lv_detail_expand)).expandGroup(0);
		idle();
		assertEquals("[本本, 远方, 设置, 2023年01月, 1篇, 2023年01月05日 星期四, 海边, 写]", texts(books));

		// Once back on the main screen, the diary is gone from its timeline and book 2 stores hide
		// flag 1.
		books.finish();
		returnTo(main, books);
		assertFalse(texts(main).contains("海边"));
		assertEquals(1, db().fetchBookNameById(2).getIsHide());
	}

	@Test
	public void pinnedBooksComeFirstInPinOrderOnGridAndListAndUnpinnedGoBack() throws Exception {
		addBooks("默认", "旅行", "工作", "读书", "家");
		// The saved order is 5 to 1, so the grid starts as 家, 读书, 工作, 旅行, 默认.
		db().addOrUpdateValue("_key_books_sort", "{\"data\":[{\"id\":5},{\"id\":4},{\"id\":3},{\"id\":2},{\"id\":1}]}");
		Activity books = books();
		// Pinning position 4 (默认) moves it to the front, which puts 工作 at position 3 for the next
		// pin.
		open(books, 4);
		click(menu(books), R.id.cb_top);
		click(books, R.id.btn_show_books);
		open(books, 3);
		click(menu(books), R.id.cb_top);
		click(books, R.id.btn_show_books);
		// Pinned books come first in the order they were pinned (默认, then 工作). The rest follow the
		// saved order.
		String pinned = "[返回, 新建, 排列, 默认, 0 篇, 工作, 0 篇, 家, 0 篇, 读书, 0 篇, 旅行, 0 篇, 写]";
		assertEquals(pinned, texts(books));
		click(books, R.id.btn_sort);
		click(dialog(), R.id.cb_show_as_list);
		assertEquals(pinned, texts(books));
		books = start(BooksActivity.class);
		assertEquals(pinned, texts(books));
		// Row 0 is 默认. Unpinning it sends it back to its saved place, the last one.
		shadowOf((ListView) books.findViewById(R.id.lv_books)).performItemClick(0);
		click(menu(books), R.id.cb_top);
		click(books, R.id.btn_show_books);
		assertEquals("[返回, 新建, 排列, 工作, 0 篇, 家, 0 篇, 读书, 0 篇, 旅行, 0 篇, 默认, 0 篇, 写]", texts(books));
	}

	@Test
	public void defaultBookTickShowsTheStoredDefault() throws Exception {
		addBooks("默认", "旅行");
		Activity books = books();
		open(books, 1);
		click(menu(books), R.id.cb_default);
		assertTrue(((CheckBox) menu(books).findViewById(R.id.cb_default)).isChecked());
		click(books, R.id.btn_show_books);
		// Book 1's menu shows no tick while book 2 is the default. Ticking it there (dialog() is
		// that menu) moves the default to book 1.
		open(books, 0);
		assertFalse(((CheckBox) menu(books).findViewById(R.id.cb_default)).isChecked());
		click(dialog(), R.id.cb_default);
		click(books, R.id.btn_show_books);
		open(books, 1);
		assertFalse(((CheckBox) menu(books).findViewById(R.id.cb_default)).isChecked());
		// Only one default is kept, stored as the book id.
		assertEquals("1", db().findSettingValue("_key_book_default_open"));
	}

	@Test
	public void lockedBookOpensOnlyWithItsOrTheAccountPasswordAndBookOneCannotBeLocked() throws Exception {
		addBooks("默认", "旅行");
		diary(2, "海边", 0, 5, "");
		Activity books = books();
		open(books, 0);
		click(menu(books), R.id.btn_private);
		// Book 1 refuses a lock with a toast.
		assertEquals("此为默认本本，不能进行加密设置 :)", toast());
		click(books, R.id.btn_show_books);

		open(books, 1);
		click(menu(books), R.id.btn_private);
		Dialog privacy = dialog();
		// btn opens the password dialog. Two entries that differ only toast, and matching ones are
		// stored as the book's password.
		click(privacy, R.id.btn);
		type(dialog(), R.id.et_1, "abc");
		type(dialog(), R.id.et_2, "abd");
		click(dialog(), R.id.btn_ok);
		assertEquals("两次输入的不同 请重新输入", toast());
		type(dialog(), R.id.et_1, "abc");
		type(dialog(), R.id.et_2, "abc");
		click(dialog(), R.id.btn_ok);
		assertEquals("加密锁设置成功", toast());
		assertEquals("abc", db().fetchBookNameById(2).getPwd());
		privacy.dismiss();
		// A locked book cannot be the default, so no setting is stored.
		click(menu(books), R.id.cb_default);
		assertEquals("加密锁的本本无法自动打开", toast());
		assertNull(db().findSettingValue("_key_book_default_open"));

		click(books, R.id.btn_show_books);
		// A locked book shows no diary count on the shelf.
		assertEquals("[返回, 新建, 排列, 默认, 0 篇, 旅行, 写]", texts(books));
		open(books, 1);
		type(dialog(), R.id.et, "xyz");
		click(dialog(), R.id.btn_ok);
		assertEquals("密码错误 请重试", toast());
		// After a wrong password the book content area stays hidden.
		assertFalse(books.findViewById(R.id.ln_top).isShown());
		// While prefs hold "_pwd", an entry other than the book's own password, padded with
		// spaces, also opens the book.
		type(dialog(), R.id.et, " secret1 ");
		click(dialog(), R.id.btn_ok);
		assertTrue(texts(books).contains("海边"));
		click(books, R.id.btn_show_books);
		// With no account password stored, a blank entry is still wrong.
		prefs().edit().remove("_pwd").commit();
		open(books, 1);
		type(dialog(), R.id.et, " ");
		click(dialog(), R.id.btn_ok);
		assertFalse(books.findViewById(R.id.ln_top).isShown());
		type(dialog(), R.id.et, "abc");
		click(dialog(), R.id.btn_ok);
		assertTrue(texts(books).contains("海边"));

		click(menu(books), R.id.btn_private);
		// On a locked book the same button clears the lock, leaving an empty password.
		click(dialog(), R.id.btn);
		assertEquals("加密锁已解除", toast());
		assertEquals("", db().fetchBookNameById(2).getPwd());
	}

	@Test
	public void aBookWrittenInThenLockedAndRenamedShowsSoOnTheShelf() throws Exception {
		addBooks("默认", "旅行");
		Activity books = books();
		open(books, 1);
		write(books, "一篇");
		click(menu(books), R.id.btn_modify);
		type(dialog(), R.id.et_book_name, "远方");
		click(dialog(), R.id.btn_ok);
		click(menu(books), R.id.btn_private);
		click(dialog(), R.id.btn);
		type(dialog(), R.id.et_1, "abc");
		type(dialog(), R.id.et_2, "abc");
		click(dialog(), R.id.btn_ok);
		click(books, R.id.btn_show_books);
		// The shelf shows the new name, and no count now that the book is locked.
		assertEquals("[返回, 新建, 排列, 默认, 0 篇, 远方, 写]", texts(books));
		open(books, 1);
		assertFalse(books.findViewById(R.id.ln_top).isShown());
		assertTrue(dialog().findViewById(R.id.et).isShown());
	}

	@Test
	public void deleteBookTakesItsDiariesPhotosAndPlaceInOrderButBookOneStays() throws Exception {
		addBooks("默认", "旅行", "工作");
		diary(1, "默认里的", 0, 5, "");
		// Book 2's diary names two photos. The test writes a.png to the photo folder and b.png to
		// the temp folder, and both must go with the book.
		diary(2, "海边", 0, 6, "a.png@#@b.png@#@");
		db().addOrUpdateValue("_key_books_sort", "{\"data\":[{\"id\":3},{\"id\":2},{\"id\":1}]}");
		Activity books = books();
		File a = photo(MainActivity.FOLDER_PHOTO_PATH, "a.png");
		File b = photo(MainActivity.FOLDER_IN_APP_TEMP_PATH, "b.png");
		// Under saved order 3, 2, 1, grid position 2 is book 1, which refuses deletion.
		open(books, 2);
		click(menu(books), R.id.btn_delete);
		assertEquals("此为默认本本 不可删除 :)", toast());
		click(books, R.id.btn_show_books);

		open(books, 1);
		click(menu(books), R.id.btn_delete);
		confirm();
		// settle() lets the deletion's background work finish before the shelf, the rows and the
		// files are checked.
		settle();
		assertEquals("[返回, 新建, 排列, 工作, 0 篇, 默认, 1 篇, 写]", texts(books));
		assertEquals(2, db().fetchAllBookEntiy().size());
		assertEquals(1, db().fetchAllDiaryEntiy().size());
		assertFalse(a.exists() || b.exists());
		// The saved sort loses id 2 and keeps the others in place.
		assertEquals("{\"data\":[{\"id\":3},{\"id\":1}]}", db().findSettingValue("_key_books_sort"));
	}

	@Test
	public void batchSelectsByTapAllOrDaysThenMovesOrDeletesInMonthGrouping() throws Exception {
		addBooks("默认", "旅行");
		diary(1, "一月五日", 0, 5, "");
		diary(1, "一月二十日", 0, 20, "");
		diary(1, "二月三日", 1, 3, "");
		diary(1, "三月三日", 2, 3, "");
		Activity books = books();
		open(books, 0);
		click(menu(books), R.id.cb_time_index);
		click(menu(books), R.id.btn_batch);
		Dialog batch = dialog();
		click(batch, R.id.btn_move);
		// Moving with nothing selected only toasts.
		assertEquals("请先勾选", toast());
		click(batch, R.id.btn_time);
		Dialog days = dialog();
		pick(days, R.id.tv_start_time, 2023, 1, 3);
		pick(days, R.id.tv_end_time, 2023, 0, 20);
		click(days, R.id.btn_ok);
		// A start day after the end day is refused.
		assertEquals("起始时间不能大于结束时间", toast());
		// From the 20th to the 20th: the whole day.
		pick(days, R.id.tv_start_time, 2023, 0, 20);
		click(days, R.id.btn_ok);
		// Only Jan 20 lies in that one-day range.
		assertEquals("1条记录被选中", toast());
		// Tapping row 0 selects a second diary, so the move dialog counts 2.
		shadowOf((ListView) batch.findViewById(R.id.lv)).performItemClick(0);
		click(batch, R.id.btn_move);
		Dialog target = dialog();
		// The target list holds only 旅行, the book other than the open one.
		assertEquals("[旅行, 移动2条记录]", texts(target));
		((ListView) target.findViewById(R.id.lv)).getChildAt(0).findViewById(R.id.cb).performClick();
		click(target, R.id.btn_ok);
		assertEquals(2, db().countDiaryByBookId(2));
		// January and February keep one diary each, so the moved pair was Jan 20 and Mar 3. That
		// makes row 0 of the batch list the newest diary.
		assertEquals("[本本, 默认, 设置, 2023年02月, 1篇, 2023年01月, 1篇, 写]", texts(books));

		click(menu(books), R.id.btn_batch);
		// Select-all picks the two remaining diaries. Deleting them leaves no month groups.
		click(dialog(), R.id.btn_selection);
		assertEquals("2条记录被选中", toast());
		click(dialog(), R.id.btn_delete);
		confirm();
		assertEquals(0, db().countDiaryByBookId(1));
		assertEquals("[本本, 默认, 设置, 写]", texts(books));
	}

	/** The export screen, from the about screen. */
	static Activity export() throws Exception {
		click(start(AboutActivity.class), R.id.btn_output);
		return follow();
	}

	static File exported(String name) {
		// Exports land in the folder "爱日记导出" under external storage. Passing an empty name gives
		// the folder itself.
		return new File(Environment.getExternalStorageDirectory(), "爱日记导出/" + name);
	}

	static String read(File f) throws Exception {
		// Exported text is read as UTF-8.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void exportBookkeepingAsCsvWithEachValueUnderItsHeader() throws Exception {
		// One row has a note with an ASCII comma and the other has a null note, covering both CSV
		// edge cases.
		db().insertAccount(1, 12.5f, "午饭", TextUnit.getLongFromDate(2023, 0, 5, 12, 0), "和,同事", "");
		db().insertAccount(2, 100f, "工资", TextUnit.getLongFromDate(2023, 0, 6, 12, 0), null, "");
		Activity export = export();
		click(export, R.id.btn_csv);
		// External storage is not mounted until the test sets it, so the first export only toasts.
		assertEquals("本地存储不可用（请在系统设置开启权限）", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(export, R.id.btn_csv);
		settle();
		assertEquals("[已成功导出至目录: 本地存储/爱日记导出/账本.csv , 确定]", texts(dialog()));
		// The expected file starts with a UTF-8 BOM, ends lines with CRLF and lists the newest row
		// first. Type 2 reads as income and type 1 as expense. The comma in the note becomes a
		// full-width comma so it cannot split a column, and a null note becomes a single space.
		assertEquals("\uFEFF日期,分类,类别,金额,备注\r\n2023年01月06日 12:00,收入,工资,100.0, \r\n"
				+ "2023年01月05日 12:00,支出,午饭,12.5,和，同事\r\n", read(exported("账本.csv")));
	}

	@Test
	public void exportDiariesAsHtmlZipWithPhotosForMembersAndRenameIt() throws Exception {
		addBooks("默认", "旅行");
		// The angle brackets in the content come out as 《 and 》 in the HTML.
		diary(1, "一月<五>日", 0, 5, "");
		diary(2, "二月三日", 1, 3, "a.png@#@b.png@#@");
		photo(MainActivity.FOLDER_PHOTO_PATH, "a.png");
		photo(MainActivity.FOLDER_PHOTO_PATH, "b.png");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity export = export();
		click(export, R.id.btn_pdf);
		// Non-members get only a toast.
		assertEquals("亲，小爱会员专享导出日记功能哦~", toast());

		member();
		click(export, R.id.btn_pdf);
		click(dialog(), R.id.rb_shunxu);
		// With this choice the HTML lists diaries oldest first, as the expected page shows.
		click(dialog(), R.id.btn_all);
		settle();
		Dialog rename = dialog();
		click(rename, R.id.btn_ok);
		assertEquals("名称不能为空", toast());
		type(rename, R.id.et_name, "账本");
		// An empty 账本.zip is created first, so that name is taken when the dialog checks it.
		exported("账本.zip").createNewFile();
		click(rename, R.id.btn_ok);
		assertEquals("文件名已存在", toast());
		type(rename, R.id.et_name, "我的日记");
		click(rename, R.id.btn_ok);
		assertEquals("导出成功", toast());
		String[] files = exported("").list();
		Arrays.sort(files);
		assertEquals("[我的日记.zip, 账本.zip]", Arrays.toString(files));

		ZipFile zip = new ZipFile(exported("我的日记.zip"));
		// Photos go under res/ in the zip, and the page links each one with an img tag.
		assertTrue(zip.getEntry("res/a.png") != null && zip.getEntry("res/b.png") != null);
		assertEquals("<html><head><meta charset=\"UTF-8\"><title>爱日记</title></head><body>"
				+ "<p>2023年01月05日 09:00 开心 晴</p><p>一月《五》日</p><br /><hr />"
				+ "<p>2023年02月03日 09:00 开心 晴</p><p>二月三日</p><img src=\"res/a.png\"/><br /><img src=\"res/b.png\"/><br /><hr />"
				+ "</body></html>", new String(zip.getInputStream(zip.getEntry("日记.html")).readAllBytes(), "UTF-8"));
		zip.close();
	}

	@Test
	public void exportDiariesAsTxtByBookOrByDays() throws Exception {
		addBooks("默认", "旅行");
		diary(2, "一月五日", 0, 5, "");
		diary(1, "一月二十日", 0, 20, "");
		diary(2, "二月三日", 1, 3, "");
		diary(2, "二月四日", 1, 4, "");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		member();
		Activity export = export();
		click(export, R.id.btn_txt);
		click(dialog(), R.id.btn_by_book);
		// Row 1 of the book list is 旅行. The file holds only its diaries, newest first: a date line
		// with four-space gaps, the content, then three newlines.
		shadowOf((ListView) dialog().findViewById(R.id.lv)).performItemClick(1);
		settle();
		type(dialog(), R.id.et_name, "旅行");
		click(dialog(), R.id.btn_ok);
		assertEquals("2023年02月04日 09:00    晴    开心\n二月四日\n\n\n2023年02月03日 09:00    晴    开心\n二月三日\n\n\n"
				+ "2023年01月05日 09:00    晴    开心\n一月五日\n\n\n", read(exported("旅行.txt")));

		click(export, R.id.btn_txt);
		click(dialog(), R.id.btn_by_time);
		Dialog days = dialog();
		click(days, R.id.btn_ok);
		// Confirming without a range only toasts.
		assertEquals("请设置时间区间", toast());
		pick(days, R.id.tv_sea_start, 2023, 0, 20);
		pick(days, R.id.tv_sea_end, 2023, 1, 3);
		// The range covers both end days, Jan 20 and Feb 3, across both books. Jan 5 and Feb 4
		// fall outside it.
		click(days, R.id.btn_ok);
		settle();
		type(dialog(), R.id.et_name, "一段");
		click(dialog(), R.id.btn_ok);
		assertEquals("2023年02月03日 09:00    晴    开心\n二月三日\n\n\n2023年01月20日 09:00    晴    开心\n一月二十日\n\n\n",
				read(exported("一段.txt")));
	}
}
