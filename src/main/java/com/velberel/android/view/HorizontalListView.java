/*
 * Lays every adapter item out left to right in one row, with no view recycling. A gesture detector
 * turns horizontal drags into scrollOffset, which onLayout clamps and uses to shift all children;
 * taps are hit-tested against the children. Any adapter change, through setAdapter or the data
 * observer, rebuilds every child. The next measure and layout then recompute contentWidth and the
 * child positions.
 */
package com.velberel.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的所有条目排成一行，手指拖动可以左右滚动，点击条目回调 OnItemClickListener。
 * 条目不复用（首页品牌栏条目很少）。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Pixels the row is shifted left; onLayout keeps it between 0 and contentWidth minus the
	 * visible width.
	 */
	private int scrollOffset = 0;
	/**
	 * Sum of the children's measured widths; onMeasure sets it and onLayout reads it.
	 */
	private int contentWidth = 0;
	private final GestureDetector gesture;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector receive the scroll and tap events that
				// follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Once a drag is mostly horizontal, the parent is asked not to intercept, so an
				// enclosing vertical scroller does not take over the gesture.
				if (Math.abs(dx) > Math.abs(dy) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// dx is the previous position minus the current one, so moving the finger left
				// makes it positive and moves the content left.
				scrollOffset += (int) dx;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				// A child's index equals its adapter position because rebuild adds one child per
				// item, in order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts scrolled to the left edge.
		scrollOffset = 0;
		rebuild();
	}

	/** 按适配器重新生成全部条目 */
	private void rebuild() {
		// Removing and adding views in layout avoids a layout request per child; a single
		// requestLayout follows.
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// convertView is always null, so every rebuild creates fresh item views.
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vertical = getPaddingTop() + getPaddingBottom();
		int unlimited = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Width is measured unbounded so wrap-content children take their natural width;
			// height is limited by this view's spec minus the vertical padding.
			child.measure(getChildMeasureSpec(unlimited, 0, lp.width), getChildMeasureSpec(heightMeasureSpec, vertical, lp.height));
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight + vertical, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int visible = getWidth() - getPaddingLeft() - getPaddingRight();
		// With contentWidth 900 and visible width 600, the offset stays within 0..300; content
		// narrower than the view pins it at 0.
		scrollOffset = Math.max(0, Math.min(scrollOffset, contentWidth - visible));
		int x = getPaddingLeft() - scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first; the gesture detector sees it too, and the event counts as
		// handled if either one used it.
		boolean handled = super.dispatchTouchEvent(ev);
		return gesture.onTouchEvent(ev) || handled;
	}

	@Override
	public View getSelectedView() {
		// There is no selection: no view is ever selected, and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
