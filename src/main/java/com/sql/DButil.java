package com.sql;

import android.content.Context;

/**
 * Hands out the one shared MyDatabaseUtil, opened on first use. close() drops it, and the next
 * getInstance opens the database file anew (a cloud restore replaces that file).
 */
public class DButil {

	private static MyDatabaseUtil instance;

	public static synchronized MyDatabaseUtil getInstance(Context context) {
		if (instance == null) {
			MyDatabaseUtil util = new MyDatabaseUtil(context.getApplicationContext());
			util.open();
			instance = util;
		}
		return instance;
	}

	public static synchronized void close() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
}
