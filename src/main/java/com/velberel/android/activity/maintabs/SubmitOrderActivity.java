package com.velberel.android.activity.maintabs;

import android.app.Activity;

/**
 * Shell: its later issue completes it.
 */
public class SubmitOrderActivity extends Activity {
	public static int choose = 0;
}
