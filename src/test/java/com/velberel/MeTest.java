/*
 * Tests for the Me tab of the seed user, logged in as a VIP, against a server started once for the
 * class. Before each test the prefs receive the login flags, nickname and VIP flags,
 * CacheSetting.isVip is set to true because one test flips that static, and a fresh MeActivity is
 * opened. Texts are read through text(id), values that come from the server are polled for, and
 * the version test changes the shared server's version and restores it in a finally block.
 */
package com.velberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.velberel.android.activity.LoginActivity;
import com.velberel.android.activity.maintabs.GoodsInfoActivity;
import com.velberel.android.activity.maintabs.MeActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.UpdateService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab for the seed user, a VIP who signed in with WeChat. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	private Activity me;

	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	@Before
	public void openMe() {
		// commit writes synchronously, so the MeActivity created below already sees the login,
		// nickname and isHidden "0".
		prefs().edit().putBoolean("islogin", true).putString("userId", "1").putString("nickname", "车友")
				.putString("isVip", "1").putString("isHidden", "0").commit();
		CacheSetting.isVip = true;
		me = Robolectric.setupActivity(MeActivity.class);
	}

	private static SharedPreferences prefs() {
		// The same "YPT" file the app writes to; logout checks read it back through this helper.
		return RuntimeEnvironment.getApplication().getSharedPreferences("YPT", Context.MODE_PRIVATE);
	}

	private String text(int id) {
		return ((TextView) me.findViewById(id)).getText().toString();
	}

	@Test
	public void theScreenShowsTheServersUserDataAndCounts() throws Exception {
		// Name, chances and coupons come from the server, so they are polled together; the phone
		// and nickname are checked only after this wait.
		assertTrue(AppStart.waitUntil(() -> "店名：张记汽配".equals(text(R.id.me_tradename)) && "2 次".equals(text(R.id.luckychancenumber))
				&& "3 张".equals(text(R.id.ticketsnumber)), 8000));
		assertEquals("电话：13800138000", text(R.id.me_phone));
		assertEquals("车友", text(R.id.me_name));
		// The shop address is not shown on screen; it is checked in the prefs, where loading the
		// user data leaves it.
		assertEquals("广州市天河区汽配城A区12号", prefs().getString("shopAddress", ""));
	}

	@Test
	public void theVipToggleChangesThePrices() throws Exception {
		// Tapping the VIP row must clear the static flag and show addroute_img2; a goods detail
		// for product "2" opened afterwards must then show ￥298.
		me.findViewById(R.id.addroute_relative11).performClick();
		assertFalse(CacheSetting.isVip);
		assertEquals(View.VISIBLE, me.findViewById(R.id.addroute_img2).getVisibility());
		final Activity detail = Robolectric.buildActivity(GoodsInfoActivity.class,
				new Intent(me, GoodsInfoActivity.class).putExtra("id", "2")).setup().get();
		final TextView price = (TextView) detail.findViewById(R.id.goodsinfo_price);
		assertTrue(AppStart.waitUntil(() -> "￥298".equals(price.getText().toString()), 8000));
		// A second tap sets the flag back.
		me.findViewById(R.id.addroute_relative11).performClick();
		assertTrue(CacheSetting.isVip);
	}

	@Test
	public void sharingSendsTheAppToWechat() {
		me.findViewById(R.id.me_share_img).performClick();
		// Sharing is checked only by its side effects: some log under the WXAPI tag and WeixinFlag
		// set to "share".
		assertFalse(ShadowLog.getLogsForTag("WXAPI").isEmpty());
		assertEquals("share", CacheSetting.WeixinFlag);
	}

	@Test
	public void logoutClearsThePrefsAndOpensLogin() throws Exception {
		// Waits until the button shows the logged-in label and the user data has loaded, so the
		// click below opens the confirm dialog.
		assertTrue(AppStart.waitUntil(() -> "确认退出".equals(text(R.id.trolley_quit))
				&& "店名：张记汽配".equals(text(R.id.me_tradename)), 8000));
		me.findViewById(R.id.trolley_quit).performClick();
		// Confirms logout with the dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = AppStart.waitForNextActivity(3000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("jump", next.getStringExtra("type"));
		assertEquals("注销成功.", ShadowToast.getTextOfLatestToast());
		// The default true in getBoolean means a missing islogin key would fail as well; userId
		// must be removed entirely.
		assertFalse(prefs().getBoolean("islogin", true));
		assertFalse(prefs().contains("userId"));

		// A MeActivity opened after logout shows the re-login label on the same button, and
		// tapping it opens LoginActivity with no dialog to confirm.
		me = Robolectric.setupActivity(MeActivity.class);
		assertEquals("重新登录", text(R.id.trolley_quit));
		me.findViewById(R.id.trolley_quit).performClick();
		next = AppStart.waitForNextActivity(3000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aNewerVersionStartsTheDownload() throws Exception {
		// A newer server version, hasinstall cleared and mounted external storage are set up
		// before the version tap, which must then start UpdateService and show a progress dialog.
		AppStart.server().version = "1.0.1";
		CacheSetting.hasinstall = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			me.findViewById(R.id.trolley_version).performClick();
			final Intent[] started = new Intent[1];
			// The started service is captured through a one-element array because a lambda cannot
			// assign a local variable.
			assertTrue(AppStart.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null, 8000));
			assertEquals(UpdateService.class.getName(), started[0].getComponent().getClassName());
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
		} finally {
			// Restores the version even on failure, since the server is shared by every test in
			// the class.
			AppStart.server().version = "1.0.0";
		}
	}
}
