package com.velberel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Shell: its later issue completes it.
 */
public class PullToRefreshView1 extends LinearLayout {

	public PullToRefreshView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView1 view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView1 view);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
	}

	public void onHeaderRefreshComplete() {
	}

	public void onFooterRefreshComplete() {
	}
}
