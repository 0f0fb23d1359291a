package com.velberel.android.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shell: its later issue completes it.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
