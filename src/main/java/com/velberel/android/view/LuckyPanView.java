package com.velberel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Shell: its later issue completes it.
 */
public class LuckyPanView extends SurfaceView {

	public LuckyPanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void luckyStart(int index) {
	}

	public void luckyEnd() {
	}
}
