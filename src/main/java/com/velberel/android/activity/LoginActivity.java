package com.velberel.android.activity;

import android.app.Activity;

/**
 * Shell: its later issue completes it.
 */
public class LoginActivity extends Activity {
}
