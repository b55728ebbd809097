package com.belnevo.util.wxpay;

import android.content.Context;

import com.belnevo.WxPayEvent;
import com.belnevo.shopmao.MainActivity;
import com.belnevo.util.media.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * 微信支付: 由订单生成支付请求发给微信; 微信的结果(WxPayEvent)到达后, 主页面打开成功或失败页面.
 */
public class WxPayUtils {

	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";

	private static WxPayUtils instance;

	private IWXAPI api;
	private String notifyUrl;
	private String successUrl;
	private String failUrl;

	public static WxPayUtils getInstance(Context context) {
		if (instance == null) {
			instance = new WxPayUtils();
			EventBus.getDefault().register(instance);
		}
		instance.api = WXAPIFactory.createWXAPI(context, APP_ID);
		return instance;
	}

	public WxPayUtils with(String notifyUrl, String successUrl, String failUrl) {
		this.notifyUrl = notifyUrl;
		this.successUrl = successUrl;
		this.failUrl = failUrl;
		return this;
	}

	public void pay(String body, String subject, String orderno, String price) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = orderno;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.sign = MD5.getMD5("appid=" + req.appId + "&body=" + body + "&noncestr=" + req.nonceStr
				+ "&notify_url=" + notifyUrl + "&out_trade_no=" + orderno + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&subject=" + subject + "&timestamp=" + req.timeStamp
				+ "&total_fee=" + price).toUpperCase();
		api.sendReq(req);
	}

	/** 微信的支付结果: "success" 打开 successUrl, 否则 failUrl. */
	public void onEventMainThread(WxPayEvent event) {
		MainActivity.wv.loadUrl("success".equals(event.getMessage()) ? successUrl : failUrl);
	}
}
