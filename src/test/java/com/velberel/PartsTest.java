/*
 * Tests views and adapters that no screen opens: GameView's drawing and its thread, the loading
 * animation, TabView's switching and removal, and SecKillAdapter's grab button, each built
 * directly from its constructor. The server is started once for the class. gameThreads() counts
 * live threads whose stacks pass through GameView.run, which lets a test see the drawing thread
 * start and stop.
 */
package com.velberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberel.android.activity.maintabs.LoadingActivity;
import com.velberel.android.adapter.SecKillAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.view.GameView;
import com.velberel.android.view.TabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parts no screen starts, created as their code expects. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	@Test
	public void theGameViewPlaysTheFramesOfTheLoadingGif() {
		GameView game = new GameView(RuntimeEnvironment.getApplication());
		// A 32 by 32 bitmap is drawn into twice and its centre pixel sampled after each draw.
		Bitmap screen = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		game.draw(new Canvas(screen));
		// The pixel after the first draw is kept in second and the pixel after the next draw in
		// first; two different colours show that successive draws give different frames.
		int second = screen.getPixel(16, 16);
		game.draw(new Canvas(screen));
		int first = screen.getPixel(16, 16);
		assertEquals(0xFFE04030, first);
		assertEquals(0xFF3070E0, second);
	}

	@Test
	public void theGameViewStopsItsThreadWhenItLeavesTheScreen() throws Exception {
		// Counted before the view is attached, so GameView threads already running elsewhere are
		// not taken for this one.
		int before = gameThreads();
		Activity screen = Robolectric.setupActivity(LoadingActivity.class);
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		GameView game = new GameView(screen);
		content.addView(game);
		// Attaching the view must add exactly one drawing thread, and removing it must end that
		// thread within 2000 ms.
		assertTrue(AppStart.waitUntil(() -> gameThreads() == before + 1, 2000));
		content.removeView(game);
		assertTrue(AppStart.waitUntil(() -> gameThreads() == before, 2000));
	}

	/** The threads that run a GameView's redraws now. */
	private static int gameThreads() {
		int count = 0;
		// Thread.getAllStackTraces takes a snapshot of every live thread; each frame in
		// GameView.run counts once, so a stack holding run twice would count twice.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				count += GameView.class.getName().equals(frame.getClassName()) && "run".equals(frame.getMethodName()) ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void theLoadingScreenPlaysItsAnimation() {
		Activity loading = Robolectric.setupActivity(LoadingActivity.class);
		// The pic view's background is a frame animation that must have two frames and already be
		// running after setup.
		AnimationDrawable animation = (AnimationDrawable) loading.findViewById(R.id.pic).getBackground();
		assertEquals(2, animation.getNumberOfFrames());
		assertTrue(animation.isRunning());
	}

	@Test
	public void theTabViewShowsTheChosenTab() {
		Context context = RuntimeEnvironment.getApplication();
		// Built with a main-looper handler, horizontal orientation and 160 as the last argument;
		// showTab returns true for a known tag and false for an unknown one.
		TabView tabs = new TabView(context, new Handler(Looper.getMainLooper()), LinearLayout.HORIZONTAL, 160);
		tabs.addTab("hot", "热门", new TextView(context));
		tabs.addTab("all", "全部", new TextView(context));
		assertTrue(tabs.showTab("all"));
		assertEquals("全部", tabs.getCurrentTitle());
		assertTrue(!tabs.showTab("none"));
	}

	@Test
	public void removingATabLeavesTheOthersWorking() {
		Context context = RuntimeEnvironment.getApplication();
		TabView tabs = new TabView(context, new Handler(Looper.getMainLooper()), LinearLayout.HORIZONTAL, 160);
		tabs.addTab("a", "A", new TextView(context));
		tabs.addTab("b", "B", new TextView(context));
		tabs.addTab("c", "C", new TextView(context));
		// Removing the middle tab must leave a and c reachable; removing c while it is current
		// must make a the current tag.
		assertTrue(tabs.removeTabView("b"));
		assertTrue(tabs.showTab("a"));
		assertTrue(tabs.showTab("c"));
		assertTrue(tabs.removeTabView("c"));
		assertEquals("a", tabs.getCurrentTag());
		assertTrue(tabs.showTab("a"));
	}

	@Test
	public void aFlashSaleGrabMakesAnOrderUntilTheStockIsGone() throws Exception {
		// The user id is stored and the VIP flag set before any grab.
		RuntimeEnvironment.getApplication().getSharedPreferences("YPT", Context.MODE_PRIVATE).edit().putString("userId", "1").commit();
		CacheSetting.isVip = true;
		final List<Message> answers = new ArrayList<Message>();
		// Each message is copied with Message.obtain because the Looper recycles the original once
		// handleMessage returns.
		Handler owner = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(Message.obtain(msg));
			}
		};
		// One sale row with stockRest "8", so eight grabs should succeed and the ninth should find
		// the stock gone.
		Map<String, String> sale = new HashMap<String, String>();
		sale.put("seckillId", "1");
		sale.put("seckillProId", "1");
		sale.put("productId", "1");
		sale.put("productName", "美孚1号 5W-30");
		sale.put("productPic", "product/p1.png");
		sale.put("seckIcon", "seckill/s1.png");
		sale.put("seckillPrice", "279");
		sale.put("flag", "1");
		sale.put("time", "3600000");
		sale.put("stockRest", "8");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(sale);
		SecKillAdapter adapter = new SecKillAdapter(RuntimeEnvironment.getApplication(), rows, owner);
		LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
		for (int grab = 1; grab <= 9; grab++) {
			// A new row view is built for each grab and the test waits for that grab's answer
			// before the next, so the answers stay in click order.
			adapter.getView(0, null, parent).findViewById(R.id.btnseckill).performClick();
			final int expected = grab;
			assertTrue(AppStart.waitUntil(() -> answers.size() == expected, 8000));
		}
		// The first eight answers carry what 9 and an order number starting with "VB"; the ninth
		// carries what 2 and the sold-out text.
		for (int grab = 0; grab < 8; grab++) {
			assertEquals(9, answers.get(grab).what);
			assertTrue(((String) answers.get(grab).obj).startsWith("VB"));
		}
		assertEquals(2, answers.get(8).what);
		assertEquals("已抢光了", answers.get(8).obj);
	}
}
