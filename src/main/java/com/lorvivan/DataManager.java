/*
 * Keeps process-wide session state in public static fields. These include account credentials and
 * keys, VIP and payment data, shared diary and book lists, cloud storage figures and recovery
 * counters. Every class reads and writes the same values, so they live only as long as the process
 * does.
 */
package com.lorvivan;

import java.util.ArrayList;

public class DataManager {

	public static String email;
	public static String sk;
	public static String ky;
	public static String name;
	public static String papers;
	public static double money;
	public static int vip;

	public static int pay_mode;
	public static String alipay_sign;
	public static String account_email;
	public static int data_c;
	public static String themes;


	public static long vip_vaild;

	public static String pwd;
	public  static String errorMsg;

	public static String nick_name;//用户名
	/**
	 * -1 means no user id is set; the logout routine writes the same value to the stored _uid.
	 */
	public static int uid = -1;

	public static ArrayList<DiaryInfo> sharedList;//分享日记
	public static ArrayList<BookInfo> sharedBookList;//分享本本
	
	public static String en_os_key;
	public static String en_os_sk;

	public static String could_folder;

	public static int recoveryMissSuccessCount;
	public static int recoveryMissFailCount;

	public static long could_db_memorySize;

	public static int yunFilesNum;
	public static long yunMemorySize;
	
	public static long s_time;

}
