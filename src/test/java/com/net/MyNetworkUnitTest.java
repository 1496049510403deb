package com.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lorvivan.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppServer;

/** Sign-in through MyNetworkUnit, as the app calls it, against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyNetworkUnitTest {

	private AppServer server;
	private String oldUrl;

	@Before
	public void setUp() throws Exception {
		server = AppServer.start(0, null);
		oldUrl = System.setProperty("cherish.server", server.url());
	}

	@After
	public void tearDown() {
		System.setProperty("cherish.server", oldUrl);
		server.stop();
	}

	@Test
	public void registerThenLoginGivesDataManagerTheSessionUser() {
		assertEquals(1, new MyNetworkUnit().register("13800000001", "secret1", "小明", "ming@example.com"));
		int uid = DataManager.uid;
		String registerSession = MyNetworkUnit.sessionId;
		DataManager.uid = -1;
		DataManager.name = null;
		DataManager.nick_name = null;
		DataManager.email = null;
		DataManager.vip = -1;
		MyNetworkUnit.sessionId = null;

		assertEquals(1, new MyNetworkUnit().login("13800000001", "secret1"));
		assertEquals(uid, DataManager.uid);
		assertEquals("13800000001", DataManager.name);
		assertEquals("小明", DataManager.nick_name);
		assertEquals("ming@example.com", DataManager.email);
		assertEquals(0, DataManager.vip);
		assertNotNull(registerSession);
		assertNotNull(MyNetworkUnit.sessionId);
	}

	@Test
	public void wrongPasswordAndTakenNameAreRefused() {
		assertEquals(1, new MyNetworkUnit().register("13800000002", "secret2", "小红", "hong@example.com"));
		assertEquals(90004, new MyNetworkUnit().login("13800000002", "wrong"));
		assertEquals(90001, new MyNetworkUnit().register("13800000002", "other", "小蓝", "lan@example.com"));
	}

	@Test
	public void changedPasswordReplacesTheOldOne() {
		assertEquals(1, new MyNetworkUnit().register("13800000003", "secret3", "小刚", "gang@example.com"));
		assertEquals(90004, new MyNetworkUnit().changePwd("13800000003", "wrong", "newpass3"));
		assertEquals(1, new MyNetworkUnit().changePwd("13800000003", "secret3", "newpass3"));
		assertEquals(90004, new MyNetworkUnit().login("13800000003", "secret3"));
		assertEquals(1, new MyNetworkUnit().login("13800000003", "newpass3"));
	}

	@Test
	public void findAccountByEmail() {
		assertEquals(1, new MyNetworkUnit().register("13800000004", "secret4", "小丽", "li@example.com"));
		DataManager.account_email = null;
		assertEquals(1, new MyNetworkUnit().findAccount("li@example.com"));
		assertEquals("li@example.com", DataManager.account_email);
		assertEquals(90008, new MyNetworkUnit().findAccount("nobody@example.com"));
	}
}
