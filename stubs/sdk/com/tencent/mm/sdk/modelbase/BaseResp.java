package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (not served here): WeChat's answer to a request.
 */
public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
