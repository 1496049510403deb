/*
 * Robolectric tests of bookkeeping for a signed-in member with mounted external storage. They
 * cover the month and year views, adding, editing and deleting entries with photos, custom
 * categories, statistics, the calculator keys, and the membership gate. Entries are seeded with
 * db().insertAccount at noon of chosen days, screens are driven by clicks, and results are read
 * both from texts() on screen and from rows in fetchAllAccountEntiy. Child screens are opened with
 * open(), which keeps their controllers, so back() can return their results and destroy them in
 * order. Photos come from PNGs written into the public Pictures folder and pass through
 * PhotoSelectorActivity.
 */
package com.daldetec.cherish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.ai.android.picker.DatePicker;
import com.lorvivan.AccountInfo;
import com.lorvivan.DataManager;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.tool.TextUnit;
import com.ui.DragGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Issue 12: bookkeeping. */
@Config(qualifiers = "w360dp-h640dp")
public class BookkeepingJobsTest extends AppTest {

	/**
	 * Today's year and zero-based month, taken before each test so seeded entries fall in the
	 * month the screens open on.
	 */
	int year, month;

	/**
	 * Membership is needed to reach bookkeeping at all, and mounted storage lets photos be written
	 * and copied.
	 */
	@Before
	public void memberWithStorage() {
		signedIn();
		member();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH);
	}

	@Test
	public void monthShowsTotalsShareLeftAndDaysFromTheSideMenu() throws Exception {
		// Type 2 is income and type 1 is spending. The entry from an earlier month must not appear
		// in this month's view.
		db().insertAccount(2, 200f, "0@#@0", noon(year, month, 1), "", "");
		// Placed an hour after the other day-2 entry, so it is listed first within that day.
		db().insertAccount(1, 100f, "1@#@0", noon(year, month, 2) + 3600000, "午饭", "");
		db().insertAccount(1, 50f, "打牌", noon(year, month, 2), "", "");
		db().insertAccount(1, 999f, "1@#@0", noon(year, month - 1, 15), "", "");
		Activity main = start(MainActivity.class);
		// Drains every activity the main screen started on launch, so the next started activity is
		// the one the account button opens.
		while (nextStarted() != null) {
		}
		click(main, R.id.tv_account);
		AccountActivity acc = (AccountActivity) follow();
		String shown = texts(acc);
		// Header totals are formatted by money() in the default locale: income 200, spending 150,
		// a balance of 50, and 50 of 200 left, shown as 25%.
		assertTrue(shown, shown.contains(money(200) + ", " + money(150) + ",  " + money(50) + ", 25%"));
		// newest day first, each with its own totals and entries
		assertTrue(shown, shown.contains("2日 " + TextUnit.getWeek(noon(year, month, 2)) + ", 支出: 150.00, 早午晚餐·午饭, 100.00, 打牌, 50.00, 1日 "));
		assertTrue(shown, shown.contains("收入: 200.00, 工资收入, 200.00"));
		assertFalse(shown, shown.contains("999"));

		// Group 0 is the newest day (day 2); child 1 is its second entry, the 50 one, which opens
		// in the edit screen.
		tapEntry((ExpandableListView) acc.findViewById(R.id.ep_list_cur), 0, 1);
		Activity edit = follow();
		assertEquals("[打牌]", texts(edit.findViewById(R.id.tv_cate)));
		assertEquals("[50.00]", texts(edit.findViewById(R.id.tv_num)));
	}

	@Test
	public void yearByMonthStepsYearsAndOpensAMonth() throws Exception {
		// This year holds January income of 100 and spending of 30, plus March spending of 20;
		// last year holds June spending of 7.
		db().insertAccount(1, 30f, "1@#@0", noon(year, 0, 10), "", "");
		db().insertAccount(2, 100f, "0@#@0", noon(year, 0, 11), "", "");
		db().insertAccount(1, 20f, "打牌", noon(year, 2, 5), "", "");
		db().insertAccount(1, 7f, "1@#@1", noon(year - 1, 5, 5), "", "");
		AccountActivity acc = start(AccountActivity.class);
		click(acc, R.id.btn_all);
		// The year totals are 100 income, 30 + 20 = 50 spending and 50 left. Only months with
		// entries are listed, newest first.
		assertTrue(texts(acc), texts(acc).contains(year + ", 下一年, " + money(100) + ", " + money(50) + ", " + money(50)
				+ ", 3月, 收入: 0.00, 支出: 20.00, 结余: -20.00, 1月, 收入: 100.00, 支出: 30.00, 结余: 70.00"));
		click(acc, R.id.ln_pre);
		assertTrue(texts(acc), texts(acc).contains((year - 1) + ", 下一年, " + money(0) + ", " + money(7) + ", -" + money(7) + ", 6月"));
		click(acc, R.id.ln_next);
		// Two steps forward from last year reach the year after this one, which has no entries and
		// zero totals.
		click(acc, R.id.ln_next);
		assertTrue(texts(acc), texts(acc).contains((year + 1) + ", 下一年, " + money(0) + ", " + money(0) + ", " + money(0) + ", 记一笔"));

		click(acc, R.id.ln_pre);
		ExpandableListView ep = (ExpandableListView) acc.findViewById(R.id.ep_list_all);
		// With March at flat position 0, position 1 is January, whose detail lists its days newest
		// first.
		ep.performItemClick(ep.getChildAt(1), 1, 1);
		Activity detail = follow();
		assertTrue(texts(detail), texts(detail).contains(year + "年01月, 11日 " + TextUnit.getWeek(noon(year, 0, 11))
				+ ", 收入: 100.00, 工资收入, 100.00, 10日 " + TextUnit.getWeek(noon(year, 0, 10)) + ", 支出: 30.00, 早午晚餐, 30.00]"));
	}

	@Test
	public void addAnEntryWithCalculatorCategoryDateRemarkAndPhoto() throws Exception {
		picture("a.png");
		AccountActivity acc = start(AccountActivity.class);
		click(acc, R.id.btn_create);
		// The add screen's controller is kept, so back() can end it after saving.
		ActivityController<?> add = open();
		Activity a = add.get();
		// The first '=' folds the pending addition into 15.50; only an '=' with nothing pending
		// saves.
		press(a, "12+3.5=");
		assertEquals("[15.50]", texts(a.findViewById(R.id.tv_num)));
		click(a, R.id.btn_in);
		click(a, R.id.tv_add_type);
		Dialog categ = dialog();
		((ListView) categ.findViewById(R.id.lv_1)).performItemClick(null, 1, 1);
		((ListView) categ.findViewById(R.id.lv_2)).performItemClick(null, 2, 2);
		click(categ, R.id.btn_ok);
		assertEquals("[意外收入]", texts(a.findViewById(R.id.tv_cate)));
		click(a, R.id.tv_date);
		Dialog date = dialog();
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(noon(year, month, 1));
		((DatePicker) date.findViewById(R.id.datePicker)).setCalendar(first);
		click(date, R.id.btn_ok);
		click(a, R.id.btn_remark);
		type(dialog(), R.id.et, "红包");
		click(dialog(), R.id.btn_ok);
		click(a, R.id.btn_pics);
		ActivityController<?> pics = open();
		// Closes the dialog the photo screen shows on opening, so the selector button can be
		// reached.
		dialog().dismiss();
		pickFromSelector(pics.get(), 1);
		click(pics.get(), R.id.btn_back);
		back(a, pics);
		assertEquals("[图片 1]", texts(a.findViewById(R.id.btn_pics)));
		// No operation is pending, so this press saves the entry.
		click(a, R.id.btn_ok);
		back(acc, add);

		AccountInfo row = db().fetchAllAccountEntiy().get(0);
		assertEquals(2, row.getType());
		assertEquals(15.5f, row.getNum(), 0);
		assertEquals("1@#@2", row.getCategory());
		assertEquals(noon(year, month, 1), row.getDate());
		assertEquals("红包", row.getRemark());
		// Photos are stored as file names joined by "@#@" and copied into the account photo
		// folder.
		assertTrue(new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH, row.getPics().split("@#@")[0]).exists());
		assertTrue(texts(acc), texts(acc).contains("收入: 15.50, 意外收入·红包, 15.50"));
	}

	@Test
	public void photosSavedTogetherKeepTheirOwnFilesInOrder() throws Exception {
		// Four images from 10x10 to 40x10, modified one to four minutes in, so the newest is the
		// widest.
		for (int i = 1; i <= 4; i++) {
			DiaryJobsTest.image(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), i + ".jpg"), 10 * i, 10)
					.setLastModified(i * 60000L);
		}
		AccountActivity acc = start(AccountActivity.class);
		click(acc, R.id.btn_create);
		ActivityController<?> add = open();
		Activity a = add.get();
		click(a, R.id.btn_pics);
		ActivityController<?> pics = open();
		// Picks the first four selector cells. The stored sizes come out 40, 30, 20, 10, so each
		// saved file keeps the image picked at its place.
		pickFromSelector(pics.get(), 4);
		click(pics.get(), R.id.btn_back);
		back(a, pics);
		press(a, "5=");
		back(acc, add);
		String sizes = "";
		for (String name : db().fetchAllAccountEntiy().get(0).getPics().split("@#@")) {
			sizes += DiaryJobsTest.size(new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH, name)) + " ";
		}
		assertEquals("40x10 30x10 20x10 10x10 ", sizes);
	}

	@Test
	public void editAndDeleteAnEntryWithItsPhotos() throws Exception {
		// Names get a nanoTime prefix, so two photo files never share a name.
		String p1 = photoFile("e1.png"), p2 = photoFile("e2.png");
		// The stored list ends with a separator, as the app writes it.
		db().insertAccount(1, 40f, "1@#@0", noon(year, month, 3), "", p1 + "@#@" + p2 + "@#@");
		AccountActivity acc = start(AccountActivity.class);
		ExpandableListView ep = (ExpandableListView) acc.findViewById(R.id.ep_list_cur);
		tapEntry(ep, 0, 0);
		ActivityController<?> edit = open();
		Activity e = edit.get();
		assertEquals("[图片 2]", texts(e.findViewById(R.id.btn_pics)));
		click(e, R.id.btn_pics);
		ActivityController<?> pics = open();
		assertEquals("[1/2]", texts(pics.get().findViewById(R.id.tv_page)));
		// Deleting the first photo removes its file from disk at once, and the pager drops to one
		// page.
		click(pics.get(), R.id.btn_delete_pic);
		assertEquals("[1/1]", texts(pics.get().findViewById(R.id.tv_page)));
		assertFalse(new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH, p1).exists());
		click(pics.get(), R.id.btn_back);
		back(e, pics);
		// Switching to income resets the category to "0@#@0". The five backspaces clear the old
		// 40.00 before 9 is typed.
		click(e, R.id.btn_in);
		press(e, "<<<<<9");
		click(e, R.id.btn_ok);
		back(acc, edit);
		AccountInfo row = db().fetchAllAccountEntiy().get(0);
		assertEquals(2, row.getType());
		assertEquals(9f, row.getNum(), 0);
		assertEquals("0@#@0", row.getCategory());
		assertEquals(p2 + "@#@", row.getPics());
		assertTrue(texts(acc), texts(acc).contains("收入: 9.00, 工资收入, 9.00"));

		tapEntry(ep, 0, 0);
		edit = open();
		// Deleting the entry removes its row and its remaining photo file.
		click(edit.get(), R.id.btn_delete);
		back(acc, edit);
		assertTrue(db().fetchAllAccountEntiy().isEmpty());
		assertFalse(new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH, p2).exists());
		assertFalse(texts(acc), texts(acc).contains("9.00"));
	}

	@Test
	public void customCategoriesAddRenameDeleteReorderAndAreOffered() throws Exception {
		AddAccountActivity add = start(AddAccountActivity.class);
		click(add, R.id.btn_custome_cate);
		ActivityController<?> custom = open();
		Activity c = custom.get();
		// The fourth name has five characters; it is refused with a toast and its dialog stays
		// open, so it is dismissed below.
		for (String name : new String[] { "打牌", "停车费", "零花", "五个字太长" }) {
			click(c, R.id.btn_add);
			type(dialog(), R.id.et, name);
			click(dialog(), R.id.btn_ok);
		}
		assertEquals("不能超过四个字符", toast());
		dialog().dismiss();
		DragGridView grid = (DragGridView) c.findViewById(R.id.dragGridView);
		// Cell 0 (打牌) is renamed to 麻将, then cell 2 (零花) is deleted, leaving 麻将 and 停车费.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		type(dialog(), R.id.et, "麻将");
		click(dialog(), R.id.btn_ok);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		click(dialog(), R.id.btn_delete);
		idle();
		// drag 停车费 onto 麻将's cell
		View from = grid.getChildAt(1), to = grid.getChildAt(0);
		touch(grid, MotionEvent.ACTION_DOWN, from);
		// The long click is called directly between the down and move events so the grid begins a
		// drag.
		grid.getOnItemLongClickListener().onItemLongClick(grid, from, 1, 1);
		touch(grid, MotionEvent.ACTION_MOVE, to);
		touch(grid, MotionEvent.ACTION_UP, to);
		idle();
		// The grid's texts include its back and add buttons before the categories.
		assertEquals("[返回, 添加, 停车费, 麻将]", texts(c));
		click(c, R.id.btn_back);
		back(add, custom);
		// Only spending categories were added, stored by name in display order.
		assertEquals("{\"outcome\":[{\"name\":\"停车费\"},{\"name\":\"麻将\"}]}", db().findSettingValue("_key_account_catge"));

		// income has its own list
		GridView offered = (GridView) add.findViewById(R.id.gridView_catges);
		click(add, R.id.btn_in);
		// Custom spending categories are not offered for income.
		assertEquals(0, offered.getAdapter().getCount());
		click(add, R.id.btn_out);
		// Position 1 is 麻将; a custom category is saved by its name, not by a numeric code.
		offered.performItemClick(offered.getChildAt(1), 1, 1);
		assertEquals("[麻将]", texts(add.findViewById(R.id.tv_cate)));
		press(add, "6=");
		assertEquals("麻将", db().fetchAllAccountEntiy().get(0).getCategory());
	}

	@Test
	public void anEntrysPhotosOpenInThePreviewFromTheLists() throws Exception {
		String p1 = photoFile("v1.png");
		// The second stored name has no file behind it, and the preview shows one page, so missing
		// files are left out.
		db().insertAccount(1, 5f, "1@#@0", noon(year, month, 4), "", p1 + "@#@gone.png@#@");
		AccountActivity acc = start(AccountActivity.class);
		ExpandableListView ep = (ExpandableListView) acc.findViewById(R.id.ep_list_cur);
		// The view at index 1 of the expanded list is the entry's row, whose photo button opens
		// the preview.
		ep.getChildAt(1).findViewById(R.id.btn_pic).performClick();
		Activity preview = follow();
		assertEquals(PhotoPreviewActivity.class, preview.getClass());
		assertEquals("[1/1]", texts(preview));

		// Start and end of this month, passed to the detail screen as its range.
		long[] m = TextUnit.getMonthStartEnd(year, month);
		Activity detail = start(AccountDetailAcvtivity.class, new Intent(app(), AccountDetailAcvtivity.class)
				.putExtra(AccountDetailAcvtivity.KEY_START_DATE, m[0]).putExtra(AccountDetailAcvtivity.KEY_END_DATE, m[1]));
		((ExpandableListView) detail.findViewById(R.id.ep_list)).getChildAt(1).findViewById(R.id.btn_pic).performClick();
		@SuppressWarnings("unchecked")
		List<PhotoModel> photos = (List<PhotoModel>) nextStarted().getSerializableExtra("photos");
		assertEquals(1, photos.size());
		assertEquals(new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH, p1).getPath(), photos.get(0).getOriginalPath());
	}

	@Test
	public void statisticsByCategoryTypeAndPeriodWithDrillDown() throws Exception {
		db().insertAccount(1, 100f, "1@#@0", noon(year, month, 1), "", "");
		db().insertAccount(1, 50f, "1@#@0", noon(year, month, 2), "夜宵", "");
		db().insertAccount(1, 50f, "打牌", noon(year, month, 2), "", "");
		db().insertAccount(2, 300f, "0@#@0", noon(year, month, 3), "", "");
		db().insertAccount(1, 20f, "1@#@1", noon(year - 1, 5, 5), "", "");
		AccountActivity acc = start(AccountActivity.class);
		click(acc, R.id.btn_statics);
		Activity st = follow();
		// Spending this month: meals 100 + 50 = 150 (75%) and cards 50 (25%) of 200. The
		// later-dated entries come first.
		assertTrue(texts(st), texts(st).endsWith("下一期, 200.00, ●, 早午晚餐, 75.00%, 150.00, ●, 打牌, 25.00%, 50.00]"));
		click(st, R.id.btn_pre);
		// Last month has no entries.
		assertTrue(texts(st), texts(st).endsWith("下一期, 暂无记录, 0.00]"));
		click(st, R.id.btn_next);
		click(st, R.id.btn_income);
		// Income for the month is the single 300 salary entry, at 100%.
		assertTrue(texts(st), texts(st).endsWith("下一期, 300.00, ●, 工资收入, 100.00%, 300.00]"));
		click(st, R.id.btn_outcome);

		click(st, R.id.btn_time);
		Dialog time = dialog();
		click(time, R.id.btn_year);
		// Year mode, one step back: only last year's 20 entry remains.
		click(time, R.id.btn_pre);
		assertEquals("[" + (year - 1) + "]", texts(time.findViewById(R.id.tv_time)));
		click(time, R.id.btn_ok);
		assertTrue(texts(st), texts(st).endsWith((year - 1) + ".01.01, " + (year - 1) + ".12.31, 下一期, 20.00, ●, 烟酒茶, 100.00%, 20.00]"));

		click(st, R.id.btn_time);
		time = dialog();
		click(time, R.id.btn_custome);
		// Only the end is changed, to the end of this month. The range still includes last year's
		// entry, so the total is 150 + 50 + 20 = 220: 150/220 = 68.18% and 50/220 = 22.73%.
		click(time, R.id.tv_t_end);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(TextUnit.getMonthStartEnd(year, month)[1]);
		((DatePicker) dialog().findViewById(R.id.datePicker)).setCalendar(end);
		click(dialog(), R.id.btn_ok);
		click(time, R.id.btn_ok);
		assertTrue(texts(st), texts(st).contains("220.00, ●, 早午晚餐, 68.18%, 150.00, ●, 打牌, 22.73%, 50.00, ●, 烟酒茶"));

		((ListView) st.findViewById(R.id.ls)).performItemClick(null, 0, 0);
		Activity detail = follow();
		assertTrue(texts(detail), texts(detail).endsWith(TextUnit.getTimeStrYYMMDD(noon(year, month, 2)) + ", 早午晚餐·夜宵, 50.00, " + TextUnit.getTimeStrYYMMDD(noon(year, month, 1)) + ", 早午晚餐, 100.00]"));
		((ListView) detail.findViewById(R.id.ls)).performItemClick(null, 1, 1);
		assertEquals("[100.00]", texts(follow().findViewById(R.id.tv_num)));
	}

	@Test
	public void statisticsCustomRangeHoldsItsWholeFirstAndLastDays() throws Exception {
		// Entries at 00:23 and 23:30 on day 1; a range starting and ending on that day must count
		// both, giving 8 + 5 = 13.
		db().insertAccount(1, 8f, "打牌", TextUnit.getLongFromDate(year, month, 1, 0, 23), "", "");
		db().insertAccount(1, 5f, "打牌", TextUnit.getLongFromDate(year, month, 1, 23, 30), "", "");
		click(start(AccountActivity.class), R.id.btn_statics);
		Activity st = follow();
		click(st, R.id.btn_time);
		Dialog time = dialog();
		click(time, R.id.btn_custome);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(TextUnit.getLongFromDate(year, month, 1));
		for (int field : new int[] { R.id.tv_t_start, R.id.tv_t_end }) {
			click(time, field);
			((DatePicker) dialog().findViewById(R.id.datePicker)).setCalendar(day);
			click(dialog(), R.id.btn_ok);
		}
		click(time, R.id.btn_ok);
		assertTrue(texts(st), texts(st).endsWith("下一期, 13.00, ●, 打牌, 100.00%, 13.00]"));
	}

	@Test
	public void calculatorFoldsEachOperationAndKeepsOneDotPerNumber() throws Exception {
		AddAccountActivity a = start(AddAccountActivity.class);
		String[][] cases = {
				{ "5+3.5.=", "8.50" }, // a second dot in the number after + is refused
				{ "5.5+3.", "5.5+3." }, // the first number's dot doesn't count
				{ "5+3.+", "8.00+" }, // a trailing dot is dropped before the operator
				{ "5.-", "5-" },
				{ "7+-2=", "5.00" }, // a second operator replaces the first
				{ "5-8=", "0.00" }, // never below zero
				{ "+.3", "3" }, // nothing before 3: operator and dot refused
				{ "12+<<4", "14" }, // back over the operator
				{ "9+", "9+" } };
		for (String[] c : cases) {
			// Eight backspaces clear whatever the previous case left before its keys are pressed.
			press(a, "<<<<<<<<" + c[0]);
			assertEquals(c[0], "[" + c[1] + "]", texts(a.findViewById(R.id.tv_num)));
		}
		// After "9+", the first '=' folds to 9 and the second saves 9.
		press(a, "=");
		press(a, "=");
		assertEquals(9f, db().fetchAllAccountEntiy().get(0).getNum(), 0);

		// On a fresh screen, '=' with no amount toasts and the screen stays open.
		AddAccountActivity zero = start(AddAccountActivity.class);
		press(zero, "=");
		assertEquals("请输入金额", toast());
		assertFalse(zero.isFinishing());
	}

	@Test
	public void categoryDialogKeepsTheSubCategoryShown() throws Exception {
		AddAccountActivity a = start(AddAccountActivity.class);
		click(a, R.id.tv_add_type);
		Dialog categ = dialog();
		((ListView) categ.findViewById(R.id.lv_2)).performItemClick(null, 2, 2);
		((ListView) categ.findViewById(R.id.lv_1)).performItemClick(null, 1, 1);
		idle();
		assertTrue(texts(categ), texts(categ).contains("早午晚餐"));
		click(categ, R.id.btn_ok);
		assertEquals("[早午晚餐]", texts(a.findViewById(R.id.tv_cate)));
		press(a, "1=");
		assertEquals("1@#@0", db().fetchAllAccountEntiy().get(0).getCategory());
	}

	@Test
	public void photosStopAtSixFromCameraOrSelector() throws Exception {
		// Seven pictures, more than the six-photo limit allows.
		for (int i = 0; i < 7; i++) {
			picture("s" + i + ".png");
		}
		// the device's media scanner, which Android asks about the camera's file:// output
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		AddAccountActivity a = start(AddAccountActivity.class);
		click(a, R.id.btn_pics);
		ActivityController<?> pics = open();
		Activity p = pics.get();
		click(p, R.id.btn_add_cam);
		Intent camera = nextStarted();
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes the image the camera would produce at the file named by EXTRA_OUTPUT.
		png(shot);
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		// Once the camera result is handled, the shot file no longer exists.
		assertFalse(shot.exists());
		// After one camera photo, the selector is offered at most 5 of the 6 allowed.
		assertEquals(5, pickFromSelector(p, 5));
		assertEquals("[6/6]", texts(p.findViewById(R.id.tv_page)));
		click(p, R.id.btn_add_gall);
		// At six photos, both the gallery and camera buttons refuse with a toast and start
		// nothing.
		click(p, R.id.btn_add_cam);
		assertEquals("最多添加6张图片", toast());
		assertNull(nextStarted());
		click(p, R.id.btn_back);
		back(a, pics);
		press(a, "3=");
		assertEquals(6, db().fetchAllAccountEntiy().get(0).getPics().split("@#@").length);
	}

	@Test
	public void bookkeepingIsForMembers() throws Exception {
		// A non-member is stopped at the main screen with a toast, and no account screen is
		// started.
		prefs().edit().putInt("_vip", 0).commit();
		DataManager.vip = 0;
		MainActivity.isVip = false;
		Activity main = start(MainActivity.class);
		while (nextStarted() != null) {
		}
		click(main, R.id.tv_account);
		assertEquals("亲，小爱会员专享记账功能哦~", toast());
		assertNull(nextStarted());

		// A membership whose end time (in seconds) is long past lets the account screen open but
		// blocks creating an entry.
		prefs().edit().putInt("_vip", 1).putLong("_v_new_vaild", 1000).commit();
		AccountActivity acc = start(AccountActivity.class);
		click(acc, R.id.btn_create);
		assertEquals("会员已到期,可在个人中心续费激活记账功能~", toast());
		assertNull(nextStarted());
	}

	// ---------------------------------------------------------------- helpers

	/** Answers a scan of a file with the file's own Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Noon keeps a seeded entry on its day, away from both midnights.
	 */
	static long noon(int year, int month, int day) {
		return TextUnit.getLongFromDate(year, month, day, 12, 0);
	}

	/**
	 * Uses the default locale's currency format, so expected header amounts follow the test
	 * machine's locale.
	 */
	static String money(float f) {
		return NumberFormat.getCurrencyInstance().format(f);
	}

	/** Presses the calculator keys: digits, '.', '+', '-', '=' (the OK/= key), '<' (back). */
	static void press(Activity a, String keys) {
		for (char k : keys.toCharArray()) {
			// Digits 1 to 9 are found by the id name "btn_num" plus the digit. A character outside
			// the listed keys gets id 0, which finds no view and fails the click.
			int id = k == '+' ? R.id.btn_plus : k == '-' ? R.id.btn_subtract : k == '.' ? R.id.btn_dot
					: k == '=' ? R.id.btn_ok : k == '<' ? R.id.btn_cancle : k == '0' ? R.id.btn_zero
					: a.getResources().getIdentifier("btn_num" + k, "id", a.getPackageName());
			click(a, id);
		}
	}

	/** Starts the activity started last and keeps its controller, so it can be ended as Android would. */
	@SuppressWarnings("unchecked")
	static ActivityController<?> open() throws Exception {
		// Consumes the last started intent, like nextStarted, so each call opens a different
		// activity.
		Intent intent = nextStarted();
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup();
	}

	/** The child has finished: its result goes to the parent, and it is destroyed. */
	static void back(Activity parent, ActivityController<?> child) {
		// The result is returned before the child is destroyed, as when Android finishes a child.
		returnTo(parent, child.get());
		child.pause().stop().destroy();
		idle();
	}

	static void tapEntry(ExpandableListView ep, int group, int child) {
		// Converts the group and child into a flat list position, then subtracts the first visible
		// position to find the view index.
		int flat = ep.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		ep.performItemClick(ep.getChildAt(flat - ep.getFirstVisiblePosition()), flat, child);
		idle();
	}

	static void touch(View v, int action, View at) {
		long t = SystemClock.uptimeMillis();
		// Touches 5 px inside the target view's top-left corner, so the point lands in that cell.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.getLeft() + 5, at.getTop() + 5, 0));
	}

	/** Picks the first n pictures in the photo selector opened from AccountPicActivity; returns how many it offered at most. */
	static int pickFromSelector(Activity pics, int n) throws Exception {
		// The gallery button starts the selector; its intent is started here with the same extras.
		click(pics, R.id.btn_add_gall);
		Intent intent = nextStarted();
		Activity sel = start(PhotoSelectorActivity.class, intent);
		GridView grid = find(sel.getWindow().getDecorView(), GridView.class);
		for (int i = 0; i < n; i++) {
			grid.performItemClick(null, i, i);
		}
		ArrayList<View> ok = new ArrayList<View>();
		// The confirm button is found by its text, 确定.
		sel.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		returnTo(pics, sel);
		// Returns the selector's key_max extra, or 0 when absent.
		return intent.getIntExtra("key_max", 0);
	}

	static void picture(String name) throws Exception {
		png(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name));
	}

	/** A photo already saved with an entry; returns its stored name. */
	static String photoFile(String name) throws Exception {
		// The nanoTime prefix keeps the stored name unique while the given name stays readable.
		String stored = System.nanoTime() + name;
		png(new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH, stored));
		return stored;
	}

	static void png(File f) throws Exception {
		f.getParentFile().mkdirs();
		// A 40x30 solid-colour image, enough to make a valid PNG.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
