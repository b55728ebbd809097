/*
 * Stand-in for the Alipay SDK (not served here). Instead of the Alipay app, pay answers at once,
 * unpaid ("6001", the user left) unless a test's own call to setAnswer sets another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String answer = "6001";

	/** For tests only: the resultStatus that the next payments are answered with ("9000" paid). */
	public static void setAnswer(String resultStatus) {
		answer = resultStatus;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		String memo = "6001".equals(answer) ? "用户中途取消" : "";
		String result = "9000".equals(answer) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + answer + "};memo={" + memo + "};result={" + result + "}";
	}
}
