/*
 * Stand-in for the outside payment SDK class com.alipay.sdk.PayResult, written from
 * PayAcvitity's calls: wraps the map that PayTask.payV2 returns and reads its resultStatus.
 */
package com.alipay.sdk;

import java.util.Map;

public class PayResult {

	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult != null) {
			resultStatus = rawResult.get("resultStatus");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
