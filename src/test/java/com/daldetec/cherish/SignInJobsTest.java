/*
 * Walks the sign-in screens as a user would: first launch through EntryActivity, registration with
 * its input checks, sign-in after a lock reset, account lookup by email, the splash screen and
 * logging out. Tests that need the server start it themselves. The lock-reset test tries its first
 * sign-in before startServer, so that call fails with the network error. Results are read from
 * toasts, dialogs, the queue of started activities and the preferences the screens write.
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
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.MyNetworkUnit;
import com.tool.EnUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** First launch, register, sign in, find account, splash and log out, through the app's screens. */
public class SignInJobsTest extends AppTest {

	/** Settles until the progress dialog of a server call closes. */
	private static void answered(Dialog progress) throws Exception {
		// Each settle sleeps 50 times 20 ms, about one second, so this waits at most about 20
		// seconds; if the dialog is still showing then, it returns anyway and the next assertion
		// fails.
		for (int i = 0; i < 20 && progress.isShowing(); i++) {
			settle();
		}
	}

	private static void submit(Activity reg, String name, String pwd, String nick, String email) {
		type(reg, R.id.et_name, name);
		type(reg, R.id.et_password, pwd);
		// The same password goes into both password fields, so a mismatch is never the reason a
		// submit is refused.
		type(reg, R.id.et_password_re, pwd);
		type(reg, R.id.et_nick_name, nick);
		type(reg, R.id.et_email, email);
		click(reg, R.id.btn_summbit);
	}

	/** The main screen was started with the splash on top of it. */
	private static void assertMainWithSplash() {
		// nextStarted takes the latest start off the queue, so the splash, started after the main
		// screen, comes out first.
		assertEquals(FlashActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private static Activity launch() throws Exception {
		// EntryActivity picks the screen to start, and follow starts that screen.
		Robolectric.buildActivity(EntryActivity.class).setup();
		return follow();
	}

	@Test
	public void firstLaunchShowsWelcomeOnceThenSignIn() throws Exception {
		Activity welcome = launch();
		assertTrue(welcome instanceof WelcomeActivity);
		click(welcome, R.id.btn_start);
		assertTrue(follow() instanceof LoginActivity);
		// Once the welcome's start button has been pressed, a later launch goes straight to
		// sign-in.
		assertTrue(launch() instanceof LoginActivity);
	}

	@Test
	public void registerRefusesBadInputThenCreatesTheAccountAndOpensMain() throws Exception {
		startServer();
		click(start(LoginActivity.class), R.id.btn_register);
		Activity reg = follow();

		// Each refused submit has one bad field and valid others, so every toast names exactly
		// that field's rule.
		submit(reg, "", "secret1", "小明", "ming@example.com");
		assertEquals("请填写手机号码作为帐号", toast());
		submit(reg, "13800000001", "12345", "小明", "ming@example.com");
		assertEquals("密码不能少于6位数", toast());
		submit(reg, "13800000001", "secret1", "小明!", "ming@example.com");
		assertEquals("昵称不能包含特殊字符", toast());
		submit(reg, "13800000001", "secret1", "小明", "ming@example");
		assertEquals("邮箱仅支持英文数字格式 请重新输入", toast());
		// None of the refusals started the main screen or the splash.
		assertNull(nextStarted());

		click(reg, R.id.tv_contract);
		assertTrue(follow() instanceof ContractActivity);
		click(reg, R.id.tv_hlep);
		assertTrue(texts(dialog()).contains("注册帮助"));
		click(dialog(), R.id.btn_cancle);
		assertFalse(dialog().isShowing());
		click(reg, R.id.tv_nomail);
		assertTrue(texts(dialog()).contains("没有邮箱？"));
		click(dialog(), R.id.btn_ok);

		submit(reg, "13800000001", "secret1", "小明", "ming@example.com");
		// The latest dialog is the progress dialog of the register call.
		answered(dialog());
		assertTrue(reg.isFinishing());
		assertEquals(MyNetworkUnit.sessionId, prefs().getString("_session", ""));
		assertTrue(prefs().getString("_session", "").length() > 0);
		assertEquals("13800000001", prefs().getString("_user_name", null));
		assertEquals("小明", prefs().getString("_nick", null));
		assertEquals("ming@example.com", prefs().getString("_user_email", null));
		// The stored password is the hash of the password together with the account name, not the
		// password itself.
		assertEquals(EnUtils.hashPwd("secret1", "13800000001"), prefs().getString("_pwd", null));
		// This is the first account registered on the server started in this test.
		assertEquals(1, prefs().getInt("_uid", -1));
		assertMainWithSplash();

		// A second registration with the same number is refused, and the screen stays open.
		Activity again = start(RegisterActivity.class);
		submit(again, "13800000001", "secret2", "小红", "hong@example.com");
		answered(dialog());
		assertEquals("帐号已存在", toast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void signInAfterLockResetKeepsTheNameAndRefusesWrongPasswordAndServerDown() throws Exception {
		signedIn();
		// These settings turn on the number lock, so LockActivity has a lock to reset.
		app().getSharedPreferences("sf_setting", 0).edit().putInt("lock", 1).putString("num_password", "1234").commit();
		Activity lock = start(LockActivity.class);
		click(lock, R.id.tv_reset);
		click(dialog(), R.id.btn_go);
		Activity login = follow();
		EditText name = (EditText) login.findViewById(R.id.et_name);
		assertEquals("13800000000", name.getText().toString());
		// The name field is filled and cannot be focused, so the locked account's name cannot be
		// edited.
		assertFalse(name.isFocusable());
		click(login, R.id.btn_register);
		assertEquals("帐号已锁定，请先登录当前帐号", toast());
		assertNull(nextStarted());

		// The server has not been started yet, so this sign-in ends with the network error.
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		answered(dialog());
		assertEquals(login.getString(R.string.net_error), toast());

		startServer();
		assertEquals(1, new MyNetworkUnit().register("13800000000", "secret1", "小明", "ming@example.com"));
		type(login, R.id.et_password, "wrong12");
		click(login, R.id.btn_login);
		answered(dialog());
		assertEquals(login.getString(R.string.login_error), toast());
		// A wrong password leaves the session empty.
		assertEquals("", prefs().getString("_session", ""));

		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		answered(dialog());
		assertTrue(login.isFinishing());
		assertEquals(MyNetworkUnit.sessionId, prefs().getString("_session", null));
		assertEquals(EnUtils.hashPwd("secret1", "13800000000"), prefs().getString("_pwd", null));
		assertEquals(1, prefs().getInt("_uid", -1));
		// The default of true means this passes only if sign-in stored false under the key.
		assertFalse(prefs().getBoolean("_lock_user", true));
		assertMainWithSplash();
	}

	@Test
	public void findAccountByEmailShowsItsEmailOnceAMinute() throws Exception {
		startServer();
		new MyNetworkUnit().register("13800000001", "secret1", "小明", "ming@example.com");
		Activity login = start(LoginActivity.class);
		click(login, R.id.tv_forget);
		Dialog find = dialog();

		type(find, R.id.et, "nobody@example.com");
		// An email with no account gets the no-such-user toast, and the dialog stays open.
		click(find, R.id.btn_ok);
		answered(dialog());
		assertEquals("查无关联用户", toast());

		type(find, R.id.et, "ming@example.com");
		click(find, R.id.btn_ok);
		answered(dialog());
		// A match closes the lookup dialog and shows a new dialog with the account's email.
		assertFalse(find.isShowing());
		assertTrue(texts(dialog()).contains("邮箱: ming@example.com "));

		click(login, R.id.tv_forget);
		// Opening the lookup again within the minute only shows the wait toast.
		assertTrue(toast().startsWith("操作太频繁了，请等待"));
	}

	@Test
	public void splashShowsAPictureAndALineThenGoesAfterThreeSeconds() {
		List<String> words = Arrays.asList(app().getResources().getStringArray(R.array.words));
		Activity flash = start(FlashActivity.class);
		assertTrue(words.contains(((TextView) flash.findViewById(R.id.tv)).getText().toString()));
		assertTrue(((ImageView) flash.findViewById(R.id.img_bg)).getDrawable() != null);
		// Back is ignored: the splash stays until its timer finishes it.
		flash.onBackPressed();
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertFalse(flash.isFinishing());
		// 2900 ms plus 100 ms reaches the 3-second timer.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(flash.isFinishing());

		// The last line and the last picture come up too.
		boolean lastWord = false, lastPicture = false;
		// Each new splash may pick a different line and picture. Up to 200 are created, each with
		// create() alone, and the loop stops once both the last line and the f_18 picture have
		// been seen.
		for (int i = 0; i < 200 && !(lastWord && lastPicture); i++) {
			Activity a = Robolectric.buildActivity(FlashActivity.class).create().get();
			lastWord |= words.get(words.size() - 1).equals(((TextView) a.findViewById(R.id.tv)).getText().toString());
			lastPicture |= shadowOf(((ImageView) a.findViewById(R.id.img_bg)).getDrawable())
					.getCreatedFromResId() == R.drawable.f_18;
		}
		assertTrue(lastWord);
		assertTrue(lastPicture);
	}

	@Test
	public void logOutClearsTheSignInClosesEveryScreenAndShowsSignIn() throws Exception {
		signedIn();
		Activity main = start(MainActivity.class);
		click(main, R.id.tv_about);
		Activity about = follow();
		click(about, R.id.btn_logout);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", prefs().getString("_session", ""));
		assertNull(prefs().getString("_pwd", null));
		// The default of 0 means this passes only if logout wrote -1.
		assertEquals(-1, prefs().getInt("_uid", 0));
		assertTrue(main.isFinishing());
		assertTrue(about.isFinishing());
		// Every screen is finished and sign-in is the screen started next.
		assertTrue(follow() instanceof LoginActivity);
	}
}
