/*
 * Tests the main tab screen, the home tab's lists, ads, badges and update prompt, and the brand
 * page, against the AppStart server, logged in as user 1 with the launch flag set. home() creates
 * MainActivity and returns the activity of the current tab through the custom TabHostShadow; it
 * also stores the tab activity in main, so tests read the tab bar only after calling it. Tests
 * that change shared state (server version, server URL, network) restore it in finally blocks so
 * later tests see the defaults. The drag helper sends synthetic touch sequences to trigger
 * pull-to-refresh and load-more.
 */
package com.velberel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velberel.android.activity.maintabs.GoodsInfoActivity;
import com.velberel.android.activity.maintabs.GoodsListActivity;
import com.velberel.android.activity.maintabs.MainActivity;
import com.velberel.android.activity.maintabs.TypeTabsHomePager;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.UpdateService;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The tabs, the home tab with its badges and update, and the brand page, logged in as the seed user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Set by home(); tests use it for the tab buttons and badges that live outside the home tab.
	 */
	private TabActivity main;

	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	@Before
	public void loggedIn() {
		// The launch flag is written along with the login, and both are in place before
		// MainActivity is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("YPT", Context.MODE_PRIVATE).edit()
				.putBoolean("islaunch", true).putBoolean("islogin", true).putString("userId", "1").commit();
	}

	private Activity home() {
		main = Robolectric.setupActivity(MainActivity.class);
		return ((TabHostShadow) Shadow.extract(main.getTabHost())).getCurrentActivity();
	}

	static int count(AdapterView<?> list) {
		// Returns -1 with no adapter; unlike GoodsTest.rows, headers and footers are counted.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	static ListView innerList(ViewGroup group) {
		// Checks only direct children and returns the first ListView, or null if none is a
		// ListView.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ListView) {
				return (ListView) group.getChildAt(i);
			}
		}
		return null;
	}

	/** A finger drag from (x, fromY) to (x, toY) on the view. */
	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// The gesture is a down, ten moves 20 ms apart, and an up at 300 ms, all at x = 10;
		// dragging from 20 to 600 moves y by 58 per step (78, 136, … 600).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void homeShowsTheServersAdsBrandsAndProductsAndTheBadgesItsCounts() throws Exception {
		final Activity home = home();
		final AdapterView<?> products = (AdapterView<?>) home.findViewById(R.id.homepage_list);
		final AdapterView<?> brands = (AdapterView<?>) home.findViewById(R.id.hlv);
		final ViewPager ads = (ViewPager) home.findViewById(R.id.view_pager);
		final TextView cart = (TextView) main.findViewById(R.id.main_tab_new_message);
		final TextView logistics = (TextView) main.findViewById(R.id.main_tab_new_message1);
		// The message lists the four values seen, so a timeout shows which one did not arrive.
		assertTrue(count(products) + " " + count(brands) + " " + cart.getText() + " " + logistics.getText(),
				AppStart.waitUntil(() -> count(products) == 21 && count(brands) == 6 && ads.getAdapter() != null
				&& "2".equals(cart.getText().toString()) && "3".equals(logistics.getText().toString()), 8000));
		assertEquals(3, ads.getAdapter().getCount());
		assertEquals(View.VISIBLE, cart.getVisibility());
	}

	/** Taps ad n of the home pager and opens the goods list it starts; null when it starts none. */
	private Activity adGoods(int n) throws Exception {
		final ViewPager ads = (ViewPager) home().findViewById(R.id.view_pager);
		assertTrue(AppStart.waitUntil(() -> ads.getAdapter() != null, 8000));
		((View) ads.getAdapter().instantiateItem(ads, n)).performClick();
		Intent next = AppStart.waitForNextActivity(1000);
		// A goods list activity is built from whatever Intent was started; null means the tap
		// started none within 1000 ms.
		return next == null ? null : Robolectric.buildActivity(GoodsListActivity.class, next).setup().get();
	}

	@Test
	public void aPromotionAdListsThePromotionsGoodsAtItsPrice() throws Exception {
		CacheSetting.isVip = true;
		// Ad 1 starts nothing.
		assertEquals(null, adGoods(1));
		Activity goods = adGoods(0);
		assertEquals("限时秒杀 每日10点", ((TextView) goods.findViewById(R.id.goodslist_name)).getText().toString());
		final ListView list = (ListView) goods.findViewById(R.id.goodslist_list);
		// The promotion ad lists one product, shown at the VIP price 299; its row is built at the
		// header offset.
		assertTrue(AppStart.waitUntil(() -> GoodsTest.rows(list) == 1, 8000));
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("￥299", ((TextView) row.findViewById(R.id.homepagetext2)).getText().toString());
	}

	@Test
	public void aCategoryAdListsTheCategorysGoodsWithItsBrandTabs() throws Exception {
		Activity goods = adGoods(2);
		final ListView list = (ListView) goods.findViewById(R.id.goodslist_list);
		assertTrue(AppStart.waitUntil(() -> GoodsTest.rows(list) == 4, 8000));
		final ViewGroup tabs = (ViewGroup) goods.findViewById(R.id.id_gallery);
		// The category ad's list gets three brand tabs; the second one narrows the four products
		// to three.
		assertTrue(AppStart.waitUntil(() -> tabs.getChildCount() == 3, 8000));
		tabs.getChildAt(1).performClick();
		assertTrue(AppStart.waitUntil(() -> GoodsTest.rows(list) == 3, 8000));
		list.performItemClick(null, 1, 1);
		Intent next = AppStart.waitForNextActivity(3000);
		assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aProductOnOfferOpensItsDetailAsOnOffer() throws Exception {
		final AdapterView<?> products = (AdapterView<?>) home().findViewById(R.id.homepage_list);
		assertTrue(AppStart.waitUntil(() -> count(products) == 21, 8000));
		// The item at position 6 opens product 7 with type promotion.
		products.performItemClick(null, 6, 6);
		Intent next = AppStart.waitForNextActivity(3000);
		assertEquals("7", next.getStringExtra("id"));
		assertEquals("promotion", next.getStringExtra("type"));
	}

	@Test
	public void pullingTheHomeDownReloadsTheProducts() throws Exception {
		Activity home = home();
		final AdapterView<?> products = (AdapterView<?>) home.findViewById(R.id.homepage_list);
		assertTrue(AppStart.waitUntil(() -> count(products) == 21, 8000));
		// Clearing the adapter makes count() return -1, so the wait below can pass only after the
		// pull builds a new adapter.
		products.setAdapter(null);
		// Dragging down from y = 20 to 600 on the pull view triggers the reload.
		drag(home.findViewById(R.id.main_pull_refresh_view), 20, 600);
		assertTrue(AppStart.waitUntil(() -> count(products) == 21, 8000));
	}

	@Test
	public void theTabsSwitch() throws Exception {
		home();
		// Buttons and tag names are paired by index; the last one returns to the home tab.
		int[] buttons = { R.id.main_tab_search, R.id.main_tab_trolley, R.id.main_tab_me, R.id.main_tab_homepage };
		String[] tags = { "物流", "购物车", "我的", "首页" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Each switch is given 300 ms before the current tab tag is read.
			AppStart.waitUntil(() -> false, 300);
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void aNewerServerVersionOffersTheUpdateAndDownloadsThePackage() throws Exception {
		// A server version of 1.0.1 makes home offer the update; the finally block sets it back to
		// 1.0.0.
		AppStart.server().version = "1.0.1";
		CacheSetting.hasinstall = false;
		// External storage is reported as mounted for the downloaded package to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			home();
			assertTrue(AppStart.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("软件升级", shadowOf(alert).getTitle().toString());
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			final Intent[] started = new Intent[1];
			// getNextStartedService removes the Intent it returns, so it is stored in the array on
			// the first hit instead of being read a second time.
			assertTrue(AppStart.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null, 3000));
			Intent service = started[0];
			final Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			assertEquals("车配商城", service.getStringExtra("app_name"));
			// The service is run directly from the Intent the app started, with flags 0 and start
			// id 1; the progress dialog closes once the download is done.
			Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
			assertTrue(AppStart.waitUntil(() -> !progress.isShowing(), 8000));
			File apk = new File(Environment.getExternalStorageDirectory(), "velberel/车配商城.apk");
			// The downloaded file must match the server's package byte for byte.
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/app/velberel.apk").toPath()), Files.readAllBytes(apk.toPath()));
		} finally {
			AppStart.server().version = "1.0.0";
		}
	}

	@Test
	public void anUnreachableServerShowsTheNetworkToast() throws Exception {
		// Binding to port 0 gets a free port; closing the socket leaves nothing listening there,
		// so requests to it fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String url = CacheSetting.server_url;
		CacheSetting.server_url = "http://localhost:" + closed.getLocalPort() + "/api";
		try {
			home();
			assertTrue(AppStart.waitUntil(() -> "网络异常，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()), 8000));
		} finally {
			// The real server URL is restored even when the assertion fails.
			CacheSetting.server_url = url;
		}
	}

	/** Taps the first brand on home; returns the Intent of the brand page it starts. */
	private Intent firstBrandPage() throws Exception {
		final AdapterView<?> brands = (AdapterView<?>) home().findViewById(R.id.hlv);
		assertTrue(AppStart.waitUntil(() -> count(brands) == 6, 8000));
		// Tapping the first of the six brands must open TypeTabsHomePager; its Intent is returned
		// for the caller to build the page.
		brands.performItemClick(null, 0, 0);
		Intent next = AppStart.waitForNextActivity(3000);
		assertEquals(TypeTabsHomePager.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void theBrandPagePagesAndSwitchesBrand() throws Exception {
		Activity page = Robolectric.buildActivity(TypeTabsHomePager.class, firstBrandPage()).setup().get();
		ViewGroup pulltolv = (ViewGroup) page.findViewById(R.id.pulltolv);
		final ListView list = innerList(pulltolv);
		assertTrue(AppStart.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10, 8000));
		final int firstPage = list.getAdapter().getCount();
		list.setSelection(firstPage - 1);
		// Waits until the list can't scroll further down before dragging, so the drag is taken as
		// a pull at the end.
		AppStart.waitUntil(() -> !list.canScrollVertically(1), 2000);
		// Dragging up from near the bottom loads two more items than the first page.
		drag(pulltolv, pulltolv.getHeight() - 20, 20);
		assertTrue(AppStart.waitUntil(() -> list.getAdapter().getCount() == firstPage + 2, 8000));

		page.findViewById(R.id.type_down).performClick();
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.dialog_lv);
		// Choosing the second brand in the popup changes the title to that brand and reloads the
		// list, so the count is no longer first page + 2.
		popup.performItemClick(null, 1, 1);
		final TextView title = (TextView) page.findViewById(R.id.tvtype_brand);
		assertTrue(AppStart.waitUntil(() -> "美孚".equals(title.getText().toString()), 8000));
		assertFalse(list.getAdapter().getCount() == firstPage + 2);
	}

	@Test
	public void aBrandPageWhoseFirstLoadFailedLoadsOnAPull() throws Exception {
		Intent next = firstBrandPage();
		// The page is created with the network off, so its first load fails; the finally block
		// turns the network back on.
		AppStart.network(false);
		final ViewGroup pulltolv;
		try {
			pulltolv = (ViewGroup) Robolectric.buildActivity(TypeTabsHomePager.class, next).setup().get().findViewById(R.id.pulltolv);
			AppStart.waitUntil(() -> false, 1000);
			drag(pulltolv, 20, pulltolv.getHeight() - 20);
			// The wait ends when the pull view's first child goes GONE after the pull down.
			assertTrue(AppStart.waitUntil(() -> pulltolv.getChildAt(0).getVisibility() == View.GONE, 8000));
		} finally {
			AppStart.network(true);
		}
		final ListView list = innerList(pulltolv);
		// With the network back, a pull up gives 2 items and a pull down then loads 10.
		drag(pulltolv, pulltolv.getHeight() - 20, 20);
		assertTrue(AppStart.waitUntil(() -> count(list) == 2, 8000));
		drag(pulltolv, 20, pulltolv.getHeight() - 20);
		assertTrue(AppStart.waitUntil(() -> count(list) == 10, 8000));
	}
}
