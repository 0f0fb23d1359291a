package com.velberel.android.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付：payType "1" 微信支付，"2" 支付宝（阻塞调用，只在工作线程里用）。返回是否已付款；
 * 微信支付的结果由微信回调通知服务器，这里不算已付款。
 */
public class PayUtils {

	/**
	 * payType "2" runs the Alipay task synchronously and returns true only if its result contains
	 * resultStatus={9000}. Any other payType sends a WeChat payment request and returns false at
	 * once.
	 */
	public static boolean pay(Activity activity, String payType, String orderCode, String price) {
		if ("2".equals(payType)) {
			String result = new PayTask(activity).pay("out_trade_no=" + orderCode + "&total_fee=" + price, true);
			return result.contains("resultStatus={9000}");
		}
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.prepayId = orderCode;
		req.transaction = orderCode;
		WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID").sendReq(req);
		return false;
	}
}
