package com.tencent.mm.sdk.openapi;
import android.content.Intent;
// SKELETON
public interface IWXAPI {
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
