/*
 * Receives WeChat Pay results and forwards them as a WxPayEvent on the default EventBus, then
 * closes itself. The SDK handle made in onCreate is reused in onNewIntent, so both launch paths
 * send the intent through handleIntent, which calls back onResp.
 */
package com.belnevo.shopmao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belnevo.WxPayEvent;
import com.belnevo.shopmao.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "wx_pay";
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window being created.
		setTheme(R.style.activity_Theme_Translucent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent now being handled when the activity is
		// reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG,
				"onPayFinish, errCode = " + resp.errCode + ",errStr:"
						+ resp.errStr);
		// 5: 微信支付的回应类型
		if (resp.getType() == 5) {
			// Codes other than 0, -1 and -2 leave the message empty but still post an event.
			String message = "";
			if (resp.errCode == 0) {
				message = "success";
			} else if (resp.errCode == -1) {
				message = "error";
			} else if (resp.errCode == -2) {
				message = "failure";
			}
			EventBus.getDefault().post(new WxPayEvent(message));
		}
		// Runs for every response type, so a non-pay response also closes the activity.
		finish();
	}
}
