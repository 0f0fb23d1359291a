/*
 * Tests for the lucky-draw wheel with the seed user logged in and the server started before every
 * test. Before each test the server's random source is replaced with Random(0), so the draws come
 * out the same on every run, and the wheel screen is opened and awaited until it shows two
 * chances. spin() clicks start and returns the text of the prize dialog that follows, which the
 * tests use to follow how chances and coupons change.
 */
package com.velberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velberel.android.activity.maintabs.LuckyActivity;
import com.velberel.android.activity.maintabs.MeActivity;
import com.velberel.android.activity.maintabs.MyLuckyTicketsActivity;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seed user has two unused draws and three coupons; the server's dice are seeded to draw 20 yuan, then nothing. */
@RunWith(RobolectricTestRunner.class)
public class LuckyTest {
	private Activity lucky;

	@Before
	public void openTheWheel() throws Exception {
		AppStart.startServer();
		// A fresh Random(0) per test keeps the win-then-nothing order repeatable; it is set before
		// the activity opens so no draw uses an earlier generator.
		AppStart.server().random = new Random(0);
		RuntimeEnvironment.getApplication().getSharedPreferences("YPT", Context.MODE_PRIVATE).edit()
				.putBoolean("islogin", true).putString("userId", "1").commit();
		lucky = Robolectric.setupActivity(LuckyActivity.class);
		// Waits for the chance count loaded from the server, so no test spins before it is known.
		assertTrue(AppStart.waitUntil(() -> "您还有2次抽奖机会".equals(text(lucky, R.id.tvchancelucky)), 8000));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Spins and waits for the prize dialog; returns its text. */
	private String spin() throws Exception {
		// The dialog showing before the click is kept so the wait can recognise the prize dialog
		// as a different object.
		final Dialog before = ShadowDialog.getLatestDialog();
		lucky.findViewById(R.id.id_start_btn).performClick();
		assertTrue(AppStart.waitUntil(() -> ShadowDialog.getLatestDialog() != before, 8000));
		Dialog prize = ShadowDialog.getLatestDialog();
		TextView dates = (TextView) prize.findViewById(R.id.beginenddate);
		// A won coupon shows its validity dates in beginenddate; when that view is not visible,
		// the no-win text from nolucky is returned instead.
		return dates.getVisibility() == View.VISIBLE ? dates.getText().toString()
				: ((TextView) prize.findViewById(R.id.nolucky)).getText().toString();
	}

	@Test
	public void aWonCouponShowsInMyCouponsAndOnMe() throws Exception {
		// With seed 0 the first draw wins, so the text starts with the validity-period label and
		// one chance is left.
		assertTrue(spin().startsWith("有效试用期:"));
		assertEquals("您还有1次抽奖机会", text(lucky, R.id.tvchancelucky));

		final ListView coupons = (ListView) Robolectric.setupActivity(MyLuckyTicketsActivity.class).findViewById(R.id.lvluckeytickets);
		// Three seed coupons plus the one just won make four; polled because the list loads from
		// the server.
		assertTrue(AppStart.waitUntil(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 4, 8000));

		final Activity me = Robolectric.setupActivity(MeActivity.class);
		// The Me tab must reflect the same draw: four coupons and one chance left.
		assertTrue(AppStart.waitUntil(() -> "4 张".equals(text(me, R.id.ticketsnumber)) && "1 次".equals(text(me, R.id.luckychancenumber)), 8000));
	}

	@Test
	public void leavingWhileTheWheelTurnsShowsNoResult() throws Exception {
		// Back is pressed right after start; after a 5000 ms pause the activity must be finishing
		// and the latest dialog must still be the same object as before.
		Dialog before = ShadowDialog.getLatestDialog();
		lucky.findViewById(R.id.id_start_btn).performClick();
		lucky.findViewById(R.id.relative_back).performClick();
		AppStart.waitUntil(() -> false, 5000);
		assertTrue(lucky.isFinishing());
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void withNoChanceLeftTheWheelRefuses() throws Exception {
		// The first spin's win is discarded; the second draws nothing, the count drops to zero,
		// and a third click gives only the no-chances toast.
		spin();
		assertEquals("很遗憾,您这次没有抽中优惠券", spin());
		assertEquals("您还有0次抽奖机会", text(lucky, R.id.tvchancelucky));
		lucky.findViewById(R.id.id_start_btn).performClick();
		assertTrue(AppStart.waitUntil(() -> "您已经没有抽奖机会了".equals(ShadowToast.getTextOfLatestToast()), 3000));
	}
}
