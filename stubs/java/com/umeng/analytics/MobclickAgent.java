package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (an outside analytics service, not rebuilt here):
 * it only logs the page session calls the app makes.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName());
	}

	public static void onKillProcess(Context context) {
		Log.i("MobclickAgent", "onKillProcess");
	}
}
