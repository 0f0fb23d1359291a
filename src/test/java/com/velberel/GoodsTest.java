/*
 * Tests the goods list, product detail, add-to-cart, reservation and description-image screens
 * against the AppStart server, logged in as seed user 1. Each test builds its activity from an
 * Intent carrying the extras these screens read, then waits for the server's answer to show up in
 * views, toasts or the next started activity. The VIP flag is the static CacheSetting.isVip and is
 * set back to true before every test, so a test that clears it affects only itself. The rows
 * helper is also used by HomeTest.
 */
package com.velberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velberel.android.activity.maintabs.GoodsInfoActivity;
import com.velberel.android.activity.maintabs.GoodsListActivity;
import com.velberel.android.activity.maintabs.ShowWebImageActivity;
import com.velberel.android.activity.maintabs.TrolleyActivity;
import com.velberel.android.data.CacheSetting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Goods lists by type, the product detail, add to cart, reserve and the big image, for the seed user. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the class; each test only rewrites the login preferences.
		AppStart.startServer();
	}

	@Before
	public void loggedInAsVip() {
		RuntimeEnvironment.getApplication().getSharedPreferences("YPT", Context.MODE_PRIVATE).edit()
				.putBoolean("islogin", true).putString("userId", "1").commit();
		// A static flag, so its value carries from one test to the next unless reset here.
		CacheSetting.isVip = true;
	}

	private static Activity goodsList(String type, String id, String promotionId) {
		// The name extra is "type id", which is why the cartype list's title reads "cartype 8";
		// promotionId may be null for list types that do not use it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
				.putExtra("type", type).putExtra("id", id).putExtra("name", type + " " + id).putExtra("promotionId", promotionId);
		return Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
	}

	/** The product rows the list shows, without its header and footer. */
	static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Returns -1 while the list has no adapter, so an unloaded list never counts as zero
		// products.
		return adapter == null ? -1 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static int shownRows(Activity goods, int expected) throws Exception {
		final ListView list = (ListView) goods.findViewById(R.id.goodslist_list);
		// The wait's own result is ignored and the actual count is returned, so a timeout still
		// fails in the caller's assertEquals with the number that was shown.
		AppStart.waitUntil(() -> rows(list) == expected, 8000);
		return rows(list);
	}

	private static Activity detail(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("id", id);
		return Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eachListTypeShowsTheServersMatchingProducts() throws Exception {
		Activity cartype = goodsList("cartype", "8", null);
		// Each list type gets a different count from the server: 3 for cartype 8, 4 for category
		// 4, 10 for the search (one full page) and 4 for promotion 2.
		assertEquals(3, shownRows(cartype, 3));
		assertEquals("cartype 8", text(cartype, R.id.goodslist_name));
		assertEquals(4, shownRows(goodsList("category", "4", null), 4));
		assertEquals(10, shownRows(goodsList("search", "博世", null), 10));
		assertEquals(4, shownRows(goodsList("promotion", "", "2"), 4));
	}

	@Test
	public void loadingMorePagesUntilNoProductIsLeft() throws Exception {
		Activity search = goodsList("search", "博世", null);
		assertEquals(10, shownRows(search, 10));
		final ListView list = (ListView) search.findViewById(R.id.goodslist_list);
		// Scrolling to the last row puts the list's footer into the view tree so it can be found
		// and clicked.
		list.setSelection(list.getCount() - 1);
		AppStart.waitUntil(() -> list.findViewById(R.id.xlistview_footer_content) != null, 2000);
		// The footer click happens while the server object's monitor is held, through a 2500 ms
		// wait that can't succeed, so the second page arrives only after the block; 10 + 2 = 12
		// rows.
		synchronized (AppStart.server()) {
			list.findViewById(R.id.xlistview_footer_content).performClick();
			AppStart.waitUntil(() -> false, 2500);
		}
		assertEquals(12, shownRows(search, 12));
		list.setSelection(list.getCount() - 1);
		AppStart.waitUntil(() -> false, 500);
		// A further load-more finds no products left: the toast says so and the count stays at 12.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(AppStart.waitUntil(() -> "没有其他商品啦！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(12, rows(list));

		// With the network off, a refresh shows the network toast and the 12 rows already shown
		// are kept; the finally block restores the network for the next tests.
		AppStart.network(false);
		try {
			((GoodsListActivity) search).onRefresh();
			assertTrue(AppStart.waitUntil(() -> "网络异常，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()), 8000));
			AppStart.waitUntil(() -> false, 2500);
		} finally {
			AppStart.network(true);
		}
		assertEquals(12, rows(list));
	}

	@Test
	public void aTagTabFiltersTheList() throws Exception {
		Activity category = goodsList("category", "1", null);
		assertEquals(10, shownRows(category, 10));
		ViewGroup tabs = (ViewGroup) category.findViewById(R.id.id_gallery);
		// The category shows five tag tabs; tapping the second narrows the list from 10 products
		// to 3.
		assertEquals(5, tabs.getChildCount());
		tabs.getChildAt(1).performClick();
		assertEquals(3, shownRows(category, 3));
	}

	@Test
	public void aSearchWithNoMatchShowsTheNoDataView() throws Exception {
		final Activity search = goodsList("search", "没有这种配件", null);
		// A search the server matches with nothing shows the no-data view.
		assertTrue(AppStart.waitUntil(() -> search.findViewById(R.id.relative_nodata).getVisibility() == View.VISIBLE, 8000));
	}

	@Test
	public void theDetailShowsPricesByVipAndSwitchesPromotion() throws Exception {
		final Activity vip = detail("1");
		// As a VIP, product 1 shows 299 with the discount label.
		assertTrue(AppStart.waitUntil(() -> "￥299".equals(text(vip, R.id.goodsinfo_price)), 8000));
		assertEquals("折后价:", text(vip, R.id.goodsinfo_type));
		final ListView promotions = (ListView) vip.findViewById(R.id.goodsinfo_list);
		assertTrue(AppStart.waitUntil(() -> promotions.getAdapter() != null && promotions.getAdapter().getCount() == 2, 8000));
		// Picking the second of the two promotions switches the shown price to 358.
		promotions.performItemClick(null, 1, 1);
		assertTrue(AppStart.waitUntil(() -> "￥358".equals(text(vip, R.id.goodsinfo_price)), 8000));

		// Without VIP the same product shows 398 with the plain price label.
		CacheSetting.isVip = false;
		final Activity normal = detail("1");
		assertTrue(AppStart.waitUntil(() -> "￥398".equals(text(normal, R.id.goodsinfo_price)), 8000));
		assertEquals("价格：", text(normal, R.id.goodsinfo_type));
	}

	@Test
	public void addingToTheCartRaisesTheCartCount() throws Exception {
		final Activity before = detail("4");
		// The tip is made visible before it holds a count, so the wait on visibility comes before
		// parsing it.
		assertTrue(AppStart.waitUntil(() -> before.findViewById(R.id.goodsinfo_tip).getVisibility() == View.VISIBLE, 8000));
		int count = Integer.parseInt(text(before, R.id.goodsinfo_tip));
		assertTrue(AppStart.waitUntil(() -> "￥62".equals(text(before, R.id.goodsinfo_price)), 8000));
		assertEquals("加入购物车", text(before, R.id.goodsinfo_sure));
		before.findViewById(R.id.goodsinfo_sure).performClick();
		// Adding to the cart opens TrolleyActivity and shows the success toast.
		Intent next = AppStart.waitForNextActivity(8000);
		assertEquals(TrolleyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("已成功加入购物车！", ShadowToast.getTextOfLatestToast());

		final Activity after = detail("4");
		// A new detail of the same product must show the count raised by one.
		final String more = String.valueOf(count + 1);
		assertTrue(AppStart.waitUntil(() -> more.equals(text(after, R.id.goodsinfo_tip)), 8000));
	}

	@Test
	public void aSoldOutFlashSaleIsNotAddedToTheCart() throws Exception {
		final Activity soldOut = detail("7");
		// Product 7's button reads sold out; tapping it shows the sold-out toast and starts no
		// activity within 500 ms.
		assertTrue(AppStart.waitUntil(() -> "抢光了！".equals(text(soldOut, R.id.goodsinfo_sure)), 8000));
		soldOut.findViewById(R.id.goodsinfo_sure).performClick();
		assertTrue(AppStart.waitUntil(() -> "活动商品已抢光了！".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(null, AppStart.waitForNextActivity(500));
	}

	@Test
	public void aFlashSaleWithStockLeftGoesToTheCartWhenTheShelfIsEmpty() throws Exception {
		// Product 10 opened with promotionId 1 shows 799 and the add-to-cart button, which leads
		// to the cart screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("id", "10").putExtra("promotionId", "1");
		final Activity sale = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
		assertTrue(AppStart.waitUntil(() -> "￥799".equals(text(sale, R.id.goodsinfo_price)), 8000));
		assertEquals("加入购物车", text(sale, R.id.goodsinfo_sure));
		sale.findViewById(R.id.goodsinfo_sure).performClick();
		Intent next = AppStart.waitForNextActivity(8000);
		assertEquals(TrolleyActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void reservingAProductThatIsOutOfStock() throws Exception {
		// An empty userId makes the reservation fail; the detail stays open.
		RuntimeEnvironment.getApplication().getSharedPreferences("YPT", Context.MODE_PRIVATE).edit().putString("userId", "").commit();
		final Activity signedOut = detail("3");
		assertTrue(AppStart.waitUntil(() -> "库存不足，点击预约".equals(text(signedOut, R.id.goodsinfo_sure)), 8000));
		signedOut.findViewById(R.id.goodsinfo_sure).performClick();
		assertTrue(AppStart.waitUntil(() -> "预约失败".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(!signedOut.isFinishing());

		// Calls the setup method again to restore user 1, after which the same reservation
		// succeeds and the detail finishes.
		loggedInAsVip();
		final Activity soldOut = detail("3");
		assertTrue(AppStart.waitUntil(() -> "库存不足，点击预约".equals(text(soldOut, R.id.goodsinfo_sure)), 8000));
		soldOut.findViewById(R.id.goodsinfo_sure).performClick();
		assertTrue(AppStart.waitUntil(() -> "预约成功，到货后我们会在第一时间通知你！".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(soldOut.isFinishing());
	}

	@Test
	public void tappingAnImageOfTheDescriptionOpensItBig() throws Exception {
		Activity product = detail("1");
		final WebView web = (WebView) product.findViewById(R.id.webview);
		// The page's JavaScript interface named imagelistner is the sign that the description HTML
		// has been loaded.
		assertTrue(AppStart.waitUntil(() -> shadowOf(web).getJavascriptInterface("imagelistner") != null, 8000));
		// Takes the first img src from the HTML given to loadDataWithBaseURL; the test expects it
		// to be CacheSetting.img_url followed by desc/d1.png.
		Matcher src = Pattern.compile("<img src=\"([^\"]+)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertTrue(src.find());
		assertEquals(CacheSetting.img_url + "desc/d1.png", src.group(1));
		Object bridge = shadowOf(web).getJavascriptInterface("imagelistner");
		// The interface is held only as an Object, so openImage is called by reflection, as the
		// page's script would call it.
		bridge.getClass().getMethod("openImage", String.class).invoke(bridge, src.group(1));

		Intent next = AppStart.waitForNextActivity(3000);
		assertEquals(ShowWebImageActivity.class.getName(), next.getComponent().getClassName());
		final ImageView big = (ImageView) Robolectric.buildActivity(ShowWebImageActivity.class, next).setup().get()
				.findViewById(R.id.show_webimage_imageview);
		// The large image view gets a drawable once the image has loaded.
		assertTrue(AppStart.waitUntil(() -> big.getDrawable() != null, 8000));
	}
}
