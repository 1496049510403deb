/*
 * Drives the diary screens end to end under Robolectric. Each test seeds the database, preferences
 * or picture folders, reaches the main screen through home(), walks the UI with clicks, typed text
 * and dialog choices, and then checks the saved DiaryInfo rows, files on disk and shown texts.
 * Static helpers wrap the repeated gestures: opening the latest started activity with a class
 * check, saving an editor and handing back its result, picking from dialog grids, setting pickers,
 * tapping and long-pressing. The field main is set only by home(), so any test that reads it must
 * call home() first, directly or through twoDiaries(). Saved pictures are identified by decoding
 * them back to a width-by-height string.
 */
package com.daldetec.cherish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.android.picker.DatePicker;
import com.ai.android.picker.TimePicker;
import com.lorvivan.DiaryInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Writing, drafts, undo, editing, viewing, search, the timeline and custom emotions and tags. */
public class DiaryJobsTest extends AppTest {

	/**
	 * Set by home() and read by the tests and twoDiaries(); it stays null until home() runs and is
	 * replaced if home() runs again.
	 */
	MainActivity main;

	/**
	 * Runs before every test, because several tests write to and read from the public Pictures
	 * folder and the external export folder.
	 */
	@Before
	public void storageMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Signed in, on the main screen (its first page is the timeline). */
	MainActivity home() {
		// Signs in before the activity starts, so the main screen is built in the signed-in state.
		signedIn();
		main = start(MainActivity.class);
		// Empties the queue of intents the main screen started while opening, so a later open()
		// sees only the activity the test itself launched; the loop ends only once nextStarted()
		// returns null.
		while (nextStarted() != null) {
		}
		return main;
	}

	/** Opens the activity started last, checking which one it is. */
	static <T extends Activity> T open(Class<T> c) {
		// Takes the latest started intent and compares its class before starting it, so a test
		// that expected one screen fails at once if another was launched; an intent without a
		// component would throw here.
		Intent intent = nextStarted();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return start(c, intent);
	}

	/**
	 * Besides clicking save, this asserts that the editor finished, which catches a refused save
	 * such as an empty diary, and then passes the editor's result back to caller.
	 */
	static void save(Activity caller, AddDiaryActivity add) throws Exception {
		click(add, R.id.btn_save);
		settle();
		assertTrue(add.isFinishing());
		returnTo(caller, add);
	}

	/**
	 * Only the position counts: the item click passes a null view and id 0, and idle() lets the
	 * dialog's handler run before the next step.
	 */
	static void pick(Dialog d, int id, int position) {
		((AdapterView<?>) d.findViewById(id)).performItemClick(null, position, 0);
		idle();
	}

	/**
	 * Idling after dismiss lets any dismiss listener finish before the test reads the screen
	 * again.
	 */
	static void dismiss(Dialog d) {
		d.dismiss();
		idle();
	}

	/** Turns the open date (and time) picker to c and confirms. */
	static void setDate(Calendar c) {
		((DatePicker) dialog().findViewById(R.id.datePicker)).setCalendar(c);
		// The time picker is set only when the open dialog has one, so the same helper serves
		// date-only and date-and-time dialogs.
		if (dialog().findViewById(R.id.timePicker) != null) {
			((TimePicker) dialog().findViewById(R.id.timePicker)).setCalendar(c);
		}
		click(dialog(), R.id.btn_ok);
	}

	/**
	 * Month is 1-based here and is shifted to Calendar's 0-based month; clear() zeroes minutes,
	 * seconds and milliseconds, so day(2021, 5, 3, 9) is exactly 3 May 2021 09:00:00.000 local
	 * time and compares equal to stored dates.
	 */
	static Calendar day(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, 0);
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Makes parent folders, writes a blank ARGB bitmap as a quality-90 JPEG, and returns the file
	 * so callers can chain setLastModified.
	 */
	static File image(File f, int width, int height) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * Reports the decoded size as "WxH", for example "200x400"; a file that does not decode makes
	 * decodeFile return null and this throws.
	 */
	static String size(File f) {
		Bitmap b = BitmapFactory.decodeFile(f.getPath());
		return b.getWidth() + "x" + b.getHeight();
	}

	/** Picks the first n pictures of the device in the photo selector that the add button opens. */
	static void addPhotos(AddDiaryActivity add, int n) {
		// Clicks grid items 0 to n-1 of the selector, then the first Button under its root as the
		// confirm, and returns the selector's result to the editor.
		click(add, R.id.btn_add_photo);
		click(dialog(), R.id.btn_photo_album);
		PhotoSelectorActivity selector = open(PhotoSelectorActivity.class);
		View root = selector.getWindow().getDecorView();
		for (int i = 0; i < n; i++) {
			find(root, GridView.class).performItemClick(null, i, 0);
		}
		find(root, Button.class).performClick();
		returnTo(add, selector);
	}

	/** Taps a photo of the editor's strip and one button of the dialog it opens. */
	static void photoAction(AddDiaryActivity add, int index, int button) {
		((ViewGroup) add.findViewById(R.id.ln_photos)).getChildAt(index).performClick();
		idle();
		click(dialog(), button);
	}

	static void tap(View v) {
		// Sends a down and an up at (10, 10), 50 ms apart, and then runs the main looper for 200
		// ms so delayed touch callbacks fire; the popup-editor test needs a real touch here rather
		// than performClick.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	/**
	 * Calls the list's long-click listener directly and then chooses entry item from the
	 * AlertDialog list it shows; a list without a long-click listener throws here.
	 */
	static void longPress(ListView lv, int position, int item) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
		idle();
		((AlertDialog) dialog()).getListView().performItemClick(null, item, 0);
		idle();
	}

	/**
	 * Only DiaryInfo items are kept, so other rows are skipped; on the timeline the diaries start
	 * at position 1 in these tests.
	 */
	static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof DiaryInfo) {
				out.add(((DiaryInfo) item).getTitle());
			}
		}
		return out;
	}

	@Test
	public void writeADiaryFromTheTimeline() throws Exception {
		// The public Pictures folder feeds the photo selector; the two books give the book picker
		// a second entry at position 1.
		image(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg"), 400, 300);
		db().insertBookByName("默认");
		db().insertBookByName("旅行本");
		home();
		click(main, R.id.btn_create);
		AddDiaryActivity add = open(AddDiaryActivity.class);
		type(add, R.id.et_title, "春游");
		EditText content = (EditText) add.findViewById(R.id.et_content);
		// The caret goes to the end so that the face picked next is appended, giving "今天去公园[微笑]".
		content.setText("今天去公园");
		content.requestFocus();
		content.setSelection(content.length());
		click(add, R.id.btn_show_face);
		find(add.findViewById(R.id.root_view), GridView.class).performItemClick(null, 0, 0);
		click(add, R.id.btn_weather);
		// Weather position 2 shows 雨 and emotion position 1 shows 开心, as the assertion below
		// checks.
		pick(dialog(), R.id.gv, 2);
		dismiss(dialog());
		click(add, R.id.btn_emotion);
		pick(dialog(), R.id.gv, 1);
		dismiss(dialog());
		click(add, R.id.tv_tag);
		Dialog tags = dialog();
		// Each tag is added through the tag dialog's add button; two tags show as "旅行,家人" and are
		// stored as "旅行@#@家人@#@".
		for (String tag : new String[] { "旅行", "家人" }) {
			click(tags, R.id.btn);
			type(dialog(), R.id.et, tag);
			click(dialog(), R.id.btn_ok);
		}
		dismiss(tags);
		click(add, R.id.tv_date);
		setDate(day(2021, 5, 3, 9));
		click(add, R.id.tv_book);
		pick(dialog(), R.id.lv, 1);
		click(add, R.id.btn_text_type);
		View colors = dialog().findViewById(R.id.colorview);
		// Touches the colour view at one sixteenth of its width and three quarters of its height;
		// the saved colour is checked below as 0xFFD32F2F.
		long t = SystemClock.uptimeMillis();
		colors.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, colors.getWidth() / 16f,
				colors.getHeight() * 0.75f, 0));
		click(dialog(), R.id.btn_20);
		dismiss(dialog());
		click(add, R.id.btn_paper);
		// Paper position 1 is saved as the resource name of PaperHelper.getPaperTrial()[1].
		pick(dialog(), R.id.gridView, 1);
		dismiss(dialog());
		addPhotos(add, 1);
		assertEquals("[雨, 开心, 旅行,家人, 2021年05月03日 星期一 09:00, 旅行本]", "[" + text(add, R.id.btn_weather) + ", "
				+ text(add, R.id.btn_emotion) + ", " + text(add, R.id.tv_tag) + ", " + text(add, R.id.tv_date) + ", "
				+ text(add, R.id.tv_book) + "]");
		save(main, add);

		DiaryInfo d = db().fetchAllDiaryEntiy().get(0);
		// Type 2 is the second inserted book, picked at list position 1, and the text size 20
		// comes from btn_20.
		assertEquals("春游|今天去公园[微笑]|2|旅行@#@家人@#@|雨|开心|20|" + (0xFFD32F2F) + "|"
				+ app().getResources().getResourceEntryName(PaperHelper.getPaperTrial()[1]),
				d.getTitle() + "|" + d.getContent() + "|" + d.getType() + "|" + d.getTag() + "|" + d.getWeather() + "|"
						+ d.getEmotion() + "|" + d.getText_size() + "|" + d.getColor() + "|" + d.getPaper());
		assertEquals(day(2021, 5, 3, 9).getTimeInMillis(), d.getDate());
		// The photos column holds one generated .jpg name followed by the @#@ separator, and that
		// file has content in the app's temp folder.
		assertTrue(d.getPhotos(), d.getPhotos().matches("[^@]+\\.jpg@#@"));
		assertTrue(new File(MainActivity.FOLDER_IN_APP_TEMP_PATH, d.getPhotos().split("@#@")[0]).length() > 0);
		ListView lv = (ListView) main.findViewById(R.id.lv_diary);
		// Row 1 is the new diary; its texts run date, weekday, time, book, title, content,
		// weather, emotion and tags.
		View row = lv.getChildAt(1);
		assertEquals("[2021年05月03日, 星期一, 09:00, 旅行本, 春游, 今天去公园[微笑], 雨, 开心, 旅行,家人]", texts(row));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img).getVisibility());
	}

	@Test
	public void anEmptyDiaryIsRefusedAndLeavingWithTextAsks() throws Exception {
		home();
		click(main, R.id.btn_create);
		AddDiaryActivity add = open(AddDiaryActivity.class);
		// An empty diary only shows a toast and the editor stays open.
		click(add, R.id.btn_save);
		assertEquals("写些什么吧~", toast());
		assertFalse(add.isFinishing());
		// With only a title, going back leaves without asking; typed content is what brings up the
		// question below.
		type(add, R.id.et_title, "只有标题");
		click(add, R.id.btn_back);
		assertTrue(add.isFinishing());

		click(main, R.id.btn_create);
		add = open(AddDiaryActivity.class);
		type(add, R.id.et_content, "写了一半");
		add.onBackPressed();
		idle();
		assertEquals("[日记未保存,确定退出?, 取消, 确定]", texts(dialog()));
		// btn_two cancels and keeps the editor open; btn_one below confirms and leaves.
		click(dialog(), R.id.btn_two);
		assertFalse(add.isFinishing());
		click(add, R.id.btn_back);
		click(dialog(), R.id.btn_one);
		assertTrue(add.isFinishing());
		// Nothing was saved, and the next editor opens empty, so the abandoned text was not kept
		// as a draft.
		assertEquals(0, db().fetchAllDiaryEntiy().size());
		click(main, R.id.btn_create);
		assertEquals("", text(open(AddDiaryActivity.class), R.id.et_content));
	}

	@Test
	public void aBookOrACalendarDayPresetsTheNewDiary() throws Exception {
		home();
		// The BOOK_ID and BOOKE_NAME extras preset the book: the name is shown and the saved type
		// is 3.
		AddDiaryActivity add = start(AddDiaryActivity.class, new Intent(app(), AddDiaryActivity.class)
				.putExtra(AddDiaryActivity.BOOK_ID, 3).putExtra(AddDiaryActivity.BOOKE_NAME, "工作"));
		assertEquals("工作", text(add, R.id.tv_book));
		type(add, R.id.et_content, "书里写的");
		click(add, R.id.btn_save);
		settle();
		assertEquals(3, db().fetchAllDiaryEntiy().get(0).getType());

		// The calendar's create button offers a diary for the selected day.
		click(main, R.id.tv_calendar);
		CalendarActivity calendar = open(CalendarActivity.class);
		click(calendar, R.id.btn_create);
		// The first button of the calendar's create dialog opens an editor preset to the
		// calendar's cur_date_time.
		click(dialog(), R.id.btn_one);
		long day = calendar.myModuleCalendar.cur_date_time;
		add = open(AddDiaryActivity.class);
		assertEquals(com.tool.TextUnit.getTimeStrYYMMDDWeekhhmm(day), text(add, R.id.tv_date));
		type(add, R.id.et_content, "那天的事");
		save(calendar, add);
		assertEquals(day, db().fetchAllDiaryEntiy().get(0).getDate());
	}

	@Test
	public void theDraftIsOfferedAgainUntilTheDiaryIsSaved() throws Exception {
		home();
		click(main, R.id.btn_create);
		// The editor is never saved or left, so starting MainActivity again reports the draft, and
		// the next editor offers its text.
		type(open(AddDiaryActivity.class), R.id.et_content, "没写完的草稿");
		// The screen is gone without saving or leaving (the app was closed).
		start(MainActivity.class);
		assertEquals("您有未保存的草稿，新建写日记即可查看 :)", toast());
		click(main, R.id.btn_create);
		AddDiaryActivity add = open(AddDiaryActivity.class);
		assertEquals("没写完的草稿", text(add, R.id.et_content));
		save(main, add);
		// Saving the draft's diary removes the _draft preference, so the following editor opens
		// empty.
		assertFalse(prefs().contains("_draft"));
		click(main, R.id.btn_create);
		assertEquals("", text(open(AddDiaryActivity.class), R.id.et_content));
	}

	@Test
	public void undoRedoAndThePopupEditor() throws Exception {
		home();
		click(main, R.id.btn_create);
		AddDiaryActivity add = open(AddDiaryActivity.class);
		// The undo button stays hidden until the more dialog's checkbox turns it on.
		assertFalse(add.findViewById(R.id.btn_undo).isShown());
		click(add, R.id.btn_more);
		click(dialog(), R.id.cb_show_redo_undo);
		EditText content = (EditText) add.findViewById(R.id.et_content);
		content.append("一");
		content.append("二");
		// Each append counts as its own undo step: undo drops "二" and redo brings it back.
		click(add, R.id.btn_undo);
		assertEquals("一", content.getText().toString());
		click(add, R.id.btn_redo);
		assertEquals("一二", content.getText().toString());

		click(add, R.id.btn_more);
		// Choosing popup mode stores _input_mode 2, after which touching the content field opens
		// EditContentActivity with the current text.
		click(dialog(), R.id.rb_mode_popup);
		assertEquals(2, prefs().getInt("_input_mode", 1));
		tap(content);
		EditContentActivity editor = open(EditContentActivity.class);
		EditText popup = (EditText) editor.findViewById(R.id.et_content);
		assertEquals("一二", popup.getText().toString());
		popup.append("三");
		// In the popup editor, undo removes "三" and redo restores it; rel_check carries "一二三" back
		// to the editor field.
		click(editor, R.id.tv_undo);
		assertEquals("一二", popup.getText().toString());
		click(editor, R.id.tv_redo);
		click(editor, R.id.rel_check);
		returnTo(add, editor);
		assertEquals("一二三", content.getText().toString());
		save(main, add);
		assertEquals("一二三", db().fetchAllDiaryEntiy().get(0).getContent());
	}

	@Test
	public void editFromTheDiaryViewSavesToTheSameRow() throws Exception {
		// Three shapes, 400x200, 300x300 and 200x400, let each photo be recognised by its size
		// after the edits.
		File folder = new File(MainActivity.FOLDER_PHOTO_PATH);
		image(new File(folder, "a.jpg"), 400, 200);
		image(new File(folder, "b.jpg"), 300, 300);
		image(new File(folder, "c.jpg"), 200, 400);
		int id = (int) db().insertDiary(1, "旧标题", day(2021, 1, 1, 10).getTimeInMillis(), "", "晴", "心情", "旧内容",
				"a.jpg@#@b.jpg@#@c.jpg@#@", "", "", 0);
		home();
		((ListView) main.findViewById(R.id.lv_diary)).performItemClick(null, 1, 0);
		ViewDiaryActivity view = open(ViewDiaryActivity.class);
		click(view, R.id.btn_edit);
		AddDiaryActivity edit = open(AddDiaryActivity.class);
		type(edit, R.id.et_title, "新标题");
		// Moving index 2 (c) back gives a, c, b; rotating index 0 (a) clockwise and deleting index
		// 2 (b) then leaves the rotated a followed by c.
		photoAction(edit, 2, R.id.btn_move_pre);
		assertEquals("已移动至第2张", toast());
		photoAction(edit, 0, R.id.btn_rotate);
		click(dialog(), R.id.btn_rotate_shun);
		click(dialog(), R.id.btn_save_back);
		photoAction(edit, 2, R.id.btn_delete);
		click(dialog(), R.id.btn_one);
		save(view, edit);

		List<DiaryInfo> all = db().fetchAllDiaryEntiy();
		assertEquals(1, all.size());
		// The edit updates the row with the same id instead of adding a second row.
		assertEquals(id, all.get(0).getId());
		String[] photos = all.get(0).getPhotos().split("@#@");
		assertEquals("c.jpg", photos[1]);
		assertEquals(2, photos.length);
		// The rotated a decodes as 200x400 under a new name found by CommonHelper.findPhotoFile,
		// and both the original a.jpg and b.jpg are removed from the folder.
		assertEquals("200x400", size(CommonHelper.findPhotoFile(photos[0])));
		assertFalse(new File(folder, "a.jpg").exists() || new File(folder, "b.jpg").exists());
		assertEquals("新标题", text(view, R.id.tv_title));
		returnTo(main, view);
		assertEquals("[新标题]", titles((ListView) main.findViewById(R.id.lv_diary)).toString());
	}

	@Test
	public void aDiaryWrittenAtNightIsSavedOnTheNightPaperInTheColourShown() throws Exception {
		// The theme is stored before ThemeManager.init so that the editor opens in theme 2; the
		// diary is saved on paper0_night in the colour it was shown in.
		prefs().edit().putInt("_theme", 2).commit();
		ThemeManager.init(app());
		home();
		click(main, R.id.btn_create);
		AddDiaryActivity add = open(AddDiaryActivity.class);
		type(add, R.id.et_content, "夜里写的");
		int shown = ((TextView) add.findViewById(R.id.et_content)).getCurrentTextColor();
		assertEquals(shown, ((TextView) add.findViewById(R.id.tv_book)).getCurrentTextColor());
		save(main, add);
		DiaryInfo d = db().fetchAllDiaryEntiy().get(0);
		assertEquals("paper0_night|" + shown, d.getPaper() + "|" + d.getColor());

		// After switching back to theme 1, the diary view still shows every text in the saved
		// colour, not the current theme's.
		prefs().edit().putInt("_theme", 1).commit();
		ThemeManager.init(app());
		ViewDiaryActivity view = start(ViewDiaryActivity.class,
				new Intent(app(), ViewDiaryActivity.class).putExtra(ViewDiaryActivity.ID, d.getId()));
		for (int id : new int[] { R.id.tv_date, R.id.tv_book, R.id.tv_tag, R.id.tv_content }) {
			assertEquals(shown, ((TextView) view.findViewById(id)).getCurrentTextColor());
		}
	}

	@Test
	public void theNinthPhotoMovesAndTheLastOneStaysLast() throws Exception {
		// Membership allows nine photos; the names column is built as "1.jpg@#@" through
		// "9.jpg@#@".
		member();
		String names = "";
		for (int i = 1; i <= 9; i++) {
			image(new File(MainActivity.FOLDER_PHOTO_PATH, i + ".jpg"), 100, 100);
			names += i + ".jpg@#@";
		}
		db().insertDiary(1, "九张", day(2021, 1, 1, 10).getTimeInMillis(), "", "晴", "心情", "", names, "", "", 0);
		home();
		// Long-pressing row 1 and choosing menu item 0 opens the editor for that diary.
		longPress((ListView) main.findViewById(R.id.lv_diary), 1, 0);
		AddDiaryActivity edit = open(AddDiaryActivity.class);
		assertEquals(9, ((ViewGroup) edit.findViewById(R.id.ln_photos)).getChildCount());
		// Moving the ninth photo back swaps it with 8.jpg, giving 7, 9, 8 at the end; index 8 then
		// holds 8.jpg, which is last, so moving it on is refused with a toast.
		photoAction(edit, 8, R.id.btn_move_pre);
		assertEquals("已移动至第8张", toast());
		photoAction(edit, 8, R.id.btn_move_next);
		assertEquals("已在最后 无法移动", toast());
		save(main, edit);
		assertEquals("1.jpg@#@2.jpg@#@3.jpg@#@4.jpg@#@5.jpg@#@6.jpg@#@7.jpg@#@9.jpg@#@8.jpg@#@",
				db().fetchAllDiaryEntiy().get(0).getPhotos());
	}

	@Test
	public void photosSavedTogetherKeepTheirOwnFilesInOrder() throws Exception {
		member();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Widths 10 to 40 and modification times one minute apart let the saved order be read back
		// by size; it comes out 40 down to 10, the reverse of the modification times.
		for (int i = 1; i <= 4; i++) {
			image(new File(pictures, i + ".jpg"), 10 * i, 10).setLastModified(i * 60000L);
		}
		// A picture that cannot be decoded (as on a device) is left out with a notice.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		FileOutputStream broken = new FileOutputStream(new File(pictures, "5.jpg"));
		broken.write("not a picture".getBytes());
		broken.close();
		home();
		click(main, R.id.btn_create);
		AddDiaryActivity add = open(AddDiaryActivity.class);
		type(add, R.id.et_content, "四张");
		addPhotos(add, 5);
		// The undecodable picture shows a toast and is left out, so only four photos are saved.
		assertEquals("图片太大了，请重新", toast());
		save(main, add);
		String sizes = "";
		for (String name : db().fetchAllDiaryEntiy().get(0).getPhotos().split("@#@")) {
			sizes += size(new File(MainActivity.FOLDER_IN_APP_TEMP_PATH, name)) + " ";
		}
		assertEquals("40x10 30x10 20x10 10x10 ", sizes);
	}

	@Test
	public void photosAndPapersBeyondTheFreeOnesNeedMembership() throws Exception {
		image(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg"), 40, 30);
		home();
		click(main, R.id.btn_create);
		AddDiaryActivity add = open(AddDiaryActivity.class);
		// Without membership a second photo is refused with a toast and a dialog that offers 开通会员.
		addPhotos(add, 1);
		click(add, R.id.btn_add_photo);
		assertEquals("亲,小爱会员可添加9张图片哦~", toast());
		assertTrue(texts(dialog()).contains("开通会员"));
		click(add, R.id.btn_paper);
		assertTrue(dialog().findViewById(R.id.btn_more_paper).isShown());
		// A non-member's paper grid holds only the trial papers, and the more-papers button is
		// shown.
		assertEquals(PaperHelper.getPaperTrial().length, ((GridView) dialog().findViewById(R.id.gridView)).getCount());

		member();
		click(add, R.id.btn_add_photo);
		click(dialog(), R.id.btn_photo_album);
		// A member may add up to nine photos; with one already added, the selector is opened with
		// key_max 8.
		assertEquals(8, nextStarted().getIntExtra("key_max", 0));
		click(add, R.id.btn_paper);
		// After membership, btn_two switches the grid to the PAPER_CUTE set.
		click(dialog(), R.id.btn_two);
		assertEquals(PaperHelper.PAPER_CUTE.length, ((GridView) dialog().findViewById(R.id.gridView)).getCount());
	}

	/**
	 * Two diaries, the newer one with emoji, a missing photo and then a photo (where new photos are
	 * saved), colour and size.
	 */
	void twoDiaries() throws Exception {
		home();
		// v.jpg goes into the app's temp folder, while gone.jpg is given no file, so the newer
		// diary has one missing and one present photo.
		image(new File(MainActivity.FOLDER_IN_APP_TEMP_PATH, "v.jpg"), 40, 30);
		db().insertDiary(1, "新的", day(2021, 3, 2, 10).getTimeInMillis(), "旅行@#@", "晴", "开心", "你好[微笑]",
				"gone.jpg@#@v.jpg@#@", "paper3", String.valueOf(0xFF336699), 20);
		db().insertDiary(1, "旧的", day(2021, 3, 1, 10).getTimeInMillis(), "", "阴", "心情", "没有心情", "", "", "", 0);
		// Reloads the timeline after the direct inserts, then runs the looper for 100 ms so the
		// list fills.
		main.myModuleTimeline.loadDiaryData();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void viewADiaryAndSwitchThroughTheTimeline() throws Exception {
		twoDiaries();
		((ListView) main.findViewById(R.id.lv_diary)).performItemClick(null, 1, 0);
		ViewDiaryActivity view = open(ViewDiaryActivity.class);
		TextView content = (TextView) view.findViewById(R.id.tv_content);
		assertEquals("[2021年03月02日 星期二 10:00, 默认, 晴, 开心, 旅行, 新的, 你好[微笑]]",
				texts(view.findViewById(R.id.scrollerView)));
		// The [微笑] code is drawn as one ImageSpan, while the text itself stays "你好[微笑]".
		assertEquals(1, ((android.text.Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
		assertEquals(0xFF336699, content.getCurrentTextColor());
		// The stored size 20 is compared as 20 sp converted to pixels for the test display.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app().getResources().getDisplayMetrics()),
				content.getTextSize(), 0.01);

		// A long press on next switches to the older diary, whose emotion view is hidden; at the
		// last diary it only shows a toast.
		view.findViewById(R.id.img_swith_next).performLongClick();
		idle();
		assertEquals("没有心情", content.getText().toString());
		assertFalse(view.findViewById(R.id.tv_emotion).isShown());
		view.findViewById(R.id.img_swith_next).performLongClick();
		assertEquals("已是最后一篇", toast());
		view.findViewById(R.id.img_swith_pre).performLongClick();
		assertEquals("你好[微笑]", content.getText().toString());
		assertTrue(view.findViewById(R.id.tv_emotion).isShown());

		((ViewGroup) view.findViewById(R.id.ln_photos)).getChildAt(1).performClick();
		// The preview receives the photo list and a position, and the test checks that this
		// position lands on v.jpg.
		Intent preview = nextStarted();
		assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<PhotoModel> photos = (List<PhotoModel>) preview.getSerializableExtra("photos");
		assertTrue(photos.get(preview.getIntExtra("position", -1)).getOriginalPath().endsWith("/v.jpg"));
	}

	@Test
	public void copyShareExportAndDeleteFromTheDiaryView() throws Exception {
		twoDiaries();
		((ListView) main.findViewById(R.id.lv_diary)).performItemClick(null, 1, 0);
		ViewDiaryActivity view = open(ViewDiaryActivity.class);
		click(view, R.id.btn_more);
		Dialog more = dialog();
		click(more, R.id.btn_copy);
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("你好[微笑]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		click(more, R.id.btn_share);
		// The started intent carries the share intent as EXTRA_INTENT, so the shared type and text
		// are read from the inner intent.
		Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain|你好[微笑]", shared.getType() + "|" + shared.getStringExtra(Intent.EXTRA_TEXT));
		// Menu item 2 shares the photo, sending v.jpg's file Uri as EXTRA_STREAM.
		shadowOf(view).clickMenuItem(2);
		shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(MainActivity.FOLDER_IN_APP_TEMP_PATH, "v.jpg")),
				shared.getParcelableExtra(Intent.EXTRA_STREAM));
		click(view, R.id.btn_more);
		// Only one file reaches the export folder, since gone.jpg has no file to export.
		click(dialog(), R.id.btn_output);
		assertEquals("[已导出至文件夹: 本地存储/爱日记导出/照片, 确定]", texts(dialog()));
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "爱日记导出/照片").list().length);

		// Deleting the diary also removes v.jpg, and the timeline then lists only 旧的.
		click(view, R.id.btn_delete);
		click(dialog(), R.id.btn_one);
		assertTrue(view.isFinishing());
		assertFalse(new File(MainActivity.FOLDER_IN_APP_TEMP_PATH, "v.jpg").exists());
		returnTo(main, view);
		assertEquals("[旧的]", titles((ListView) main.findViewById(R.id.lv_diary)).toString());
	}

	/** Sets the search conditions in the search dialog. */
	static void search(SearchActivity s, String tag, String content, Calendar from, Calendar to) {
		click(s, R.id.btn_condition);
		Dialog d = dialog();
		type(d, R.id.et_sea_tag, tag);
		type(d, R.id.et_sea_content, content);
		// A null from skips the date range; from and to are always set together.
		if (from != null) {
			click(d, R.id.tv_sea_start);
			setDate(from);
			click(d, R.id.tv_sea_end);
			setDate(to);
		}
		click(d, R.id.btn_ok);
	}

	@Test
	public void searchByTagContentAndDateRangeAndOpenAHit() throws Exception {
		db().insertDiary(1, "一", day(2021, 3, 1, 13).getTimeInMillis(), "旅行@#@家人@#@", "晴", "心情", "去海边", "", "", "", 0);
		db().insertDiary(1, "二", day(2021, 3, 5, 11).getTimeInMillis(), "工作@#@", "晴", "心情", "开会", "", "", "", 0);
		db().insertDiary(1, "三", day(2021, 3, 6, 9).getTimeInMillis(), "", "晴", "心情", "海边旅行计划", "", "", "", 0);
		db().insertDiary(1, "四", day(2021, 2, 28, 18).getTimeInMillis(), "旅行@#@", "晴", "心情", "出发前", "", "", "", 0);
		db().insertDiary(1, "五", day(2021, 3, 5, 0).getTimeInMillis(), "", "晴", "心情", "午夜", "", "", "", 0);
		home();
		click(main, R.id.tv_search);
		SearchActivity s = open(SearchActivity.class);
		ListView hits = (ListView) s.findViewById(R.id.lv);
		// Tag 旅行 matches 一 and 四, but not 三, which has the word only in its content; content 海边
		// matches 三 and 一, newest first.
		search(s, "旅行", "", null, null);
		assertEquals("[一, 四]", titles(hits).toString());
		search(s, "", "海边", null, null);
		assertEquals("[三, 一]", titles(hits).toString());
		// With both, a diary matching either one is a hit.
		search(s, "工作", "海边", null, null);
		assertEquals("[三, 二, 一]", titles(hits).toString());
		// A range holds the whole of its first and last days.
		search(s, "", "", day(2021, 3, 1, 0), day(2021, 3, 1, 0));
		assertEquals("[一]", titles(hits).toString());
		// 5 to 6 March finds 二 and 五, including 五 at 00:00, and 三 at 09:00 on the 6th; 四 on 28
		// February is left out.
		search(s, "", "", day(2021, 3, 5, 0), day(2021, 3, 6, 0));
		assertEquals("[三, 二, 五]", titles(hits).toString());
		assertEquals("[从 2021年03月05日, 到 2021年03月06日, 总数: 3 条]", "[" + text(s, R.id.tv_start) + ", "
				+ text(s, R.id.tv_end) + ", " + text(s, R.id.tv_num) + "]");

		// Position 1 of the hits is 二, whose view shows "开会".
		hits.performItemClick(null, 1, 0);
		assertEquals("开会", text(open(ViewDiaryActivity.class), R.id.tv_content));
	}

	@Test
	public void theTimelineShowsBooksAndPhotosAndChangesTitleAndCover() throws Exception {
		db().insertBookByName("默认");
		db().insertBookByName("旅行本");
		File picked = image(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "c.jpg"), 60, 30);
		twoDiaries();
		// Moves the newer diary to book 2 (旅行本), then reloads the timeline so its row shows that
		// book.
		db().updateDiaryByBookId(db().fetchAllDiaryEntiy().get(0).getId(), 2);
		main.myModuleTimeline.loadDiaryData();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView lv = (ListView) main.findViewById(R.id.lv_diary);
		assertEquals("[2021年03月02日, 星期二, 10:00, 旅行本, 新的, 你好[微笑], 晴, 开心, 旅行]",
				texts(lv.getChildAt(1)));
		assertTrue(lv.getChildAt(1).findViewById(R.id.img).isShown());
		// Row 2 is the older diary, which has no photos, so its image view is GONE.
		assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.img).getVisibility());
		lv.getChildAt(1).findViewById(R.id.img).performClick();
		assertEquals(PhotoPreviewActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Long-pressing row 2, choosing item 1 and confirming deletes 旧的 from both the list and
		// the database.
		longPress(lv, 2, 1);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[新的]", titles(lv).toString());
		assertEquals(1, db().fetchAllDiaryEntiy().size());

		// Position 0 of the timeline answers with the dialog for changing the diary title.
		lv.performItemClick(null, 0, 0);
		click(dialog(), R.id.btn_change_title);
		type(dialog(), R.id.et_diary_title, "我的小日子");
		click(dialog(), R.id.btn_change_title_ok);
		main.myModuleTimeline.img_cover.performClick();
		click(dialog(), R.id.btn_change_cover);
		Dialog covers = dialog();
		// Cover position 4 is stored as diary_cover 4; a cover from the gallery stores -1 and is
		// copied to my_cover.jpg at its 60x30 size.
		pick(covers, R.id.lv_covers, 4);
		assertEquals(4, prefs().getInt("diary_cover", 0));
		click(covers, R.id.btn_change_cover_from_gallery);
		// The first gallery press is answered with the dialog's first button; the second press
		// then starts an ACTION_PICK.
		click(dialog(), R.id.btn_one);
		click(covers, R.id.btn_change_cover_from_gallery);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();
		assertEquals(-1, prefs().getInt("diary_cover", 0));
		assertEquals("60x30", size(new File(MainActivity.FOLDER_COVER_PATH, "my_cover.jpg")));
		// A gallery answer with no row for the picked image.
		Uri gone = Uri.parse("content://media/external/images/media/7");
		shadowOf(main.getContentResolver()).setCursor(gone, new RoboCursor());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
		idle();
		assertEquals("出错了,图片太大了或图片不存在", toast());
		// A freshly started main screen still shows the changed title.
		assertEquals("我的小日子", text(start(MainActivity.class), R.id.tv_diary_name));
	}

	@Test
	public void customEmotionsAndTagsAreOfferedOnTheDiaryScreen() throws Exception {
		home();
		click(main, R.id.btn_create);
		AddDiaryActivity add = open(AddDiaryActivity.class);
		click(add, R.id.btn_emotion);
		Dialog emotions = dialog();
		click(emotions, R.id.btn);
		// The screen is built from the started intent through an ActivityController, so the test
		// can pause it before returning its result.
		ActivityController<CustomeEmotionActivity> screen = Robolectric.buildActivity(CustomeEmotionActivity.class,
				nextStarted()).setup();
		CustomeEmotionActivity ce = screen.get();
		for (String name : new String[] { "激动万分", "激动", "困", "饿" }) {
			click(ce, R.id.btn_add);
			type(dialog(), R.id.et, name);
			click(dialog(), R.id.btn_ok);
		}
		((GridView) ce.findViewById(R.id.gv)).performItemClick(null, 1, 0);
		type(dialog(), R.id.et, "累");
		click(dialog(), R.id.btn_ok);
		((GridView) ce.findViewById(R.id.gv)).performItemClick(null, 2, 0);
		click(dialog(), R.id.btn_delete);
		click(ce, R.id.btn_back);
		// Pausing runs the screen's pause step before its result is handed to the editor, after
		// which the emotion dialog lists 激动 and 累.
		screen.pause();
		returnTo(add, ce);
		assertEquals("[激动, 累]", texts(emotions.findViewById(R.id.gv_cus)));
		pick(emotions, R.id.gv_cus, 1);
		dismiss(emotions);

		click(add, R.id.tv_tag);
		Dialog tags = dialog();
		click(tags, R.id.btn_cus);
		ActivityController<CustomeTagActivity> tagScreen = Robolectric.buildActivity(CustomeTagActivity.class,
				nextStarted()).setup();
		CustomeTagActivity ct = tagScreen.get();
		// Tags become 读书笔记 and 旅行, and renaming item 1 turns 旅行 into 远行.
		for (String name : new String[] { "读书笔记", "旅行" }) {
			click(ct, R.id.btn_add);
			type(dialog(), R.id.et, name);
			click(dialog(), R.id.btn_ok);
		}
		((GridView) ct.findViewById(R.id.gv)).performItemClick(null, 1, 0);
		type(dialog(), R.id.et, "远行");
		click(dialog(), R.id.btn_ok);
		click(ct, R.id.btn_back);
		tagScreen.pause();
		returnTo(add, ct);
		// Picking 远行 and then 读书笔记 saves the tags in that pick order, as "远行@#@读书笔记@#@".
		pick(tags, R.id.gv_cus, 1);
		pick(tags, R.id.gv_cus, 0);
		dismiss(tags);
		type(add, R.id.et_content, "今天");
		save(main, add);
		DiaryInfo d = db().fetchAllDiaryEntiy().get(0);
		assertEquals("累|远行@#@读书笔记@#@", d.getEmotion() + "|" + d.getTag());
		// Both lists are kept for the next diary screen.
		assertEquals("{\"data\":[{\"name\":\"激动\"},{\"name\":\"累\"}]}", db().findSettingValue("_key_emotions"));
		assertEquals("{\"data\":[{\"name\":\"读书笔记\"},{\"name\":\"远行\"}]}", db().findSettingValue("_key_tags"));
	}
}
