package com.velberel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shell: its later issue completes it.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ListAdapter adapter;

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
