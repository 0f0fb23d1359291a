/*
 * When started, downloads the installer on a background thread. It then tells the progress dialog
 * to close whether or not the download worked, opens the package installer only on success, and
 * stops itself.
 */
package com.velberel.android.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新：把 MyApplication.downloadpath 的安装包下载到 SD 卡的 MyApplication.downloadDir，
 * 下载结束后发送 com.velberel.closedialog 关闭进度框，成功时打开安装界面。
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The saved file is named from this extra plus ".apk".
		final String app_name = intent.getStringExtra("app_name");
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = download(app_name);
				// Sent before the success check, so the dialog closes on failure too.
				sendBroadcast(new Intent("com.velberel.closedialog"));
				if (apk != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Needed because the activity is started from a service context, which has no
					// task of its own.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				stopSelf();
			}
		}).start();
		// The system does not restart the service if it is killed, so an interrupted download is
		// not retried.
		return START_NOT_STICKY;
	}

	/**
	 * 下载安装包，返回下载好的文件；失败时返回 null。
	 */
	private File download(String app_name) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), MyApplication.downloadDir);
			// If the directory cannot be made, opening the file throws and download returns null.
			dir.mkdirs();
			File apk = new File(dir, app_name + ".apk");
			HttpURLConnection conn = (HttpURLConnection) new URL(MyApplication.downloadpath).openConnection();
			conn.setConnectTimeout(5000);
			// A non-200 status returns null before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// An existing file with the same name is overwritten.
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return apk;
		} catch (Exception e) {
			Log.e("UpdateService", "download failed", e);
			return null;
		}
	}
}
