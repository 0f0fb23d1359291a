/*
 * Robolectric tests of the first-launch guide, WeChat sign-in and phone registration, run against
 * the stub API server from AppStart. Each step taps a view, and AppStart.waitForNextActivity runs
 * the main looper until the app starts another activity. The test then checks that Intent and the
 * YPT SharedPreferences the app wrote. signInAndRegister chains the login and register screens by
 * building RegisterActivity from the Intent that LoginActivity started.
 */
package com.velberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.velberel.android.activity.LoginActivity;
import com.velberel.android.activity.RegisterActivity;
import com.velberel.android.activity.ViewPagerActivity;
import com.velberel.android.activity.WelcomeActivity;
import com.velberel.android.activity.maintabs.MainActivity;
import com.velberel.android.data.CacheSetting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First-launch guide, WeChat sign-in and phone registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void server() throws Exception {
		// Restarts the stub server, so this class begins from fresh seed data.
		AppStart.startServer();
	}

	private static SharedPreferences prefs() {
		// The same YPT preferences file that AppStart.start seeds.
		return RuntimeEnvironment.getApplication().getSharedPreferences("YPT", Context.MODE_PRIVATE);
	}

	private static Intent tap(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		// Null when no activity starts within the 8 seconds of looper time that waitUntil steps
		// through in 100 ms slices.
		return AppStart.waitForNextActivity(8000);
	}

	/** Signs in as the given WeChat account and registers the phone; returns the screen opened after. */
	private static Intent signInAndRegister(String openid, String phone) throws Exception {
		// Entries are the openid, the nickname and the avatar address that the sign-in step reads.
		UMSocialService.weixinUser = new String[] { openid, "车友", "http://localhost/img/user/logo1.png" };
		Intent toRegister = tap(Robolectric.setupActivity(LoginActivity.class), R.id.login_submit);
		assertEquals(openid, toRegister.getStringExtra("openid"));
		// Built from the Intent that LoginActivity started, so its openid extra reaches the
		// register screen unchanged.
		Activity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		((TextView) register.findViewById(R.id.register_edit_phone)).setText(phone);
		return tap(register, R.id.register_submit);
	}

	@Test
	public void guideRemembersTheLaunchAndTheNextStartSkipsIt() throws Exception {
		Activity guide = Robolectric.setupActivity(ViewPagerActivity.class);
		assertEquals("1/3", ((TextView) guide.findViewById(R.id.tv_hint)).getText().toString());
		assertEquals(LoginActivity.class.getName(), tap(guide, R.id.pagebutton).getComponent().getClassName());
		// The guide stores islaunch when left, and the second start below depends on it.
		assertTrue(prefs().getBoolean("islaunch", false));

		Robolectric.setupActivity(WelcomeActivity.class);
		// On the second start the welcome screen must go straight to login, not back to the guide.
		Intent next = AppStart.waitForNextActivity(6000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void knownWechatAccountSignsInRegistersThePhoneAndOpensTheTabs() throws Exception {
		Intent next = signInAndRegister("wx-openid-demo", "13900000001");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", prefs().getString("userId", ""));
		assertEquals("13900000001", prefs().getString("telphone", ""));
		assertEquals("wx-openid-demo", prefs().getString("wechatId", ""));
		assertEquals("车友", prefs().getString("nickname", ""));
		assertEquals("1", prefs().getString("isVip", ""));
		assertTrue(prefs().getBoolean("islogin", false));
		assertTrue(CacheSetting.isVip);

		// Cleared so the next check proves that WelcomeActivity restores VIP status from what was
		// stored.
		CacheSetting.isVip = false;
		Robolectric.setupActivity(WelcomeActivity.class);
		assertTrue("a VIP stays VIP at the next start", CacheSetting.isVip);
	}

	@Test
	public void newWechatAccountBecomesANewUserWithoutVipPrices() throws Exception {
		Intent next = signInAndRegister("wx-openid-new", "13900000002");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The default "1" makes a missing userId fail this check too.
		assertFalse("1".equals(prefs().getString("userId", "1")));
		assertEquals("0", prefs().getString("isVip", ""));
		assertFalse(CacheSetting.isVip);
	}

	@Test
	public void failedSignInSaysSoAndStays() throws Exception {
		// No WeChat account is available, so sign-in fails.
		UMSocialService.weixinUser = null;
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		// Null means the login screen started nothing.
		assertNull(tap(login, R.id.login_submit));
		assertEquals("微信登录失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyPhoneShowsTheToastAndSendsNothing() throws Exception {
		Activity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("openid", "wx-openid-empty")).setup().get();
		((TextView) register.findViewById(R.id.register_edit_phone)).setText("  ");
		assertNull(tap(register, R.id.register_submit));
		assertEquals("请输入电话号码或地址!", ShadowToast.getTextOfLatestToast());
		// No dialog appearing shows that the submit went no further than the toast.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
