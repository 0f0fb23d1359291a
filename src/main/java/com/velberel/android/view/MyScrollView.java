/*
 * A plain ScrollView subclass that has only the constructor used when inflating from layout XML
 * and adds no behaviour of its own.
 */
package com.velberel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 首页的滚动区域：PullToRefreshView1 里的唯一子视图，装着广告、品牌条和商品列表。
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
