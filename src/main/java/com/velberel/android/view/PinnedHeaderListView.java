package com.velberel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Shell: its later issue completes it.
 */
public class PinnedHeaderListView extends ListView {

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
	}

	public void setIndexBarView(IndexBarView view) {
	}

	public void setPreviewView(View view) {
	}

	public void setIndexBarVisibility(boolean visible) {
	}

	public void configureHeaderView(int position) {
	}
}
