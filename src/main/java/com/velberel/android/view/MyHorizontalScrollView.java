package com.velberel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.velberel.android.adapter.HorizontalScrollViewAdapter;

/**
 * Shell: its later issue completes it.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
	}

	public void notifyCurrentItemChanged(int position) {
	}

	public void setCenterDisplay(int position) {
	}

	public void initDatas(HorizontalScrollViewAdapter adapter) {
	}
}
