/*
 * Walks the car picker under Robolectric against the server that AppStart starts before the tests.
 * It covers SearchActivity's hot and full maker lists and its index bar, then maker, model, type
 * and year through ChooseModelsActivity to GoodsListActivity. Each later screen is built from the
 * Intent that AppStart.waitForNextActivity returns. Every list count is awaited through
 * AppStart.waitUntil with a time limit, not read at once.
 */
package com.velberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velberel.android.activity.maintabs.ChooseModelsActivity;
import com.velberel.android.activity.maintabs.GoodsListActivity;
import com.velberel.android.activity.maintabs.SearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The car picker over the seed makers: hot 奥迪, 宝马, 奔驰, 大众; all of them under A, B, D, F and X.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/**
	 * True once the list has an adapter holding exactly count rows within 8 s; the null check
	 * keeps the condition from throwing while no adapter is set yet.
	 */
	private static boolean loaded(final ListView list, final int count) throws Exception {
		return AppStart.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 8000);
	}

	/** Taps row n of the list as the user does, and returns the row's view. */
	private static View tap(ListView list, int n) {
		// A fresh row view, with no recycled one passed in, is what the click gets, so the test
		// can look for the row's nested row_list in the returned view.
		View row = list.getAdapter().getView(n, null, list);
		list.performItemClick(row, n, n);
		return row;
	}

	@Test
	public void bothMakerListsShow() throws Exception {
		Activity search = Robolectric.setupActivity(SearchActivity.class);
		ListView hot = (ListView) search.findViewById(R.id.hot_list);
		assertTrue(loaded(hot, 4));
		assertEquals(View.VISIBLE, hot.getVisibility());
		// The full list loads while it is hidden; only the order_receipt toggle swaps which of the
		// two lists is visible.
		ListView all = (ListView) search.findViewById(R.id.search_list);
		assertTrue(loaded(all, 13));
		assertEquals(View.GONE, all.getVisibility());
		search.findViewById(R.id.order_receipt).performClick();
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals(View.GONE, hot.getVisibility());
	}

	@Test
	public void theIndexBarJumpsToALetter() throws Exception {
		Activity search = Robolectric.setupActivity(SearchActivity.class);
		final ListView all = (ListView) search.findViewById(R.id.search_list);
		assertTrue(loaded(all, 13));
		search.findViewById(R.id.order_receipt).performClick();
		AppStart.waitUntil(() -> all.getHeight() > 0, 2000);
		long t = SystemClock.uptimeMillis();
		// The touch lands 10 px in from the right edge at 30% of the height, on the index bar,
		// with down and up 50 ms apart at the same point.
		float x = all.getWidth() - 10;
		float y = all.getHeight() * 0.3f;
		all.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		all.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Outside touch mode the list moves on from the letter's header to its first maker.
		assertTrue(AppStart.waitUntil(() -> all.getFirstVisiblePosition() >= 2, 2000));
		assertEquals("B", all.getAdapter().getItem(all.getFirstVisiblePosition()));
	}

	@Test
	public void makerModelTypeAndYearLeadToThatCarsGoods() throws Exception {
		Activity search = Robolectric.setupActivity(SearchActivity.class);
		ListView hot = (ListView) search.findViewById(R.id.hot_list);
		assertTrue(loaded(hot, 4));
		final ListView audi = (ListView) tap(hot, 0).findViewById(R.id.row_list);
		assertTrue(loaded(audi, 2));
		// A second maker is opened before the first one's model is clicked, so that click must
		// still go through 奥迪's own model list.
		final ListView bmw = (ListView) tap(hot, 1).findViewById(R.id.row_list);
		assertTrue(AppStart.waitUntil(() -> bmw.getAdapter() != null, 8000));
		audi.performItemClick(null, 0, 0);
		Intent next = AppStart.waitForNextActivity(3000);
		assertEquals(ChooseModelsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("奥迪 A4L", next.getStringExtra("carinfo"));

		// Robolectric only records a started activity, so the next screen is built here from the
		// captured Intent.
		Activity choose = Robolectric.buildActivity(ChooseModelsActivity.class, next).setup().get();
		ListView types = (ListView) choose.findViewById(R.id.choosemodels_list);
		assertTrue(loaded(types, 2));
		ListView years = (ListView) tap(types, 0).findViewById(R.id.row_list);
		assertTrue(loaded(years, 2));
		// The second type's one-year list is opened first, so the click below must still reach the
		// first type's years; index 1 is that type's second year.
		assertTrue(loaded((ListView) tap(types, 1).findViewById(R.id.row_list), 1));
		years.performItemClick(null, 1, 1);
		next = AppStart.waitForNextActivity(3000);
		assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("cartype", next.getStringExtra("type"));

		Activity goods = Robolectric.buildActivity(GoodsListActivity.class, next).setup().get();
		final ListView list = (ListView) goods.findViewById(R.id.goodslist_list);
		// The adapter also counts header and footer views, so they are taken off to leave the 3
		// goods rows.
		assertTrue(AppStart.waitUntil(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3, 8000));
		assertEquals("奥迪 A4L2.0T 舒适型 2022款", ((android.widget.TextView) goods.findViewById(R.id.goodslist_name)).getText().toString());
	}

	@Test
	public void aReloadAfterAFailedYearListShowsEachTypeOnce() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseModelsActivity.class)
				.putExtra("carModelId", "1").putExtra("carinfo", "奥迪 A4L");
		Activity choose = Robolectric.buildActivity(ChooseModelsActivity.class, intent).setup().get();
		ListView types = (ListView) choose.findViewById(R.id.choosemodels_list);
		assertTrue(loaded(types, 2));
		// With the network off, the first type's year list fails and the no-wifi panel shows; the
		// finally turns the network back on even when that wait fails, so later tests are not left
		// offline.
		AppStart.network(false);
		try {
			tap(types, 0);
			assertTrue(AppStart.waitUntil(() -> choose.findViewById(R.id.relative_nowifi).getVisibility() == View.VISIBLE, 8000));
		} finally {
			AppStart.network(true);
		}
		// Retrying from the panel reloads the types, and the count must stay 2, not the old rows
		// plus the reloaded ones.
		choose.findViewById(R.id.nowifi_text2).performClick();
		assertTrue(AppStart.waitUntil(() -> types.getVisibility() == View.VISIBLE, 8000));
		assertEquals(2, types.getAdapter().getCount());
	}
}
