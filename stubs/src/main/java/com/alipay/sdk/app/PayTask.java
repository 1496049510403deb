/*
 * Stand-in for the outside payment SDK class com.alipay.sdk.app.PayTask, written from
 * PayAcvitity's call payV2(orderInfo, showLoading). There is no payment service behind it: every
 * payment answers resultStatus "6001" (the user cancelled), which PayAcvitity treats as not paid
 * (it clears the pending order). It never reports a payment, so it never leads to membership.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static final String STATUS_USER_CANCELLED = "6001";

	private Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	/** Called off the main thread; returns the result fields resultStatus, result and memo. */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", STATUS_USER_CANCELLED);
		result.put("result", "");
		result.put("memo", "用户取消");
		return result;
	}
}
