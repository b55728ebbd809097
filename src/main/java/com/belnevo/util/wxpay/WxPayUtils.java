package com.belnevo.util.wxpay;

import android.content.Context;

// SKELETON: to be written
public class WxPayUtils {
	public static WxPayUtils getInstance(Context context) { return new WxPayUtils(); }
	public WxPayUtils with(String notifyUrl, String successUrl, String failUrl) { return this; }
	public void pay(String body, String subject, String orderno, String price) {}
}
