/*
 * Keeps its tabs in one horizontal LinearLayout child, created on first use if none exists.
 * initDatas rebuilds the tabs from the adapter, and each tab reports its position to the listener.
 * notifyCurrentItemChanged recolours the tabs by index, and setCenterDisplay scrolls one tab to
 * the middle. Neither method calls the listener, so the caller drives the selection.
 */
package com.velberel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.adapter.HorizontalScrollViewAdapter;

/**
 * 商品列表顶部可横向滑动的标签栏：initDatas 按适配器逐个生成标签，点中的标签文字变橙色并滚到中间。
 * 标签放在唯一的子 LinearLayout（布局 goodslist 里的 id_gallery）中，没有子控件时自己创建。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	private static final int COLOR_SELECTED = 0xFFE8541E;
	private static final int COLOR_NORMAL = 0xFF333333;

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	private OnItemClickListener listener;
	/**
	 * Index of the highlighted tab; it survives initDatas while it is still in range.
	 */
	private int current;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** 重新生成全部标签，并保留当前选中项的高亮（超出范围时选中第一个）。 */
	public void initDatas(HorizontalScrollViewAdapter adapter) {
		LinearLayout container = getContainer();
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tab = adapter.getView(i, container);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set after initDatas.
					if (listener != null) {
						listener.onClick(v, position);
					}
				}
			});
			container.addView(tab);
		}
		// For example, current 5 with three tabs falls back to 0.
		notifyCurrentItemChanged(current < adapter.getCount() ? current : 0);
	}

	/** 高亮 position 处的标签，其余恢复默认颜色。 */
	public void notifyCurrentItemChanged(int position) {
		current = position;
		LinearLayout container = getContainer();
		for (int i = 0; i < container.getChildCount(); i++) {
			View text = container.getChildAt(i).findViewById(R.id.id_index_gallery_item_text);
			// A tab without a TextView of that id is left untouched.
			if (text instanceof TextView) {
				((TextView) text).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
			}
		}
	}

	/** 平滑滚动，使 position 处的标签居中（两端由 HorizontalScrollView 自己限位）。 */
	public void setCenterDisplay(int position) {
		View tab = getContainer().getChildAt(position);
		if (tab != null) {
			// For example, a tab at left 300 with width 100, in a view 400 wide, scrolls to 150.
			smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
		}
	}

	private LinearLayout getContainer() {
		if (getChildCount() == 0) {
			LinearLayout container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.HORIZONTAL);
			addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		return (LinearLayout) getChildAt(0);
	}
}
