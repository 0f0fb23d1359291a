/*
 * Wraps one scrollable child between a header bar and a footer bar built in code, and moves both
 * with a single value: the header's topMargin. At rest the margin is -barHeight, which hides the
 * header above the top edge. Pulling down raises the margin toward 0 to show the header; pulling
 * up lowers it toward -2*barHeight, which shifts the whole column up and shows the footer.
 * onInterceptTouchEvent takes a vertical drag only when the child can't scroll further that way.
 * onTouchEvent then moves the margin, and on release either starts refreshing and calls a listener
 * or snaps back.
 */
package com.velberel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器（竖直 LinearLayout），里面放一个可滚动的子 View（首页是 MyScrollView）。
 * 头部和底部提示条在代码里生成：头部用负的 topMargin 藏在上方，拖动时改变 topMargin 露出头部或底部，
 * 拉过提示条高度松手即进入刷新状态并回调监听器，调用 onHeaderRefreshComplete/onFooterRefreshComplete 后收起。
 */
public class PullToRefreshView1 extends LinearLayout {

	/**
	 * Kind of pull decided for the current gesture; NONE until checkPull picks one, and reset on
	 * each down, up or cancel.
	 */
	private static final int NONE = 0;
	private static final int PULL_HEADER = 1;
	private static final int PULL_FOOTER = 2;

	/**
	 * 60dp in pixels, the height of both bars and the unit of every margin threshold; at density 2
	 * it is 120.
	 */
	private final int barHeight;
	private final int touchSlop;
	private LinearLayout header;
	private LinearLayout footer;
	private View content;
	private float downX;
	private float downY;
	private int pullState = NONE;
	/**
	 * One flag for both kinds of refresh; set on release and cleared only by
	 * onHeaderRefreshComplete or onFooterRefreshComplete.
	 */
	private boolean refreshing = false;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		barHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView1 view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView1 view);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must be read before the bars are added, because afterward index 0 is the header; with no
		// inflated child it stays null and checkPull never starts a pull.
		content = getChildAt(0);
		header = makeBar("下拉刷新");
		footer = makeBar("上拉加载更多");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		lp.topMargin = -barHeight;
		addView(header, 0, lp);
		// Appended after the content, so it is only revealed when the header margin drops below
		// -barHeight.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
	}

	/** 提示条：一个小进度圈加一行文字 */
	private LinearLayout makeBar(String text) {
		// setBar relies on this order: child 0 is the progress circle, child 1 the label.
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		bar.addView(progress);
		TextView label = new TextView(getContext());
		label.setTextColor(Color.parseColor("#666666"));
		label.setPadding(barHeight / 6, 0, 0, 0);
		label.setText(text);
		bar.addView(label);
		return bar;
	}

	private void setBar(LinearLayout bar, String text, boolean busy) {
		bar.getChildAt(0).setVisibility(busy ? View.VISIBLE : View.GONE);
		((TextView) bar.getChildAt(1)).setText(text);
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = margin;
		header.setLayoutParams(lp);
	}

	/** 手指移动超过 touchSlop 且以竖直方向为主时，判断是否开始拉动头部或底部 */
	private boolean checkPull(MotionEvent ev) {
		float dy = ev.getY() - downY;
		// Rejects short moves and mostly sideways moves: with dx 30 and dy 20 the drag stays with
		// the child.
		if (content == null || Math.abs(dy) < touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
			return false;
		}
		// canScrollVertically(-1) false means the child is already at its top, so a downward drag
		// belongs to the header.
		if (dy > 0 && !content.canScrollVertically(-1)) {
			pullState = PULL_HEADER;
		} else if (dy < 0 && !content.canScrollVertically(1)) {
			pullState = PULL_FOOTER;
		}
		// A downward drag while the child can still scroll up leaves NONE, so the child keeps
		// scrolling.
		return pullState != NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		// The down event is never intercepted, so the child still sees the start of every gesture;
		// the position is kept for checkPull.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pullState = NONE;
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子 View 没有接收按下事件时才会走到这里
			downX = ev.getX();
			downY = ev.getY();
			pullState = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// pullState may already be set by onInterceptTouchEvent; it is decided here only when
			// this view got the gesture directly.
			if (pullState == NONE && !checkPull(ev)) {
				break;
			}
			// 只按一半距离移动，手感更重
			int pulled = (int) ((ev.getY() - downY) / 2);
			if (pullState == PULL_HEADER) {
				// Clamped so moving back past the start point never pushes the header above its
				// resting position.
				pulled = Math.max(0, pulled);
				setHeaderMargin(pulled - barHeight);
				setBar(header, pulled >= barHeight ? "松开刷新" : "下拉刷新", false);
			} else {
				// Negated so an upward drag counts as positive: pulled 120 with barHeight 120
				// gives margin -240, showing the whole footer.
				pulled = Math.max(0, -pulled);
				setHeaderMargin(-barHeight - pulled);
				setBar(footer, pulled >= barHeight ? "松开加载" : "上拉加载更多", false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The thresholds 0 and -2*barHeight match the pulled >= barHeight test used while
			// moving.
			int margin = ((LayoutParams) header.getLayoutParams()).topMargin;
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (release && pullState == PULL_HEADER && margin >= 0) {
				// Set before calling the listener, so a listener that calls the complete method at
				// once is not overwritten.
				refreshing = true;
				setHeaderMargin(0);
				setBar(header, "正在刷新...", true);
				if (headerListener != null) {
					headerListener.onHeaderRefresh(this);
				}
			} else if (release && pullState == PULL_FOOTER && margin <= -2 * barHeight) {
				refreshing = true;
				setHeaderMargin(-2 * barHeight);
				setBar(footer, "正在加载...", true);
				if (footerListener != null) {
					footerListener.onFooterRefresh(this);
				}
			} else {
				// Any pull that ends short of its threshold, and any cancel, returns to the
				// resting margin.
				setHeaderMargin(-barHeight);
			}
			pullState = NONE;
			break;
		}
		// Always true, so the rest of the gesture keeps arriving here.
		return true;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/** 下拉刷新结束，收起头部 */
	public void onHeaderRefreshComplete() {
		refreshing = false;
		setHeaderMargin(-barHeight);
		setBar(header, "下拉刷新", false);
	}

	/** 上拉加载结束，收起底部 */
	public void onFooterRefreshComplete() {
		refreshing = false;
		setHeaderMargin(-barHeight);
		setBar(footer, "上拉加载更多", false);
	}
}
