/*
 * A ListView whose position 0 is a header row measured to exactly headerVisible pixels, so the
 * row's height is how far it has been pulled. The last row is a load-more footer. A downward drag
 * at the top grows headerVisible. Releasing past headerHeight sets refreshing, calls onRefresh and
 * animates the header to headerHeight; a shorter release animates it to 0. An upward drag with the
 * footer fully on screen builds up footerPull. Releasing past half the header height, or tapping
 * the footer, calls onLoadMore through startLoadMore. stopRefresh and stopLoadMore clear the flags
 * and reset both rows.
 */
package com.velberel.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velberel.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的列表。位置 0 固定是下拉头部（调用方把第 n 行对应到数据 n-1），
 * 开启上拉加载后末尾显示"查看更多"尾部；松手或点尾部时回调 IXListViewListener，
 * 调用方处理完后用 stopRefresh()/stopLoadMore() 复位。
 */
public class XListView extends ListView {
	/**
	 * A 90 px finger move grows the header by 50 px.
	 */
	private static final float PULL_RATIO = 1.8f; // 手指移动与头部展开的比例

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final LinearLayout header;
	private final View headerContent, arrow, headerProgress, footerContent, footerProgress;
	private final TextView headerHint, headerTime, footerHint;
	/**
	 * Height declared by the inflated header layout; it is the refresh threshold, and half of it
	 * is the load-more threshold.
	 */
	private final int headerHeight;
	/**
	 * Never negative, because setHeaderVisible clamps it; the header's onMeasure reads it.
	 */
	private float headerVisible; // 头部当前露出的高度
	private final int touchSlop;
	/**
	 * -1 means no down event has been seen for the current gesture; footerPull is the scaled
	 * upward drag collected while the footer is fully on screen.
	 */
	private float lastY = -1, downY = -1, footerPull;
	private ValueAnimator animator;
	/**
	 * pulling is true while the current gesture is resizing the header.
	 */
	private boolean pulling, refreshing, loading, pullLoadEnable;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部行的高度由 headerVisible 决定，内容贴底显示，只露出下拉的那一截
		header = new LinearLayout(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// An exact height, so at 0 the header row takes no space at all.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) headerVisible, MeasureSpec.EXACTLY));
			}
		};
		// Bottom gravity shows the lower part of the header content first as the row grows.
		header.setGravity(android.view.Gravity.BOTTOM);
		headerContent = inflater.inflate(R.layout.xlistview_header, header, false);
		header.addView(headerContent);
		headerHeight = headerContent.getLayoutParams().height;
		headerHint = (TextView) headerContent.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerContent.findViewById(R.id.xlistview_header_time);
		arrow = headerContent.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerContent.findViewById(R.id.xlistview_header_progressbar);
		headerTime.setText(now());
		// 头部可选中，setSelection(0) 在非触摸模式下才会把它放回顶端；调用方忽略位置 0 的点击
		addHeaderView(header, null, true);
		setHeaderDividersEnabled(false);

		// Inflated with this list as parent only for layout params; addFooterView attaches it.
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Not selectable; taps reach it only through footerContent's click listener.
		addFooterView(footer, null, false);
		setFooterDividersEnabled(false);
	}

	/**
	 * Only footerContent is hidden, so the footer row itself stays in the adapter; disabling also
	 * drops a pending load state.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			loading = false;
			setFooterState(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * The time label changes only after a real refresh, but the header always animates shut, which
	 * also closes a partial pull.
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerTime.setText(now());
		}
		setHeaderState(R.string.xlistview_header_hint_normal);
		animateHeader(0);
	}

	public void stopLoadMore() {
		loading = false;
		setFooterState(R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			lastY = downY = ev.getRawY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			// The first move after an unseen down gives 0; otherwise moving from raw 410 to 500
			// gives dy 50.
			float dy = lastY < 0 ? 0 : (ev.getRawY() - lastY) / PULL_RATIO;
			lastY = ev.getRawY();
			// 手指从按下处移动超过 touchSlop 才算下拉，轻点时的抖动仍是点击
			boolean pastSlop = downY < 0 || ev.getRawY() - downY > touchSlop;
			// Once the header is partly open, moves in either direction keep resizing it, so
			// dragging back up shrinks it; no new pull starts while refreshing.
			if (!refreshing && atTop() && (headerVisible > 0 || (dy > 0 && pastSlop))) {
				// Stops a closing animation from fighting the new pull.
				if (!pulling && animator != null) {
					animator.cancel();
				}
				pulling = true;
				setHeaderVisible(headerVisible + dy);
				setHeaderState(headerVisible > headerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the growing header pinned at the top instead of letting the list scroll.
				setSelection(0);
				// Consumed, so the list itself does not scroll while the header is pulled.
				return true;
			}
			if (pullLoadEnable && !loading && footerFullyShown() && (footerPull > 0 || dy < 0)) {
				// Upward moves make dy negative and increase footerPull; with headerHeight 60,
				// load-more becomes ready past 30.
				footerPull = Math.max(0, footerPull - dy);
				setFooterState(footerPull > headerHeight / 2 ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastY = downY = -1;
			// Only a real lift of the finger loads more; a cancel just resets the hint.
			if (footerPull > headerHeight / 2 && action == MotionEvent.ACTION_UP) {
				startLoadMore();
			} else if (!loading) {
				setFooterState(R.string.xlistview_footer_hint_normal);
			}
			footerPull = 0;
			if (pulling) {
				pulling = false;
				// Without a listener the header simply closes, even past the threshold.
				if (headerVisible > headerHeight && listener != null && action == MotionEvent.ACTION_UP) {
					refreshing = true;
					setHeaderState(R.string.xlistview_header_hint_loading);
					listener.onRefresh();
				} else {
					setHeaderState(R.string.xlistview_header_hint_normal);
				}
				// A refresh leaves the header open at full height until stopRefresh.
				animateHeader(refreshing ? headerHeight : 0);
				// 这次拖动用来下拉了，不能再被当成点击某一行
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// The copy keeps the event's coordinates; it is recycled after use.
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** 列表在最顶端；收起后 0 高的头部可能不在子视图里，此时看第一行是否贴顶。 */
	private boolean atTop() {
		View first = getChildAt(0);
		// Position 1 is the first data row; a top at or below the padding means nothing has
		// scrolled off.
		return getFirstVisiblePosition() == 0
				|| (getFirstVisiblePosition() == 1 && first != null && first.getTop() >= getPaddingTop());
	}

	private boolean footerFullyShown() {
		View last = getChildAt(getChildCount() - 1);
		// getCount includes the header and footer, so the last visible row is the footer, and it
		// must end inside the padding.
		return last != null && getLastVisiblePosition() == getCount() - 1
				&& last.getBottom() <= getHeight() - getPaddingBottom();
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading || listener == null) {
			return;
		}
		loading = true;
		// The spinner replaces the hint until setFooterState restores it.
		footerHint.setVisibility(View.INVISIBLE);
		footerProgress.setVisibility(View.VISIBLE);
		listener.onLoadMore();
	}

	private void setFooterState(int hint) {
		footerHint.setText(hint);
		footerHint.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.INVISIBLE);
	}

	private void setHeaderState(int hint) {
		boolean isLoading = hint == R.string.xlistview_header_hint_loading;
		headerHint.setText(hint);
		arrow.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns 180 degrees when a release would refresh.
		arrow.setRotation(hint == R.string.xlistview_header_hint_ready ? 180 : 0);
		headerProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
	}

	private void setHeaderVisible(float height) {
		headerVisible = Math.max(0, height);
		// requestLayout makes the header's onMeasure pick up the new height.
		header.requestLayout();
	}

	private void animateHeader(float to) {
		if (animator != null) {
			animator.cancel();
		}
		// Starts from the current height, so an interrupted animation continues smoothly.
		animator = ValueAnimator.ofFloat(headerVisible, to);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderVisible((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
