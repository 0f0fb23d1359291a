/*
 * Checks WelcomeActivity's three routes. Each test writes the islaunch and islogin flags to the
 * YPT preferences and starts the splash. It then checks which activity opens next, its
 * pulldoorActivity extra, and that the splash is finishing.
 */
package com.velberel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velberel.android.activity.LoginActivity;
import com.velberel.android.activity.ViewPagerActivity;
import com.velberel.android.activity.WelcomeActivity;
import com.velberel.android.activity.maintabs.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash routes by the YPT prefs after its own 3 s timer. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private Intent routeWith(boolean islaunch, boolean islogin) throws Exception {
		// commit writes synchronously, so the flags are stored before the splash is created and
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("YPT", Context.MODE_PRIVATE).edit()
				.putBoolean("islaunch", islaunch).putBoolean("islogin", islogin).commit();
		Activity splash = Robolectric.setupActivity(WelcomeActivity.class);
		// Six seconds is twice the splash's 3 s timer, so the timer has room to fire.
		Intent next = AppStart.waitForNextActivity(6000);
		assertEquals(true, splash.isFinishing());
		return next;
	}

	@Test
	public void firstLaunchOpensTheGuide() throws Exception {
		Intent next = routeWith(false, false);
		assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
		// The extra names the route, as the three tests show: 3 for the guide, 1 for the tabs and
		// 2 for login.
		assertEquals(3, next.getIntExtra("pulldoorActivity", 0));
	}

	@Test
	public void loggedInUserOpensTheTabs() throws Exception {
		Intent next = routeWith(true, true);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("pulldoorActivity", 0));
	}

	@Test
	public void launchedButLoggedOutOpensLogin() throws Exception {
		Intent next = routeWith(true, false);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("pulldoorActivity", 0));
	}
}
