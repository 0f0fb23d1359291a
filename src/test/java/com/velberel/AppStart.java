package com.velberel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velberel.android.activity.WelcomeActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.server.ApiServer;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (see README), with Robolectric as the host: starts the stub API server, opens the
 * launcher, lets the app's own timers route on, opens each activity the app starts from the Intent it
 * started, and prints the screen it ends on with its texts. -Dprefs=key=value,... seeds the YPT prefs
 * first ("true"/"false" as booleans). Tests share its server and its waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = ApiServer.start(0);
		}
		CacheSetting.server_url = "http://localhost:" + server.getPort() + "/api";
		CacheSetting.img_url = "http://localhost:" + server.getPort() + "/img/";
	}

	public static ApiServer server() {
		return server;
	}

	/** Runs the main looper and waits until the activity starts another one; null when none does. */
	public static Intent waitForNextActivity(Activity activity, long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void start() throws Exception {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("YPT", Context.MODE_PRIVATE).edit();
		for (String pref : System.getProperty("prefs", "").split(",")) {
			String[] kv = pref.split("=", 2);
			if (kv.length < 2) {
				continue;
			}
			if ("true".equals(kv[1]) || "false".equals(kv[1])) {
				editor.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
			} else {
				editor.putString(kv[0], kv[1]);
			}
		}
		editor.commit();
		Activity activity = Robolectric.setupActivity(WelcomeActivity.class);
		Intent next;
		while ((next = waitForNextActivity(activity, 6000)) != null) {
			System.out.println("started " + next.getComponent().getShortClassName() + " " + next.getExtras());
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("screen: " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
