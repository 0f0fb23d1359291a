/*
 * Turns pages with a single Runnable that reposts itself on a main-thread Handler every interval
 * milliseconds. startAutoScroll and stopAutoScroll add and remove that one callback. The running
 * flag records which state is active, so setInterval can restart with the new delay. scrollOnce
 * reads the adapter on each tick, so the adapter may be set or replaced after scrolling starts.
 */
package com.velberel.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的 ViewPager：startAutoScroll 之后每隔 interval 毫秒翻到下一页，
 * setCycle(true) 时最后一页之后回到第一页。没有适配器或只有一页时什么也不做。
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * The main looper makes setCurrentItem run on the UI thread, whatever thread started the
	 * scrolling.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval = 3000;
	private int slideBorderMode = 0;
	private boolean cycle = true;
	private boolean borderAnimation = true;
	private boolean running = false;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			// Reposts even when scrollOnce did nothing, so ticking continues until stopAutoScroll.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 开始自动翻页（可在设置适配器之前调用） */
	public void startAutoScroll() {
		running = true;
		// Removing first keeps repeated starts from creating two chains of callbacks.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	/** 停止自动翻页 */
	public void stopAutoScroll() {
		running = false;
		handler.removeCallbacks(scrollTask);
	}

	/** 翻页间隔，毫秒 */
	public void setInterval(long interval) {
		this.interval = interval;
		if (running) {
			startAutoScroll();
		}
	}

	/** 到达边界时的处理方式；0 = 不做特殊处理（只保存） */
	public void setSlideBorderMode(int mode) {
		this.slideBorderMode = mode;
	}

	/** 最后一页之后是否回到第一页 */
	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	/** 从最后一页回到第一页时是否带动画 */
	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Without cycle, the pager stays on the last page while the timer keeps ticking.
		if (next < count) {
			setCurrentItem(next, true);
		} else if (cycle) {
			setCurrentItem(0, borderAnimation);
		}
	}
}
