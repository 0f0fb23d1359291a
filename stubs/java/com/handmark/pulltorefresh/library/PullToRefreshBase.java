/*
 * Plain TextView bars take the place of the library's loading layouts; they grow by half the
 * finger's travel and trigger past 50 dp. This class has no Mode, so pull-down and pull-up are
 * both always on, while the library allows only the directions its mode sets, pull-down alone by
 * default.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the handmark Android-PullToRefresh library, written from its callers (not the
 * library's code). A vertical LinearLayout: header TextView, the refreshable view, footer TextView.
 * Pulling down while the refreshable view is at its top (or up while at its bottom) grows the
 * header (footer); releasing past the threshold calls OnRefreshListener2 and keeps the bar showing
 * until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface ILoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	private static final int NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	protected final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int threshold;
	private final int touchSlop;
	private OnRefreshListener2<T> listener;
	private CharSequence lastUpdated;
	private float downX;
	private float downY;
	private int pullState = NONE;
	private int pulled = 0;
	private boolean refreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = makeBar(context);
		footer = makeBar(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** Builds the wrapped view (called from the constructor). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView makeBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.parseColor("#666666"));
		bar.setVisibility(View.GONE);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdated = label;
				updateBars();
			}
		};
	}

	/** Ends the refresh and hides the header/footer. */
	public void onRefreshComplete() {
		refreshing = false;
		pullState = NONE;
		pulled = 0;
		updateBars();
	}

	/** Shows the bar of the current pull with its height and text; hides the other. */
	private void updateBars() {
		TextView active = pullState == PULL_DOWN ? header : pullState == PULL_UP ? footer : null;
		for (TextView bar : new TextView[] { header, footer }) {
			if (bar != active) {
				bar.setVisibility(View.GONE);
				continue;
			}
			String state;
			if (refreshing) {
				state = bar == header ? "正在刷新..." : "正在加载...";
			} else if (pulled >= threshold) {
				state = bar == header ? "松开刷新" : "松开加载";
			} else {
				state = bar == header ? "下拉刷新" : "上拉加载更多";
			}
			bar.setText(lastUpdated == null ? state : state + "\n" + lastUpdated);
			LayoutParams lp = (LayoutParams) bar.getLayoutParams();
			lp.height = refreshing ? LayoutParams.WRAP_CONTENT : pulled;
			bar.setLayoutParams(lp);
			bar.setVisibility(View.VISIBLE);
		}
	}

	private boolean checkPull(MotionEvent ev) {
		float dy = ev.getY() - downY;
		if (Math.abs(dy) < touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
			return false;
		}
		if (dy > 0 && !refreshableView.canScrollVertically(-1)) {
			pullState = PULL_DOWN;
		} else if (dy < 0 && !refreshableView.canScrollVertically(1)) {
			pullState = PULL_UP;
		}
		return pullState != NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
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
			downX = ev.getX();
			downY = ev.getY();
			pullState = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullState == NONE && !checkPull(ev)) {
				break;
			}
			float dy = (ev.getY() - downY) / 2;
			pulled = (int) Math.max(0, pullState == PULL_DOWN ? dy : -dy);
			updateBars();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullState != NONE && pulled >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				refreshing = true;
				updateBars();
				if (listener != null) {
					if (pullState == PULL_DOWN) {
						listener.onPullDownToRefresh(this);
					} else {
						listener.onPullUpToRefresh(this);
					}
				}
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
