package com.tencent.mm.sdk.modelbase;
// SKELETON
public abstract class BaseReq {
}
