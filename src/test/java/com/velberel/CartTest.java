/*
 * Drives the cart screen under Robolectric against the server started by AppStart, with the seed
 * user written into the "YPT" preferences before TrolleyActivity is created. Each test acts by
 * clicking row views or buttons and then waits through AppStart.waitUntil for the screen to
 * reflect the server's answer, reading rows from the ListView adapter and the total from the pay
 * text. Row helpers skip the list's header rows, so row 0 is always the first product. The
 * slow-page test holds the server object's monitor around its refresh and load-more calls.
 */
package com.velberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velberel.android.activity.maintabs.OrderActivity;
import com.velberel.android.activity.maintabs.SubmitOrderActivity;
import com.velberel.android.activity.maintabs.TrolleyActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The seed user's cart: 美孚1号 (1 at the promotion price 299, checked) and 壳牌HX7 (2 at 268, not checked).
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	/**
	 * Recreated in openTheCart before every test, so no test sees another's clicks; list is the
	 * cart ListView found in it.
	 */
	private Activity cart;
	private ListView list;

	@Before
	public void openTheCart() throws Exception {
		// The server and the login preferences must be in place before setupActivity, because the
		// activity reads them while it is created.
		AppStart.startServer();
		RuntimeEnvironment.getApplication().getSharedPreferences("YPT", Context.MODE_PRIVATE).edit()
				.putBoolean("islogin", true).putString("userId", "1").putString("telphone", "13800138000")
				.putString("realName", "张伟").putString("shopAddress", "广州市天河区汽配城A区12号").commit();
		cart = Robolectric.setupActivity(TrolleyActivity.class);
		list = (ListView) cart.findViewById(R.id.trolley_list);
		// Every test starts from the two seed rows; this fails setup if they have not arrived
		// within 8000 ms.
		assertTrue(AppStart.waitUntil(() -> rowCount() == 2, 8000));
	}

	private int rowCount() {
		// Returns -1 while no adapter is set, so "no list yet" is never confused with an empty
		// cart; header and footer rows are subtracted from the adapter count.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The amount to pay the cart shows now. */
	private int toPay() {
		// Strips every non-digit, so "￥835" gives 835; a shown decimal such as "2.50" would read
		// as 250.
		return Integer.parseInt(((TextView) cart.findViewById(R.id.trolley_newprice)).getText().toString().replaceAll("\\D", ""));
	}

	/** A view of cart row n (0 is the first product). */
	private View row(int n, int id) {
		// Builds a fresh row view from the adapter rather than reading one on screen, so its state
		// comes from the adapter's data.
		return list.getAdapter().getView(n + list.getHeaderViewsCount(), null, list).findViewById(id);
	}

	private boolean paysNow(int amount) throws Exception {
		return AppStart.waitUntil(() -> toPay() == amount, 8000);
	}

	@Test
	public void theCartListsTheRowsAndCheckingChangesTheTotal() throws Exception {
		// Only the first row is checked at the start, so the total is its 299.
		assertTrue(paysNow(299));
		row(1, R.id.img).performClick();
		// Checking row 1 adds 2 × 268 = 536, giving 835.
		assertTrue(paysNow(299 + 2 * 268));
		row(0, R.id.img).performClick();
		// Unchecking row 0 then drops its 299, leaving 536.
		assertTrue(paysNow(2 * 268));
	}

	@Test
	public void aRowEnteringEditModeRefreshesTheListOnce() throws Exception {
		// A one-element array, because the observer's anonymous class can't assign to a local int.
		final int[] refreshes = new int[1];
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshes[0]++;
			}
		});
		row(0, R.id.trolley_edit).performClick();
		assertTrue(AppStart.waitUntil(() -> row(0, R.id.linear_num).getVisibility() == View.VISIBLE, 2000));
		// Exactly one notification: entering edit mode on one row must refresh the list once, not
		// once per row.
		assertEquals(1, refreshes[0]);
	}

	@Test
	public void changingAQuantity() throws Exception {
		row(0, R.id.trolley_edit).performClick();
		AppStart.waitUntil(() -> row(0, R.id.linear_num).getVisibility() == View.VISIBLE, 2000);
		// One tap on this view raises the first row's quantity from 1 to 2; the second tap on the
		// edit button leaves edit mode, after which the total is 2 × 299.
		row(0, R.id.goodsinfopic_text2).performClick();
		row(0, R.id.trolley_edit).performClick();
		assertTrue(paysNow(2 * 299));
	}

	@Test
	public void aSlowPageIsShownWhenItComes() throws Exception {
		// Nine more products (ids 3 to 11) join the two seed rows, making 11: one page of 10 plus
		// one row for load-more.
		for (int product = 3; product <= 11; product++) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("apiId", CacheSetting.gen_key);
			params.put("functioncode", "shopCart.insertOrderShoppingCart");
			// The token is built from the map while it holds only apiId and functioncode, before
			// userId and proId are added.
			params.put("token", SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret));
			params.put("userId", "1");
			params.put("proId", String.valueOf(product));
			assertTrue(HttpUtils.submitPostData(params, "utf-8", cart).contains("0000"));
		}
		TrolleyActivity trolley = (TrolleyActivity) cart;
		// Holding the server object's monitor while refresh is called, and for a 2500 ms wait
		// whose condition can't become true, makes the page arrive late; the rows are checked only
		// after the block ends.
		synchronized (AppStart.server()) {
			trolley.onRefresh();
			AppStart.waitUntil(() -> false, 2500);
		}
		assertTrue(AppStart.waitUntil(() -> rowCount() == 10, 8000));
		synchronized (AppStart.server()) {
			trolley.onLoadMore();
			AppStart.waitUntil(() -> false, 2500);
		}
		assertTrue(AppStart.waitUntil(() -> rowCount() == 11, 8000));
	}

	@Test
	public void deletingRowsUpdatesTheTotalAndClearsTheBadge() throws Exception {
		// Deletes the first row twice; left is how many rows should remain after each pass (1,
		// then 0).
		for (int left = 1; left >= 0; left--) {
			row(0, R.id.trolley_edit).performClick();
			AppStart.waitUntil(() -> row(0, R.id.trolley_delete).getVisibility() == View.VISIBLE, 2000);
			row(0, R.id.trolley_delete).performClick();
			assertTrue(AppStart.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Clearing the shadow's record makes the next pass wait for its own dialog instead of
			// finding this one.
			ShadowAlertDialog.reset();
			final int rows = left;
			assertTrue(AppStart.waitUntil(() -> rowCount() == rows, 8000));
			// The total stays 0 after the first deletion too, because the remaining row is the
			// unchecked one.
			assertTrue(paysNow(0));
		}
		String badge = null;
		// Keeps the num extra of the last matching broadcast, so the badge value is the one sent
		// after the final deletion.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.velberel.message".equals(sent.getAction())) {
				badge = sent.getStringExtra("num");
			}
		}
		assertEquals("0", badge);
	}

	@Test
	public void checkingOutWithNothingCheckedIsRefused() throws Exception {
		row(0, R.id.img).performClick();
		// Unchecking the only checked row leaves nothing to buy.
		assertTrue(paysNow(0));
		cart.findViewById(R.id.trolley_buy).performClick();
		assertEquals("您还没有选择商品哦！", ShadowToast.getTextOfLatestToast());
		// No activity is started within 500 ms.
		assertEquals(null, AppStart.waitForNextActivity(500));
	}

	@Test
	public void submittingWithACouponMakesAnUnpaidOrder() throws Exception {
		cart.findViewById(R.id.trolley_buy).performClick();
		Intent next = AppStart.waitForNextActivity(2000);
		// Only the checked row goes to checkout, so the total is 299.
		assertEquals("299", next.getStringExtra("totalPrice"));
		final Activity submit = Robolectric.buildActivity(SubmitOrderActivity.class, next).setup().get();
		// The coupon row opens the coupons once they have loaded.
		assertTrue(AppStart.waitUntil(() -> {
			// Clicking again on every check until the coupon dialog with its list appears, because
			// the row does nothing before the coupons have loaded.
			submit.findViewById(R.id.rlchoosetickets).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lvlucky) != null;
		}, 8000));
		ListView coupons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvlucky);
		// The coupon at position 2 takes 20 off: 299 becomes 279.
		coupons.performItemClick(null, 2, 2);
		assertEquals("实付：￥279", ((TextView) submit.findViewById(R.id.changeprice)).getText().toString());
		submit.findViewById(R.id.zfb).performClick();
		submit.findViewById(R.id.submitorder_sure).performClick();
		assertTrue(AppStart.waitUntil(() -> submit.isFinishing(), 8000));
		assertEquals("支付未完成，请在我的订单中继续付款！", ShadowToast.getTextOfLatestToast());
		// The ordered row leaves the cart, so one of the two rows remains.
		assertTrue(AppStart.waitUntil(() -> rowCount() == 1, 8000));

		final Activity orders = Robolectric.buildActivity(OrderActivity.class,
				new Intent(cart, OrderActivity.class).putExtra("MeActivity", 1)).setup().get();
		final ListView orderList = (ListView) orders.findViewById(R.id.order_list);
		assertTrue(AppStart.waitUntil(() -> orderList.getAdapter() != null, 8000));
		// Position 0 of the order list is read as the order just made.
		View newest = orderList.getAdapter().getView(0, null, orderList);
		assertEquals("未付款", ((TextView) newest.findViewById(R.id.order_text2)).getText().toString());
		assertEquals("￥279", ((TextView) newest.findViewById(R.id.order_text9)).getText().toString());
	}
}
