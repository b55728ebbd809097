package com.tencent.mm.sdk.openapi;
import android.content.Context;
// SKELETON
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) { return null; }
}
