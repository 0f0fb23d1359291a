package com.velberel.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Shell: its later issue completes it.
 */
public class AutoScrollViewPager extends ViewPager {

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
	}

	public void stopAutoScroll() {
	}

	public void setInterval(long interval) {
	}

	public void setSlideBorderMode(int mode) {
	}

	public void setCycle(boolean cycle) {
	}

	public void setBorderAnimation(boolean borderAnimation) {
	}
}
