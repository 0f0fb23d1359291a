package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment SDK (a billing service, not rebuilt here): there is no Alipay to pay
 * in, so every payment ends unpaid, as when the user leaves the cashier (resultStatus 6001).
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Blocking, like the SDK: call it on a worker thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
