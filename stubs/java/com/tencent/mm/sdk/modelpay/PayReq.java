package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (payment, a billing service, not rebuilt here): a WeChat Pay request.
 */
public class PayReq extends BaseReq {
	public String appId;
	public String prepayId;
}
