package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (share service, not rebuilt here): base of the requests sent to WeChat.
 */
public abstract class BaseReq {
	public String transaction;
}
