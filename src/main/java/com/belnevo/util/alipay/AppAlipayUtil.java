package com.belnevo.util.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付: 由订单生成订单信息, 在后台线程交给支付宝, 再告诉用户结果.
 */
public class AppAlipayUtil {

	private Activity activity;

	public AppAlipayUtil(Activity activity) {
		this.activity = activity;
	}

	public void pay(String orderno, String subject, String body, String price, String notifyUrl) {
		final String orderInfo = "out_trade_no=\"" + orderno + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"&notify_url=\"" + notifyUrl + "\"";
		new Thread() {
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				final String resultStatus = result.substring(result.indexOf("resultStatus={") + 14, result.indexOf("};memo"));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "9000".equals(resultStatus) ? "支付成功" : "支付未完成", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
