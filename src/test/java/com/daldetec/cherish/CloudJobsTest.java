package com.daldetec.cherish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lorvivan.DataManager;
import com.sql.DButil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tool.EnUtils;
import com.tool.MyCouldUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.ObjectStore;

/**
 * Issue 13, job 8: the cloud, against the object store stand-in. The server stand-in refuses cloud
 * keys, so the keys (and membership) a member's server would hand out are written here, in test
 * code: a small answer to the key command, or the cached keys in the preferences.
 */
public class CloudJobsTest extends AppTest {

	private static final String FOLDER = EnUtils.getMD5("daldetecOss7");

	private ObjectStore store;
	private File bucket;
	private HttpServer keys;

	@Before
	public void cloud() throws Exception {
		File dir = new File(app().getCacheDir(), "oss");
		bucket = new File(dir, "daldetec-files");
		store = ObjectStore.start(0, dir);
		System.setProperty("cherish.oss", store.url());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signedIn();
		member();
	}

	@After
	public void stopCloud() {
		store.stop();
		System.clearProperty("cherish.oss");
		if (keys != null) {
			keys.stop(0);
			System.clearProperty("cherish.server");
		}
	}

	private static String encrypted(String s) {
		return new String(EnUtils.encrypt(s.getBytes(), "YOUR_ENCRYPT_KEY".getBytes()));
	}

	/** A member's server: answers the key command with keys for user 7, valid for a year. */
	private void keyServer() throws Exception {
		final String answer = "{\"sc\":\"1\",\"cmd\":\"20013\",\"time\":1,\"k\":\"" + encrypted("key") + "\",\"s\":\""
				+ encrypted("secret") + "\",\"_uid\":7,\"_vip\":1,\"_vip_vaild\":"
				+ (System.currentTimeMillis() / 1000 + 365L * 24 * 3600) + ",\"paymode\":3}";
		keys = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		keys.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		keys.start();
		System.setProperty("cherish.server", "http://127.0.0.1:" + keys.getAddress().getPort() + "/api/");
	}

	/** Waits for the other threads until a dialog other than shown is the latest. */
	private static Dialog nextDialog(Dialog shown) throws Exception {
		for (int i = 0; i < 400 && dialog() == shown; i++) {
			Thread.sleep(50);
			idle();
		}
		return dialog();
	}

	private static String untilToast() throws Exception {
		for (int i = 0; i < 400 && toast() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return toast();
	}

	private TreeSet<String> objects() {
		return new TreeSet<String>(Arrays.asList(bucket.list()));
	}

	private static File photo(String name) {
		return new File(app().getFilesDir(), name);
	}

	private static void writePhoto(String name) throws Exception {
		FileOutputStream out = new FileOutputStream(photo(name));
		out.write(new byte[] {1, 2, 3});
		out.close();
	}

	/** Opens the cloud from the side menu; the key answer and the space check run on threads. */
	private static Dialog openCloud(MainActivity main) throws Exception {
		click(main, R.id.tv_backup);
		return nextDialog(dialog());
	}

	@Test
	public void backUpCheckTheSpaceFetchMissingPhotosAndRestoreIntoAFreshInstall() throws Exception {
		keyServer();
		long remindAt = System.currentTimeMillis() + 24 * 3600 * 1000L;
		db().insertEvent("开会", "", remindAt, 1, true, remindAt, false, false);
		db().insertDiary(0, "", 1700000000000L, "", "", "", "今天很好", "a.jpg", "", "", 16);
		MainActivity main = start(MainActivity.class);
		writePhoto("a.jpg");

		Dialog cloud = openCloud(main);
		assertTrue(texts(cloud).contains("0B/1G, 云端文件, 0个"));
		click(cloud, R.id.btn_backup);
		click(dialog(), R.id.btn_start_backup);
		assertEquals("备份成功", untilToast());
		assertEquals("[" + FOLDER + "%2Fa.jpg, " + FOLDER + "%2F" + FOLDER + ".db]", objects().toString());

		cloud = openCloud(main);
		assertTrue(texts(cloud).contains("2个"));
		assertFalse(texts(cloud).contains("0B/1G"));

		photo("a.jpg").delete();
		click(cloud, R.id.tv_miss);
		Dialog miss = dialog();
		click(miss, R.id.btn_recovery_default);
		assertTrue(texts(nextDialog(miss)).contains("恢复操作完成。成功1个，失败0个。"));
		assertTrue(photo("a.jpg").exists());

		// A fresh install: no database, no photo, the member signs in again.
		DButil.close();
		app().deleteDatabase("my.db");
		photo("a.jpg").delete();
		prefs().edit().clear().commit();
		signedIn();
		member();
		prefs().edit().putBoolean("diary_first_in", true).commit();
		MainActivity fresh = start(MainActivity.class);
		assertTrue(texts(dialog()).contains("欢迎回来，是否从云空间恢复你的数据？"));
		click(dialog(), R.id.btn_ok);
		cloud = nextDialog(dialog());
		click(cloud, R.id.btn_recovery);
		Dialog recovery = dialog();
		click(recovery, R.id.btn_recovery_default);
		Dialog reboot = nextDialog(recovery);
		assertTrue(texts(reboot).contains("数据已恢复，请重新打开应用。"));
		click(reboot, R.id.btn_ok);
		assertTrue(fresh.isFinishing());

		DButil.close();
		assertEquals("今天很好", db().fetchAllDiaryEntiy().get(0).getContent());
		assertTrue(photo("a.jpg").exists());
		// The restored database's reminder is set again.
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertEquals(remindAt, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
	}

	/** Writes a diary from the home page's create button and hands its result back, as Android would. */
	private static void writeDiary(MainActivity main, String text) throws Exception {
		click(main, R.id.btn_create);
		Intent request = nextStarted();
		Activity add = start(AddDiaryActivity.class, request);
		type(add, R.id.et_content, text);
		click(add, R.id.btn_save);
		settle();
		shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	private static String notice() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return String.valueOf(shadowOf(shadowOf(nm).getNotification(10086)).getContentText());
	}

	@Test
	public void aChangeOnWifiBacksUpByItselfWhileTheMembershipIsValid() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		prefs().edit().putString("_could_key", encrypted("key")).putString("_could_sk", encrypted("secret"))
				.putString("_could_folder", FOLDER).putLong("_v_new_vaild", 1000).commit();
		MainActivity main = start(MainActivity.class);

		writeDiary(main, "会员过期了");
		assertEquals("云备份已失效，亲，你的会员已过期,建议及时续费 :)", notice());
		assertFalse(bucket.exists());

		member();
		writeDiary(main, "今天下雨");
		for (int i = 0; i < 400 && !notice().equals("自动备份完成"); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("[" + FOLDER + "%2F" + FOLDER + ".db]", objects().toString());
		assertEquals(1, prefs().getInt("_could_backup_per", 0));
	}

	@Test
	public void theBackupKeepsTheDatabaseAndTheDiariesPhotosUnderTheUsersFolder() throws Exception {
		MainActivity main = start(MainActivity.class);
		DataManager.ky = "key";
		DataManager.sk = "secret";
		DataManager.could_folder = "f";
		final int[] last = new int[1];
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				last[0] = msg.arg1;
			}
		};
		writePhoto("a.jpg");
		writePhoto("b.jpg");
		db().insertDiary(0, "", 1700000000000L, "", "", "", "一", "a.jpg", "", "", 16);
		long second = db().insertDiary(0, "", 1700000000000L, "", "", "", "二", "b.jpg", "", "", 16);
		new MyCouldUnit(main, handler).goBackup(false);
		idle();
		assertEquals(2, last[0]);
		assertEquals("[f%2Fa.jpg, f%2Fb.jpg, f%2Ff.db]", objects().toString());

		// A photo no diary holds any more leaves the cloud with the next backup, and a new one goes
		// up though another user's folder, whose name begins with this one's, holds it.
		db().deleteDiaryById((int) second);
		writePhoto("c.jpg");
		db().insertDiary(0, "", 1700000000000L, "", "", "", "三", "c.jpg", "", "", 16);
		DataManager.could_folder = "fg";
		new MyCouldUnit(main, handler).goBackup(false);
		DataManager.could_folder = "f";
		MyCouldUnit unit = new MyCouldUnit(main, handler);
		unit.goCheckInfo();
		unit.goBackup(false);
		idle();
		assertEquals("[f%2Fa.jpg, f%2Fc.jpg, f%2Ff.db, fg%2Fa.jpg, fg%2Fc.jpg, fg%2Ffg.db]", objects().toString());
		// The check before it on the same unit counted the cloud once: two photos and the database.
		assertEquals(3, DataManager.yunFilesNum);
	}
}
