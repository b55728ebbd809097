package com.belnevo.util.alipay;

import android.app.Activity;

// SKELETON: to be written
public class AppAlipayUtil {
	public AppAlipayUtil(Activity activity) {}
	public void pay(String orderno, String subject, String body, String price, String notifyUrl) {}
}
