/*
 * Drives membership purchase and the cloud's membership gate through the screens, against the
 * server started by startServer. Each test first registers an account there and stores the session
 * it answers with, so the app's calls are accepted. The tests then check three cases: an unpaid
 * order leaves membership off, a pending order kept in the preferences is checked on launch and
 * cleared, and the cloud sends a non-member to the pay screen while a member still gets no cached
 * keys.
 */
package com.daldetec.cherish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import com.net.MyNetworkUnit;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 13, job 7 (buying membership) and the membership checks on the cloud's way in. */
public class MembershipJobsTest extends AppTest {

	/** Signed in with a session the server stand-in knows. */
	private void signedInOnServer() throws Exception {
		startServer();
		// Registering sets MyNetworkUnit.sessionId to the server's session; the next line puts it
		// over the session that signedIn writes, which the server would not know.
		new MyNetworkUnit().register("13800000000", "secret1", "小明", "ming@example.com");
		signedIn();
		prefs().edit().putString("_session", MyNetworkUnit.sessionId).commit();
	}

	@Test
	public void buyingSignsTheOrderAndThePaymentAnswersUnpaidSoMembershipStaysOff() throws Exception {
		signedInOnServer();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tv_my);
		assertTrue(texts(dialog()).contains("会员, 未开通"));
		click(dialog(), R.id.btn_vip);
		Activity pay = follow();

		click(pay, R.id.pay_3);
		assertEquals("[正在生成订单...]", texts(dialog()));
		// The order request and the payment run on other threads; settle waits for them and for
		// what they post back.
		settle();
		assertFalse(dialog().isShowing());
		// The server signed the order and the payment stand-in was handed it: it answered unpaid.
		assertTrue(ShadowLog.getLogsForTag("msp").get(0).msg.contains("resultStatus=6001"));
		assertNull(prefs().getString("_mytrade_order_id", null));
		assertEquals(0, prefs().getInt("_vip", 0));
		assertFalse(MainActivity.isVip);

		pay.finish();
		click(main, R.id.tv_my);
		assertTrue(texts(dialog()).contains("会员, 未开通"));
	}

	@Test
	public void aPendingOrderIsCheckedOnLaunchAndFoundNotPaid() throws Exception {
		signedInOnServer();
		prefs().edit().putString("_mytrade_order_id", "2024010112000012345600001").commit();
		start(MainActivity.class);
		follow();
		assertTrue(texts(dialog()).contains("正在核对订单状态"));

		// Moves the main looper's clock 13 seconds ahead, so that work posted with a delay up to
		// then runs; settle then waits for the order check's network answer.
		ShadowLooper.idleMainLooper(13, TimeUnit.SECONDS);
		settle();
		assertEquals("订单已过期", toast());
		assertNull(prefs().getString("_mytrade_order_id", null));
		assertEquals(0, prefs().getInt("_vip", 0));
	}

	@Test
	public void theCloudAsksForMembershipAndTheServerRefusesAMemberItsKeys() throws Exception {
		signedInOnServer();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tv_backup);
		Dialog noCloud = dialog();
		assertTrue(texts(noCloud).contains("云空间需要开通会员才能使用。"));
		click(noCloud, R.id.btn_two);
		// The dialog's second button starts the pay screen; only the start is checked, not the
		// screen itself.
		assertEquals(PayAcvitity.class.getName(), nextStarted().getComponent().getClassName());

		member();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A new main screen is started so that it reads the membership that member() just wrote.
		main = start(MainActivity.class);
		click(main, R.id.tv_backup);
		settle();
		assertTrue(texts(dialog()).contains("小爱会员"));
		// No key is cached, so the member still cannot use the cloud.
		assertNull(prefs().getString("_could_key", null));
	}
}
