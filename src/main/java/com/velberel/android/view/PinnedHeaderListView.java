/*
 * Measures, lays out and draws three extra views itself, never as children: a pinned header, the
 * index bar and a preview. configureHeaderView positions the header from the adapter's
 * IPinnedHeader state, and dispatchDraw paints the visible extras above the rows. A press that
 * starts on the index bar sends the whole gesture to the bar. The bar then calls back filterList,
 * which shows the preview letter and jumps the list.
 */
package com.velberel.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.velberel.R;

/**
 * 带浮动分组头、右侧字母索引条和字母预览的 ListView。
 * 分组头由适配器(IPinnedHeader)决定显示、隐藏或被下一组顶上去;
 * 按在索引条上的触摸交给索引条,索引条通过 IIndexBarFilter 回调本列表跳到该组并居中显示字母预览。
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {

	private View mHeaderView;
	/**
	 * Set true only after configureHeaderView has placed a non-null header; dispatchDraw paints
	 * the header only then.
	 */
	private boolean mHeaderVisible;
	private IndexBarView mIndexBarView;
	private boolean mIndexBarVisible = true;
	/**
	 * Decided on ACTION_DOWN and kept for the whole gesture.
	 */
	private boolean mIndexBarTouched;
	private View mPreviewView;
	private boolean mPreviewVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (view != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public void setIndexBarView(IndexBarView view) {
		mIndexBarView = view;
		requestLayout();
	}

	public void setPreviewView(View view) {
		mPreviewView = view;
		requestLayout();
	}

	public void setIndexBarVisibility(boolean visible) {
		mIndexBarVisible = visible;
		if (!visible) {
			// Hiding the bar also hides the preview.
			mPreviewVisible = false;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The extra views are measured with this list's own specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
		if (mIndexBarView != null) {
			int width = getResources().getDimensionPixelSize(R.dimen.index_bar_view_width);
			int margin = getResources().getDimensionPixelSize(R.dimen.index_bar_view_margin);
			// The bar is exactly index_bar_view_width wide and as tall as the list minus one
			// margin at the top and one at the bottom.
			mIndexBarView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - 2 * margin), MeasureSpec.EXACTLY));
		}
		if (mPreviewView != null) {
			measureChild(mPreviewView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = getMeasuredWidth(), height = getMeasuredHeight();
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			// Placing the header again after layout keeps it in step with the rows just laid out.
			configureHeaderView(getFirstVisiblePosition());
		}
		if (mIndexBarView != null) {
			int margin = getResources().getDimensionPixelSize(R.dimen.index_bar_view_margin);
			int barWidth = mIndexBarView.getMeasuredWidth();
			// The bar sits against the right edge, inset by the margin.
			mIndexBarView.layout(width - margin - barWidth, margin, width - margin,
					margin + mIndexBarView.getMeasuredHeight());
		}
		if (mPreviewView != null) {
			int w = mPreviewView.getMeasuredWidth(), h = mPreviewView.getMeasuredHeight();
			// The preview is centred in the list.
			mPreviewView.layout((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
		}
	}

	/** 按第一个可见行的状态摆放浮动分组头(由适配器的 onScroll 调用) */
	public void configureHeaderView(int position) {
		ListAdapter adapter = getAdapter();
		// A list with header or footer views wraps its adapter, so the adapter is unwrapped before
		// checking for IPinnedHeader.
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (mHeaderView == null || !(adapter instanceof IPinnedHeader)) {
			return;
		}
		IPinnedHeader pinned = (IPinnedHeader) adapter;
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		switch (pinned.getPinnedHeaderState(position)) {
		case IPinnedHeader.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			return;
		case IPinnedHeader.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			// For example, a header 40 high with the first row's bottom at 25 gives y = -15, so
			// the header slides up as the next section arrives.
			if (first != null && first.getBottom() < height) {
				y = first.getBottom() - height;
			}
			break;
		default:
			break;
		}
		// The adapter fills in the header's content for this position before the header is shown.
		pinned.configurePinnedHeader(mHeaderView, position);
		// The header is laid out again only when its top has moved.
		if (mHeaderView.getTop() != y) {
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + height);
		}
		mHeaderVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The extras are drawn after the rows so that they appear on top.
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawExtra(canvas, mHeaderView);
		}
		if (mIndexBarView != null && mIndexBarVisible) {
			drawExtra(canvas, mIndexBarView);
		}
		if (mPreviewView != null && mPreviewVisible) {
			drawExtra(canvas, mPreviewView);
		}
	}

	private void drawExtra(Canvas canvas, View view) {
		canvas.save();
		canvas.translate(view.getLeft(), view.getTop());
		// Translating and clipping to the view's own rectangle is needed because these views are
		// not attached children.
		canvas.clipRect(0, 0, view.getWidth(), view.getHeight());
		view.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Hit-tests in this list's coordinates against the bar's laid-out bounds; a hidden bar
			// never captures a press.
			mIndexBarTouched = mIndexBarView != null && mIndexBarVisible
					&& ev.getX() >= mIndexBarView.getLeft() && ev.getX() <= mIndexBarView.getRight()
					&& ev.getY() >= mIndexBarView.getTop() && ev.getY() <= mIndexBarView.getBottom();
		}
		if (!mIndexBarTouched) {
			return super.dispatchTouchEvent(ev);
		}
		MotionEvent event = MotionEvent.obtain(ev);
		// Shifts the event into the bar's own coordinates, since IndexBarView divides y by its own
		// height.
		event.offsetLocation(-mIndexBarView.getLeft(), -mIndexBarView.getTop());
		// The list itself never sees these events, so it does not scroll while the bar is being
		// dragged.
		mIndexBarView.onTouchEvent(event);
		event.recycle();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIndexBarTouched = false;
			// Lifting or cancelling the touch hides the preview.
			mPreviewVisible = false;
		}
		invalidate();
		return true;
	}

	/** 索引条选中字母:filterFlag 为该组在列表中的位置,Chatchar 为预览字母 */
	@Override
	public void filterList(float dragPos, int filterFlag, String Chatchar) {
		// The preview is shown only when it is a TextView.
		if (mPreviewView instanceof TextView) {
			((TextView) mPreviewView).setText(Chatchar);
			mPreviewVisible = true;
		}
		// Jumps the list to the section's position.
		setSelection(filterFlag);
		invalidate();
	}
}
