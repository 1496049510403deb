/*
 * Holds the protocol vocabulary for the network client: form and JSON field names, numeric command
 * codes, and the shared key value sent with every request. SECRET_KEY is first set from an
 * EnUtils.encrypt result and is then replaced in the static block by an MD5 hex digest. getMD5 is
 * the helper that produces that digest.
 */
package com.net;

import com.tool.EnUtils;

import java.security.MessageDigest;

public class Common {

	/**
	 * Static initializers run in textual order, so this value lasts only until the static block
	 * below reassigns the field.
	 */
	public static String SECRET_KEY = new String(
			EnUtils.encrypt("daldetec".getBytes(), "YOUR_ENCRYPT_KEY".getBytes()));

	/**
	 * MyNetworkUnit.handle reads the single-letter keys from the GET_OSS reply. SK is the form
	 * field that carries SECRET_KEY, and SC is the reply's status field, where 1 means success.
	 */
	public static String O_KEY = "k";
	public static String O_SK = "s";
	public static String SK = "sk";
	public static String SC = "sc";
	public static String ERROR = "error";
	public static String TIME = "time";
	public static String CMD = "cmd";

	/**
	 * Command codes are sent as decimal strings under CMD and come back under CMD in the reply,
	 * where handle uses them to choose which fields to read.
	 */
	public static int CMD_REGISTER = 10001;
	public static int CMD_LOGIN = 10002;
	public static int CMD_CHANGE_PWD = 10003;
	public static int CMD_FIND_PWD = 10004;
	public static int CMD_FIND_ACCOUNT = 10005;

	public static int CMD_ACTIVE_VIP = 10099;

	public static int CMD_GET_OSS_1 = 20013;
	public static int CMD_PAY_VIP = 20002;
	public static int CMD_PAY_VIP2 = 20003;
	public static int CMD_CHECK_PAY_MODE = 20021;
	public static int CMD_VALIDA_ORDERID = 20020;

	public static int CMD_SIGN_ALIPAY = 30001;
	public static int CMD_CHECK_ORDER = 30010;

	public static String ALIPAY_PARAMS = "_alipay_params";
	public static String TRADE_ORDER_ID = "_trade_order_id";
	public static String ALIPAY_SIGNED_PARAMS = "_alipay_signed_params";

	public static String SESSION = "session";
	public static String UID = "_uid";
	public static String USER_NAME = "_u_name";
	public static String PASSWORD = "_pwd";
	public static String NEW_PASSWORD = "_new_pwd";
	public static String NICK_NAME = "_nick";
	public static String EMIAL = "_email";
	public static String PAY_MONTH = "_pay_month";
	public static String ORDER_ID = "_order_id";
	public static String DATA_C = "_data_c";

	public static String VIP = "_vip";
	public static String VIP_VAILD = "_vip_vaild";

	public static String MONEY = "_money";

	public static String PAPERS = "_papers";

	public static String THEMES = "_themes";

	static {
		SECRET_KEY = getMD5("YOUR_SECRET_KEY");
	}

	/**
	 * Returns the lowercase hex MD5 of s, which has 32 characters for the 16-byte digest, or an
	 * empty string if no MD5 provider is available.
	 */
	public static String getMD5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is narrowed to its low byte, so characters above U+00FF lose their high bits;
		// for example, U+0141 is hashed as 0x41, the same as 'A'.
		char[] charArray = s.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		byte[] md5Bytes = digest.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking maps a signed byte to 0-255, and the zero pad keeps two digits per byte:
			// 0x0A gives 0a and -1 gives ff.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		s = hexValue.toString();
		return s;
	}

}
