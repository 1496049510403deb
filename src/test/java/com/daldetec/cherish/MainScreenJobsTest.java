/*
 * Drives the main screen in Robolectric through helpers inherited from AppTest. launch() repeats
 * the signed-in entry path and returns the MainActivity built from EntryActivity's intent. swipe()
 * and swipePage() synthesize touch streams for the pager and list rows. The tests share state
 * through preferences and the settings store: a test seeds membership, theme or a saved home
 * layout before launching, because the screen reads that state when it is created. Later
 * assertions read the same storage back to check what the screen wrote.
 */
package com.daldetec.cherish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivan.DataManager;
import com.net.MyNetworkUnit;
import com.ui.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.ui.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Issue 13, jobs 1 to 4 and 6: the home pages, customising them, the side menu, night mode, the personal centre. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenJobsTest extends AppTest {

	/**
	 * Two modules, and only the second has isEnter true, which is why the saved-home test expects
	 * the pager to open on index 1.
	 */
	static final String SAVED_HOME = "{\"items\":[{\"name\":\"时间轴\",\"isEnter\":false},{\"name\":\"本本\",\"isEnter\":true}]}";

	/** A signed-in launch from the launcher, as EntryActivity joins it: the main screen under the splash. */
	static MainActivity launch() throws Exception {
		// This must come before EntryActivity starts, because the entry decides where to route
		// from the stored state.
		signedIn();
		start(EntryActivity.class);
		// Starts come out newest first, so the splash is dropped before the main intent is read.
		nextStarted(); // the splash, on top
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return start(MainActivity.class, main);
	}

	static JazzyViewPager pager(Activity a) {
		return (JazzyViewPager) a.findViewById(R.id.viewpager_home);
	}

	static SlidingMenu menu(Activity a) {
		return (SlidingMenu) a.findViewById(R.id.slidingmenulayout);
	}

	/**
	 * Calls onKeyDown directly, so only the activity's own MENU handling runs. In these tests that
	 * handling opens the side menu.
	 */
	static void menuKey(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	/** A finger moved from one point to another over a view, in ten steps. */
	static void swipe(View v, float x0, float y0, float x1, float y1) {
		// Every event shares downTime t. Moves are 20 ms apart, and the up arrives 20 ms after the
		// tenth move. Step i sits at fraction i/10 of the path: from x0=324 to x1=36, step 5 is at
		// 324 + (-288)*5/10 = 180.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
		idle();
	}

	static void swipePage(JazzyViewPager p, boolean toNext) {
		// Drags across the middle 80% of the width at half height: from the right edge leftward
		// for the next page, and the reverse for the previous page. For a 720-px-wide pager,
		// toNext runs from 648 to 72. getHeight()/2 is integer division.
		float w = p.getWidth();
		swipe(p, toNext ? w * 0.9f : w * 0.1f, p.getHeight() / 2, toNext ? w * 0.1f : w * 0.9f, p.getHeight() / 2);
	}

	@Test
	public void homePagesSwipeAndCreateOnTheCurrentPage() throws Exception {
		MainActivity a = launch();
		JazzyViewPager pager = pager(a);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(texts(a).contains("爱日记"));

		swipePage(pager, true);
		assertEquals(1, pager.getCurrentItem());
		a.btn_create.performClick();
		// On page 1 the create button opens a dialog instead of starting an activity, and the null
		// start below confirms that.
		assertTrue(texts(dialog()).contains("保存")); // the event page's new event
		assertNull(nextStarted());
		dialog().dismiss();

		swipePage(pager, false);
		assertEquals(0, pager.getCurrentItem());
		a.btn_create.performClick();
		assertEquals(AddDiaryActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void savedHomeOpensOnItsEntryAndBackClosesMenuThenBookThenExitsOnTheSecondPress() throws Exception {
		// Stored before launch so the pager is built from this layout.
		db().addOrUpdateValue("_key_home_custome", SAVED_HOME);
		MainActivity a = launch();
		assertEquals(2, pager(a).getAdapter().getCount());
		assertEquals(1, pager(a).getCurrentItem());
		View books = a.myModuleBooks.rootView;
		GridView shelf = (GridView) books.findViewById(R.id.gridView);
		// Opens the first shelf entry, which puts the books page into the state that the second
		// back press undoes.
		shelf.performItemClick(shelf.getChildAt(0), 0, 0);
		menuKey(a);
		assertTrue(menu(a).isMenuShowing());

		// Back presses unwind in order: side menu, then the open book (ln_top hidden), then the
		// exit prompt, then finish.
		a.onBackPressed();
		assertFalse(menu(a).isMenuShowing());
		assertEquals(View.VISIBLE, books.findViewById(R.id.ln_top).getVisibility());
		a.onBackPressed();
		assertEquals(View.GONE, books.findViewById(R.id.ln_top).getVisibility());
		// No toast yet, because closing the book consumed that press.
		assertNull(toast());
		a.onBackPressed();
		assertEquals("再按一次退出应用", toast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void memberCustomisesTheHomePages() throws Exception {
		member();
		MainActivity a = launch();
		menuKey(a);
		click(a, R.id.tv_custom);
		Dialog d = dialog();
		ListView rows = (ListView) d.findViewById(R.id.lv);
		// Without a saved layout a member sees these two default rows.
		assertEquals("[时间轴, 待办事项]", rowNames(rows));

		click(d, R.id.btn_add);
		ListView offered = (ListView) dialog().findViewById(R.id.lv);
		assertEquals("[记账, 本本, 日历]", rowNames(offered));
		// Picks index 1 of the offered modules, which is appended to the end of the current rows.
		offered.performItemClick(offered.getChildAt(1), 1, 1);
		idle();
		assertEquals("[时间轴, 待办事项, 本本]", rowNames(rows));

		// Offsets are in row heights: y = 2.5h is the middle of the third row, and y = 0.3h lies
		// inside the first row.
		float h = rows.getChildAt(0).getHeight(), w = rows.getWidth();
		swipe(rows, w / 3, h * 2.5f, w / 3, h * 0.3f); // drag the third row to the top
		assertEquals("[本本, 时间轴, 待办事项]", rowNames(rows));
		// A horizontal move at the third row's height removes that row instead of reordering.
		swipe(rows, w * 0.1f, h * 2.5f, w * 0.9f, h * 2.5f); // swipe the third row away
		assertEquals("[本本, 时间轴]", rowNames(rows));
		// Starring row 1 makes it the entry, and the saved JSON shows the other row losing
		// isEnter.
		rows.getChildAt(1).findViewById(R.id.star_enter).performClick();
		assertEquals("已将<时间轴>设为显示入口", toast());

		click(d, R.id.btn_ok);
		assertFalse(d.isShowing());
		assertFalse(menu(a).isMenuShowing());
		assertEquals(2, pager(a).getAdapter().getCount());
		assertEquals(1, pager(a).getCurrentItem());
		// The saved order follows the dragged rows, and isEnter marks the starred module.
		assertEquals("{\"items\":[{\"name\":\"本本\",\"isEnter\":false},{\"name\":\"时间轴\",\"isEnter\":true}]}",
				db().findSettingValue("_key_home_custome"));

		// A fresh MainActivity reads the saved layout, so it opens on index 1 with ModuleBooks
		// first.
		MainActivity again = start(MainActivity.class);
		assertEquals(1, pager(again).getCurrentItem());
		assertTrue(again.modules.get(0) instanceof ModuleBooks);
	}

	/**
	 * Joins the tv text of the list's attached children only, so it names every row just when all
	 * rows fit on screen, which the class's screen qualifiers provide.
	 */
	static String rowNames(ListView lv) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			s.append(i == 0 ? "" : ", ").append(((TextView) lv.getChildAt(i).findViewById(R.id.tv)).getText());
		}
		return "[" + s + "]";
	}

	@Test
	public void membershipChecksOnTheSideMenu() throws Exception {
		// No member() call, so both menu entries refuse.
		MainActivity a = launch();
		click(a, R.id.tv_custom);
		assertTrue(texts(dialog()).contains("定制首页是会员专享功能。"));
		click(a, R.id.tv_account);
		assertEquals("亲，小爱会员专享记账功能哦~", toast());
		assertTrue(texts(dialog()).contains("开通会员"));

		// With one bookkeeping record stored, the account entry offers its dialog, and btn_one
		// leads to export.
		db().insertAccount(1, 12.5f, "餐饮", System.currentTimeMillis(), "午饭", "");
		click(a, R.id.tv_account);
		click(dialog(), R.id.btn_one); // export what was kept
		assertEquals(ExportActivity.class.getName(), nextStarted().getComponent().getClassName());

		// _v_new_vaild is in seconds and set one minute in the past, so the membership counts as
		// expired.
		prefs().edit().putInt("_vip", 1).putLong("_v_new_vaild", System.currentTimeMillis() / 1000 - 60).commit();
		click(a, R.id.tv_custom);
		assertEquals("会员已到期,可在个人中心续费激活专享功能~", toast());

		member();
		click(a, R.id.tv_account);
		// For a member, the account screen is started for a result with REQUEST_ACCOUNT.
		assertEquals(MainActivity.REQUEST_ACCOUNT, shadowOf(a).getNextStartedActivityForResult().requestCode);
		click(a, R.id.tv_custom);
		assertTrue(texts(dialog()).contains("添加模块"));
	}

	@Test
	public void sideMenuOpensEachScreenAndTheHomePagesRefreshOnReturn() throws Exception {
		MainActivity a = launch();
		menuKey(a);
		assertTrue(menu(a).isMenuShowing());
		int[] items = { R.id.tv_diary, R.id.tv_memorial, R.id.tv_search, R.id.tv_about };
		Class<?>[] screens = { BooksActivity.class, MemorialActivity.class, SearchActivity.class, AboutActivity.class };
		// -1 marks the about screen, which is started without a request code; a null forResult
		// maps to -1 below.
		int[] codes = { MainActivity.REQUEST_BOOKS, MainActivity.REQUEST_DAY, MainActivity.REQUEST_SEARCH, -1 };
		for (int i = 0; i < items.length; i++) {
			click(a, items[i]);
			ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(codes[i], forResult == null ? -1 : forResult.requestCode);
			Activity screen = follow();
			assertEquals(screens[i], screen.getClass());
			assertFalse(screen.isFinishing());
		}

		// The calendar: add an event there, come back, and the event page shows it.
		click(a, R.id.tv_calendar);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUEST_CALENDAR, started.requestCode);
		CalendarActivity calendar = (CalendarActivity) follow();
		calendar.myModuleCalendar.rootView.findViewById(R.id.btn_create).performClick();
		click(dialog(), R.id.btn_two);
		type(dialog(), R.id.et, "交房租");
		click(dialog(), R.id.btn_add_event_now);
		click(calendar, R.id.btn_back);
		assertTrue(calendar.isFinishing());
		returnTo(a, calendar);
		// The side menu is still open after returning, so this back press only closes it.
		a.onBackPressed();
		assertFalse(menu(a).isMenuShowing());
		// The event page is pager index 1.
		swipePage(pager(a), true);
		assertTrue(texts(a.myModuleEvent.rootView).contains("交房租"));
	}

	@Test
	public void nightModeSwitchesTheThemeAndStays() throws Exception {
		MainActivity a = launch();
		TextView label = (TextView) a.findViewById(R.id.tv_night_mode);
		assertEquals("夜间", label.getText().toString());
		click(a, R.id.tv_night_mode);
		// _theme is 1 by default and becomes 2 for night.
		assertEquals(2, prefs().getInt("_theme", 1));
		assertEquals("日间", ((TextView) a.findViewById(R.id.tv_night_mode)).getText().toString());
		assertEquals(2, pager(a).getAdapter().getCount());
		assertEquals(R.style.theme_night, ThemeManager.getTheme(a));

		ThemeManager.init(app()); // a new process reads the stored choice
		MainActivity again = start(MainActivity.class);
		assertEquals("日间", ((TextView) again.findViewById(R.id.tv_night_mode)).getText().toString());
		// After init, the static colour points at the night resource.
		assertEquals(R.color.bg_color_dark_night, ThemeManager.BG_COLOR_DARK);
		click(again, R.id.tv_night_mode);
		assertEquals("夜间", ((TextView) again.findViewById(R.id.tv_night_mode)).getText().toString());
		assertEquals(R.style.theme_default, ThemeManager.getTheme(again));
	}

	@Test
	public void personalCentreShowsTheAccountRefreshesAndChangesThePassword() throws Exception {
		startServer();
		// register returns 1 on success, creating the account that the later login uses.
		assertEquals(1, new MyNetworkUnit().register("13800000000", "secret1", "小明", "a@b.cn"));
		signedIn();
		// Stores the session and data_c from the network unit, so the personal centre shows this
		// account.
		prefs().edit().putString("_session", MyNetworkUnit.sessionId).putInt("_data_c", DataManager.data_c).commit();
		MainActivity a = start(MainActivity.class);
		click(a, R.id.tv_my);
		Dialog my = dialog();
		// data_c is in seconds; 1000L keeps the product a long, since values near 1.7e9 times 1000
		// would overflow an int.
		String joined = com.tool.TextUnit.getTimeStrYYMMDD(DataManager.data_c * 1000L);
		assertEquals("[个人中心（点击刷新）, 账号, 13800000000, 昵称, 小明, 会员, 未开通, 有效期至, 未开通, 注册时间, " + joined
				+ ", 修改密码, 会员说明, 开通/续费会员]", texts(my));

		click(my, R.id.tv_title); // refresh: the server refuses, as for a non-member
		settle();
		assertTrue(texts(my).contains("未开通"));
		// The -1 default tells a missing key from 0, so this proves the refresh wrote non-member.
		assertEquals(0, prefs().getInt("_vip", -1));

		click(my, R.id.tv_pwd);
		Dialog pwd = dialog();
		type(pwd, R.id.et_old, "wrong1");
		type(pwd, R.id.et_1, "newpass1");
		type(pwd, R.id.et_2, "newpass1");
		click(pwd, R.id.btn_ok);
		settle();
		// The dialog stays open after the refusal, so only the old password is retyped next.
		assertEquals("用户名或旧密码错误", toast());
		type(pwd, R.id.et_old, "secret1");
		click(pwd, R.id.btn_ok);
		settle();
		assertEquals("修改密码成功", toast());
		assertFalse(pwd.isShowing());
		// The server now accepts the new password.
		assertEquals(1, new MyNetworkUnit().login("13800000000", "newpass1"));
		// locked books open with the account password, now the new one
		assertEquals(com.tool.EnUtils.hashPwd("newpass1", "13800000000"), prefs().getString("_pwd", null));
	}
	/** Screens from the menu and the books and bookkeeping pages are created once, after their theme is set. */
	@Test
	public void eachScreenIsCreatedOnce() {
		// A one-element array lets the anonymous callback update the counter; it is reset before
		// each screen.
		final int[] created = {0};
		app().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, android.os.Bundle b) { created[0]++; }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		member();
		// Gives the screens an empty book list instead of whatever earlier tests left.
		DataManager.sharedBookList = new java.util.ArrayList<com.lorvivan.BookInfo>();
		Class<?>[] screens = {BooksSortActivity.class, HelpActivity.class, AddAccountActivity.class, AccountStaticActivity.class,
				AccountDetailAcvtivity.class, AccountCustomeCategActivity.class, AccountStatisDetailActivity.class};
		for (Class<?> c : screens) {
			created[0] = 0;
			start((Class<Activity>) c);
			// Exactly one creation is required; a screen that recreated itself, for example to
			// apply a theme, would count 2.
			assertEquals(c.getSimpleName(), 1, created[0]);
		}
	}
}
