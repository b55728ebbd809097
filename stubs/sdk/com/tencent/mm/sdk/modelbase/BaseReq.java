package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (not served here): a request sent to WeChat.
 */
public abstract class BaseReq {
}
