/*
 * Stand-in for the outside payment SDK helper com.alipay.sdk.util.OrderInfoUtil2_0, written from
 * PayAcvitity's calls. buildOrderParamMap puts the order into the app-pay request fields (app_id,
 * method, charset, sign_type, timestamp, version, and biz_content, a JSON object with the trade
 * number, subject, body and amount). buildOrderParam joins a map as key=value pairs with '&', keys
 * in sorted order, values URL-encoded (UTF-8) when encode is true; the server signs that string.
 */
package com.alipay.sdk.util;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderInfoUtil2_0 {

	public static Map<String, String> buildOrderParamMap(String appId, String outTradeNo, String subject,
			String body, String totalAmount) {
		Map<String, String> map = new HashMap<String, String>();
		String biz = "{\"out_trade_no\":" + JSONObject.quote(outTradeNo)
				+ ",\"subject\":" + JSONObject.quote(subject)
				+ ",\"body\":" + JSONObject.quote(body)
				+ ",\"total_amount\":" + JSONObject.quote(totalAmount)
				+ ",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
		map.put("app_id", appId);
		map.put("biz_content", biz);
		map.put("charset", "utf-8");
		map.put("method", "alipay.trade.app.pay");
		map.put("sign_type", "RSA2");
		map.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		map.put("version", "1.0");
		return map;
	}

	public static String buildOrderParam(Map<String, String> map, boolean encode) {
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = map.get(key);
			if (value == null) {
				value = "";
			}
			if (i > 0) {
				sb.append('&');
			}
			sb.append(key).append('=');
			if (encode) {
				try {
					sb.append(URLEncoder.encode(value, "UTF-8"));
				} catch (Exception e) {
					sb.append(value);
				}
			} else {
				sb.append(value);
			}
		}
		return sb.toString();
	}
}
