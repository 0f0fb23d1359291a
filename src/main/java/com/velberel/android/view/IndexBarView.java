package com.velberel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Shell: its later issue completes it.
 */
public class IndexBarView extends View {

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PinnedHeaderListView listView, ArrayList<String> listItems, ArrayList<Integer> listSectionPos) {
	}
}
