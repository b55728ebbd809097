/*
 * Stand-in for the WeChat SDK (not served here). Instead of the WeChat app, sendReq answers at
 * once: it starts the app's <package>.wxapi.WXPayEntryActivity with the answer in the intent's
 * extras, and handleIntent hands that answer to the activity. The answer is unpaid (errCode -2,
 * the user left) unless a test's own call to setAnswer sets another.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

	private static int answer = -2;

	/** For tests only: the errCode that the next payments are answered with (0 paid, -2 unpaid). */
	public static void setAnswer(int errCode) {
		answer = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERR_CODE, answer);
				intent.putExtra(EXTRA_ERR_STR, answer == 0 ? "" : "用户取消");
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
				resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
