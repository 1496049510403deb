/*
 * Sends numbered commands to a single HTTP endpoint as form POSTs. Each command method appends its
 * command and arguments to the instance's pair list and calls handle. handle runs execute, which
 * adds the shared key, posts the list as UTF-8 form data and reads the body through stream2String.
 * handle then parses the JSON reply and copies fields into static DataManager state according to
 * the command. sessionId and time are static, so a session from a register or login reply is
 * shared by every instance and sent by later session-based commands.
 */
package com.net;

import com.lorvivan.DataManager;
import com.tool.EnUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyNetworkUnit {

	/**
	 * Server endpoint; the cherish.server system property overrides it.
	 */
	private String BASE_URL = System.getProperty("cherish.server", "http://203.0.113.1:5000/api/");

	private HttpPost httpPost;
	private HttpResponse httpResponse;

	/**
	 * The command methods build the request parameters here. execute sends whatever the list holds
	 * at that moment, and this class never removes entries, so they stay for the life of the
	 * instance.
	 */
	private List<NameValuePair> nvps = new ArrayList<NameValuePair>();

	/**
	 * handle sets this from a successful register or login reply, and later commands send it as
	 * the session field; until then it is null.
	 */
	public static String sessionId;

	/**
	 * Holds the server time from the most recently parsed reply.
	 */
	public static int time = 0;

	/**
	 * Returns the response body as a string on HTTP 200 and null for any other status. Network
	 * failures propagate as exceptions to handle.
	 */
	public String execute() throws Exception {
		HttpClient httpClient = NetworkService.getHttpClient();
		httpPost = new HttpPost(BASE_URL);

		// The shared key is appended on every execute call, after the command's own pairs.
		nvps.add(new BasicNameValuePair(Common.SK, Common.SECRET_KEY));
		if (nvps != null && nvps.size() > 0) {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		}
		httpResponse = httpClient.execute(httpPost);
		System.out.println(" httpResponse.getStatusLine().getStatusCode() -->"
				+ httpResponse.getStatusLine().getStatusCode());
		return (httpResponse != null && httpResponse.getStatusLine()
				.getStatusCode() == 200) ? stream2String(httpResponse
				.getEntity().getContent()) : null;

	}

	/**
	 * Returns handle's code. On success, the reply's session, uid, nickname, name, email and VIP
	 * fields are stored.
	 */
	public int register(String userName, String password, String nickName,
			String email) {
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_REGISTER)));
		nvps.add(new BasicNameValuePair(Common.USER_NAME, userName));
		nvps.add(new BasicNameValuePair(Common.PASSWORD, password));
		nvps.add(new BasicNameValuePair(Common.NICK_NAME, nickName));
		nvps.add(new BasicNameValuePair(Common.EMIAL, email));
		return handle();
	}

	public int login(String userName, String password) {
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_LOGIN)));
		nvps.add(new BasicNameValuePair(Common.USER_NAME, userName));
		nvps.add(new BasicNameValuePair(Common.PASSWORD, password));
		return handle();
	}

	public int changePwd(String userName, String pwd, String new_pwd) {
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_CHANGE_PWD)));
		nvps.add(new BasicNameValuePair(Common.USER_NAME, userName));
		nvps.add(new BasicNameValuePair(Common.PASSWORD, pwd));
		nvps.add(new BasicNameValuePair(Common.NEW_PASSWORD, new_pwd));
		return handle();
	}

	public int findPwd(String userName, String email) {
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_FIND_PWD)));
		nvps.add(new BasicNameValuePair(Common.USER_NAME, userName));
		nvps.add(new BasicNameValuePair(Common.EMIAL, email));
		return handle();
	}

	public int findAccount(String email) {
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_FIND_ACCOUNT)));
		nvps.add(new BasicNameValuePair(Common.EMIAL, email));
		return handle();
	}

	/**
	 * Sends the static sessionId, which is still null unless an earlier register or login reply
	 * set it.
	 */
	public int getOss() {
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_GET_OSS_1)));
		nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
		return handle();
	}

	public int payVip(String months) {
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_PAY_VIP)));
		nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
		nvps.add(new BasicNameValuePair(Common.PAY_MONTH, String
				.valueOf(months)));
		return handle();
	}

	/**
	 * Like payVip, with the trade order id added; a successful reply updates the VIP status and
	 * expiry.
	 */
	public int payVip2(String months, String tradeOrderId) {
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_PAY_VIP2)));
		nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
		nvps.add(new BasicNameValuePair(Common.PAY_MONTH, String
				.valueOf(months)));
		nvps.add(new BasicNameValuePair(Common.TRADE_ORDER_ID, tradeOrderId));
		return handle();
	}

	public int checkPayMode() {
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_CHECK_PAY_MODE)));
		nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
		return handle();
	}

	public int validOrderId(String orderId, String months) {
		nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_VALIDA_ORDERID)));
		nvps.add(new BasicNameValuePair(Common.ORDER_ID, orderId));
		nvps.add(new BasicNameValuePair(Common.PAY_MONTH, months));
		return handle();
	}

	/**
	 * A successful reply stores the signed parameter string and the server time in DataManager.
	 */
	public int aliPaySignParams(String params, String months, String orderID) {
		nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_SIGN_ALIPAY)));
		nvps.add(new BasicNameValuePair(Common.ALIPAY_PARAMS, params));
		nvps.add(new BasicNameValuePair(Common.PAY_MONTH, months));
		nvps.add(new BasicNameValuePair(Common.TRADE_ORDER_ID, orderID));

		return handle();
	}

	/**
	 * On success, the reply's VIP status and expiry are copied into DataManager.
	 */
	public int chekTradeOrder(String orderID) {
		nvps.add(new BasicNameValuePair(Common.SESSION, sessionId));
		nvps.add(new BasicNameValuePair(Common.CMD, String
				.valueOf(Common.CMD_CHECK_ORDER)));
		nvps.add(new BasicNameValuePair(Common.TRADE_ORDER_ID, orderID));
		return handle();
	}

	/**
	 * Returns 1 when sc is 1, the server's error value for any other sc, and -1 when the request,
	 * the parse or any expected field fails. For example, a reply with sc "0", cmd "10002", a time
	 * and error "3" returns 3.
	 */
	public int handle() {
		int error_code = 1;
		try {
			String resultStr = execute();
			JSONObject jobj;

			jobj = new JSONObject(resultStr);

			// cmd, sc and time are read before success is checked, so a reply missing any of them
			// yields -1 even when it reports an error.
			int sc = Integer.parseInt(jobj.getString(Common.SC));
			int cmd = Integer.parseInt(jobj.getString(Common.CMD));
			time = jobj.getInt(Common.TIME);

			if (sc == 1) {
				// Fields are assigned one by one. If one is missing from a success reply, the
				// method throws partway through, leaves DataManager partly updated and returns -1.
				if (cmd == Common.CMD_REGISTER || cmd == Common.CMD_LOGIN) {
					sessionId = jobj.getString(Common.SESSION);
					int uid = jobj.getInt(Common.UID);
					DataManager.uid = uid;
					DataManager.nick_name = jobj.getString(Common.NICK_NAME);
					DataManager.data_c = jobj.getInt(Common.DATA_C);
					DataManager.name = jobj.getString("_name");
					DataManager.email = jobj.getString("_email");
					DataManager.vip = jobj.getInt(Common.VIP);
					DataManager.vip_vaild = jobj.getLong(Common.VIP_VAILD);
				} else if (cmd == Common.CMD_FIND_PWD) {
					DataManager.pwd = jobj.getString(Common.PASSWORD);
				} else if (cmd == Common.CMD_GET_OSS_1) {
					// The raw key and secret are kept next to their EnUtils.decrypt forms. The
					// folder name is an MD5 of a fixed prefix joined with the uid.
					String k = jobj.getString(Common.O_KEY);
					String s = jobj.getString(Common.O_SK);
					DataManager.en_os_key = k;
					DataManager.en_os_sk = s;
					DataManager.ky = EnUtils.decrypt(k);
					DataManager.sk = EnUtils.decrypt(s);
					int uid = jobj.getInt(Common.UID);
					DataManager.uid = uid;
					DataManager.vip = jobj.getInt(Common.VIP);
					DataManager.vip_vaild = jobj.getLong(Common.VIP_VAILD);
					DataManager.s_time = jobj.getLong(Common.TIME);

					String md5_ = EnUtils.getMD5("daldetecOss" + uid);
					DataManager.could_folder = md5_;
					DataManager.pay_mode = jobj.getInt("paymode");

				} else if (cmd == Common.CMD_PAY_VIP
						|| cmd == Common.CMD_VALIDA_ORDERID) {
					DataManager.vip = jobj.getInt(Common.VIP);
					DataManager.vip_vaild = jobj.getLong(Common.VIP_VAILD);
				} else if (cmd == Common.CMD_ACTIVE_VIP) {
					DataManager.vip = jobj.getInt(Common.VIP);
					DataManager.vip_vaild = jobj.getLong(Common.VIP_VAILD);
				} else if (cmd == Common.CMD_CHECK_PAY_MODE) {
					DataManager.pay_mode = jobj.getInt("mode");
				} else if (cmd == Common.CMD_FIND_ACCOUNT) {
					DataManager.account_email = jobj.getString("_target_email");
				} else if (cmd == Common.CMD_SIGN_ALIPAY) {
					DataManager.alipay_sign = jobj
							.getString(Common.ALIPAY_SIGNED_PARAMS);
					DataManager.s_time = jobj.getLong(Common.TIME);
				} else if (cmd == Common.CMD_CHECK_ORDER) {
					DataManager.vip = jobj.getInt(Common.VIP);
					DataManager.vip_vaild = jobj.getLong(Common.VIP_VAILD);
				} else if (cmd == Common.CMD_PAY_VIP2) {
					DataManager.vip = jobj.getInt(Common.VIP);
					DataManager.vip_vaild = jobj.getLong(Common.VIP_VAILD);
				}

			} else {
				// If the error field is absent or not numeric, the parse throws and the catch
				// returns -1 instead.
				error_code = Integer.parseInt(jobj.getString(Common.ERROR));
				System.out.println("  error_code  ----> " + error_code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
		}

		return error_code;
	}

	/**
	 * Lines are joined without their terminators, so a multi-line body comes back as one line. A
	 * read error returns whatever was read so far, and the stream is closed either way.
	 */
	public String stream2String(InputStream in) {
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"));
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * First turns each literal backslash-n pair into a newline, then drops every remaining
	 * backslash. For example, the text a\nb\"c becomes a, a newline, then b"c.
	 */
	String clean(String s) {
		return s.replace("\\n", "\n").replace("\\", "");
	}

}
