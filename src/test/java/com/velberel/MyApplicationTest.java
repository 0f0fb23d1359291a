/*
 * Checks the version request the application sends at process start and that the server refuses a
 * request signed with the wrong secret. Class setup sets the server's version to 1.2.3 and clears
 * MyApplication.serverVersion, and the first test polls that static until the answer arrives.
 */
package com.velberel;

import static org.junit.Assert.assertEquals;

import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.MyApplication;
import com.velberel.android.util.SimpleTokenUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At process start MyApplication asks the server for the newest version; the server checks the token. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@BeforeClass
	public static void newerServerVersion() throws Exception {
		AppStart.startServer();
		AppStart.server().version = "1.2.3";
		// Clearing the static makes the poll below wait for a new answer instead of passing on a
		// value left from earlier.
		MyApplication.serverVersion = "";
	}

	@Test
	public void startFillsServerVersionAndDownloadPath() throws Exception {
		// Polls up to 50 times with 100 ms sleeps, about five seconds, stopping once serverVersion
		// is non-empty.
		for (int i = 0; i < 50 && MyApplication.serverVersion.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("1.2.3", MyApplication.serverVersion);
		assertEquals("http://localhost:" + AppStart.server().getPort() + "/app/velberel.apk", MyApplication.downloadpath);
	}

	@Test
	public void wrongTokenIsRefused() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("apiId", CacheSetting.gen_key);
		params.put("functioncode", "sysapp.getNewestAppVersion");
		// The token covers apiId and functioncode but is signed with a different secret; appId is
		// added only after signing, and the reply's isSuccess must be the string "false".
		params.put("token", SimpleTokenUtil.buildToken(params, "not-the-secret"));
		params.put("appId", "1");
		JSONObject reply = new JSONObject(HttpUtils.submitPostData(params, "utf-8", RuntimeEnvironment.getApplication()));
		assertEquals("false", reply.optString("isSuccess"));
	}
}
