/*
 * Robolectric tests for the logistics, order, history and feedback screens against the local test
 * server, with the seed user marked as logged in before each test. Each test builds an activity,
 * waits for its adapter or view to be filled, and then checks rendered rows by reading TextViews
 * through the shared text helper. The server is started once for the class. The login flags are
 * written into the "YPT" preferences before every test, so each screen opened afterwards already
 * finds user "1".
 */
package com.velberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velberel.android.activity.maintabs.FeedbackActivity;
import com.velberel.android.activity.maintabs.HistoryActivity;
import com.velberel.android.activity.maintabs.LogisticActivity;
import com.velberel.android.activity.maintabs.OrderActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Logistics of the seed user's orders VB20250003 to VB20250005, the delivery history and feedback. */
@RunWith(RobolectricTestRunner.class)
public class LogisticTest {

	/**
	 * Starts the server once for the whole class rather than before each test.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	@Before
	public void loggedIn() {
		// commit, unlike apply, writes synchronously, so the activity created right after already
		// sees islogin true and userId "1".
		RuntimeEnvironment.getApplication().getSharedPreferences("YPT", Context.MODE_PRIVATE).edit()
				.putBoolean("islogin", true).putString("userId", "1").commit();
	}

	private static String text(View view, int id) {
		// Finds the view by id under the given root and reads its text; a missing id or a view
		// that is not a TextView throws, which fails the test.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theTabShowsAPageForEachOrderInLogistics() throws Exception {
		Activity logistics = Robolectric.setupActivity(LogisticActivity.class);
		final ViewPager pages = (ViewPager) logistics.findViewById(R.id.viewpager);
		// getAdapter() returns null until one is set, so the test waits for a non-null adapter, up
		// to 8000 ms, before counting; three pages match orders VB20250003 to VB20250005.
		assertTrue(AppStart.waitUntil(() -> pages.getAdapter() != null, 8000));
		assertEquals(3, pages.getAdapter().getCount());
		// The R.id.ll container is expected to hold one indicator dot per page, so its child count
		// must equal the page count.
		ViewGroup dots = (ViewGroup) logistics.findViewById(R.id.ll);
		assertEquals(3, dots.getChildCount());
		pages.setCurrentItem(1);
		// The condition never holds and the result is not checked, so this call only lets 300 ms
		// pass for the page change to settle.
		AppStart.waitUntil(() -> false, 300);
		assertEquals(1, pages.getCurrentItem());
		String titles = "";
		// ViewPager keeps only the current page and its neighbours as children, so titles are
		// joined and searched rather than indexed; the trailing ";" makes the match exact, and
		// with page 1 shown the VB20250004 page must be among them.
		for (int i = 0; i < pages.getChildCount(); i++) {
			titles += text(pages.getChildAt(i), R.id.order_text1) + ";";
		}
		assertTrue(titles, titles.contains("订单号：VB20250004;"));
	}

	@Test
	public void aReloadSelectsOnlyTheDotOfTheShownPage() throws Exception {
		// Built with a controller, unlike the first test, so the same activity can later be paused
		// and resumed.
		ActivityController<LogisticActivity> tab = Robolectric.buildActivity(LogisticActivity.class).setup();
		final ViewPager pages = (ViewPager) tab.get().findViewById(R.id.viewpager);
		assertTrue(AppStart.waitUntil(() -> pages.getAdapter() != null, 8000));
		pages.setCurrentItem(2);
		// The old adapter is kept so the wait below can tell, by reference, that resuming
		// installed a new one.
		final Object before = pages.getAdapter();
		tab.pause().resume();
		assertTrue(AppStart.waitUntil(() -> pages.getAdapter() != before, 8000));
		pages.setCurrentItem(1);
		ViewGroup dots = (ViewGroup) tab.get().findViewById(R.id.ll);
		String selected = "";
		for (int i = 0; i < dots.getChildCount(); i++) {
			// A dot counts as selected when its background came from feature_point_cur; indexes
			// are joined into a string, so a dot still selected from before the reload, page 2,
			// would show up as "12" and fail.
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.feature_point_cur) {
				selected += i;
			}
		}
		assertEquals("1", selected);
	}

	@Test
	public void anOrdersRouteShowsNewestFirst() throws Exception {
		// Opened with type "receipt", the list of orders on the way; the first row's button should
		// lead to the tracking screen.
		Activity orders = Robolectric.buildActivity(OrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("type", "receipt")).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.order_list);
		assertTrue(AppStart.waitUntil(() -> list.getAdapter() != null, 8000));
		list.getAdapter().getView(0, null, list).findViewById(R.id.order_button1).performClick();
		// The Intent the click started is used to build LogisticActivity itself, so the extras set
		// by the list reach the tracking screen.
		Intent next = AppStart.waitForNextActivity(3000);
		assertEquals(LogisticActivity.class.getName(), next.getComponent().getClassName());

		final Activity tracking = Robolectric.buildActivity(LogisticActivity.class, next).setup().get();
		final View order = tracking.findViewById(R.id.in1);
		// With an intent from the order list the screen shows one order in in1, so the test waits
		// for that view to turn visible before reading it.
		assertTrue(AppStart.waitUntil(() -> order.getVisibility() == View.VISIBLE, 8000));
		// Row 0 of the receipt list is the newest order on the way, VB20250005, which is why this
		// order is shown.
		assertEquals("订单号：VB20250005", text(order, R.id.order_text1));
		ListView route = (ListView) order.findViewById(R.id.logistic_listroute);
		assertEquals(3, route.getAdapter().getCount());
		// Route steps run newest first: the top row ends with the in-transit step and the third,
		// last row with the order-confirmed step.
		assertTrue(text(route.getAdapter().getView(0, null, route), R.id.logistic_text1).endsWith("运输途中"));
		assertTrue(text(route.getAdapter().getView(2, null, route), R.id.logistic_text1).endsWith("订单已确认"));
		ListView goods = (ListView) order.findViewById(R.id.logistic_listgoods);
		assertEquals(2, goods.getAdapter().getCount());
	}

	@Test
	public void theHistoryListsPastDeliveries() throws Exception {
		// The seed user has three past deliveries; the first row's driver name, rating text and
		// status are checked.
		Activity history = Robolectric.setupActivity(HistoryActivity.class);
		final ListView list = (ListView) history.findViewById(R.id.history_list);
		assertTrue(AppStart.waitUntil(() -> list.getAdapter() != null, 8000));
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("王师傅", text(first, R.id.history_text1));
		assertEquals("4.5分", text(first, R.id.history_text7));
		assertEquals("在途", text(first, R.id.history_text12));
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		Activity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		// Submitting before any text is typed must be refused with a toast.
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请输入您要说的内容！", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.feedback_edit)).setText("希望增加更多刹车片品牌");
		// The counter shows typed length over 240: the sample text has 11 characters, giving
		// "11/240"; the decor view is passed because the helper takes a View.
		assertEquals("11/240", text(feedback.getWindow().getDecorView(), R.id.feedback_wordnum));
		feedback.findViewById(R.id.feedback_submit).performClick();
		// The success toast follows the server's reply, so it is polled for; once it appears the
		// activity must be finishing.
		assertTrue(AppStart.waitUntil(() -> "提交成功，我们会尽快处理！".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(feedback.isFinishing());
	}
}
