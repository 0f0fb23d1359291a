/*
 * Drives the wheel with a tick that reposts itself on the view's handler. While mStopAt is 0, each
 * tick adds 20 degrees; after luckyEnd, the angle eases from where it was over STOP_MILLIS.
 * mSpinning controls the reposting and turns false when the easing completes. onDraw reads only
 * mStartAngle to place the eight 45-degree sectors, their labels and the fixed pointer at the top.
 */
package com.velberel.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 抽奖转盘:8 个扇区交替着色,奖项按索引 0 谢谢参与、1 10元券、2 20元券、3 5元券 循环两遍。
 * luckyStart 开始匀速转动并记下目标索引,luckyEnd 让转盘在约 2.5 秒内减速,停在顶部指针下的该奖项扇区。
 */
public class LuckyPanView extends View {

	private static final String[] NAMES = { "谢谢参与", "10元优惠券", "20元优惠券", "5元优惠券" };
	private static final int COUNT = NAMES.length * 2;
	private static final float SWEEP = 360f / COUNT;
	private static final long STOP_MILLIS = 2500;
	private static final long FRAME_MILLIS = 16;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Path mPath = new Path();
	private final Random mRandom = new Random();
	/** 第 0 个扇区起始角度(0 度在 3 点钟方向,顺时针) */
	private float mStartAngle;
	private int mIndex;
	private boolean mSpinning;
	/** 减速阶段:起始角度、总转角与结束时刻;mStopAt 为 0 表示匀速转动 */
	private float mFromAngle, mDelta;
	private long mStopAt;

	private final Runnable mTick = new Runnable() {
		public void run() {
			if (mStopAt == 0) {
				mStartAngle = (mStartAngle + 20) % 360;
			} else {
				// t runs from 0 to 1 over the stop time; the cubic ease-out moves fast and then
				// slows, so at t 0.5 it already covers 87.5% of mDelta.
				float t = 1 - (mStopAt - SystemClock.uptimeMillis()) / (float) STOP_MILLIS;
				t = Math.max(0, Math.min(1, t));
				float eased = 1 - (1 - t) * (1 - t) * (1 - t);
				mStartAngle = (mFromAngle + mDelta * eased) % 360;
				mSpinning = t < 1;
			}
			invalidate();
			if (mSpinning) {
				postDelayed(this, FRAME_MILLIS);
			}
		}
	};

	public LuckyPanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 开始转动,index 为最终要停下的奖项 */
	public void luckyStart(int index) {
		// An index out of range falls back to 0.
		mIndex = index >= 0 && index < NAMES.length ? index : 0;
		mStopAt = 0;
		// Calling this again while spinning, even while slowing, only returns the wheel to
		// constant speed; it does not post a second tick.
		if (!mSpinning) {
			mSpinning = true;
			removeCallbacks(mTick);
			post(mTick);
		}
	}

	/** 减速并停在 luckyStart 给定的奖项上 */
	public void luckyEnd() {
		if (!mSpinning) {
			return;
		}
		// The prize list repeats, so sector is either mIndex or mIndex + 4, picked at random.
		int sector = mIndex + NAMES.length * mRandom.nextInt(2);
		// Angles grow clockwise from 3 o'clock, so the top is at 270; sector s is centred there
		// when the start angle is 270 - (s + 0.5) * 45.
		float target = 270 - (sector + 0.5f) * SWEEP; // 扇区中线对准顶部
		mFromAngle = mStartAngle;
		// This is the forward distance to the target, taken modulo 360, plus four full turns. For
		// sector 1 the target is 202.5; from 100 the delta is 102.5 + 1440 = 1542.5, which ends at
		// 1642.5 mod 360 = 202.5.
		mDelta = ((target - mStartAngle) % 360 + 360) % 360 + 360 * 4;
		mStopAt = SystemClock.uptimeMillis() + STOP_MILLIS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the tick so that a detached view does not keep posting frames.
		removeCallbacks(mTick);
		mSpinning = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 4-pixel margin keeps the wheel's edge inside the view.
		float radius = Math.min(getWidth(), getHeight()) / 2f - 4;
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setTextSize(radius / 9);
		for (int i = 0; i < COUNT; i++) {
			float angle = mStartAngle + i * SWEEP;
			mPaint.setColor(i % 2 == 0 ? 0xFFFFC300 : 0xFFF17E01);
			canvas.drawArc(mRect, angle, SWEEP, true, mPaint);
			String text = NAMES[i % NAMES.length];
			mPath.reset();
			mPath.addArc(mRect, angle, SWEEP);
			// Centres the label along the sector's arc: the arc length at the rim minus the text
			// width, halved.
			float offset = (float) (radius * Math.PI * SWEEP / 180 - mPaint.measureText(text)) / 2;
			mPaint.setColor(Color.WHITE);
			canvas.drawTextOnPath(text, mPath, offset, radius / 5, mPaint);
		}
		// 顶部指针
		mPath.reset();
		mPath.moveTo(cx - radius / 12, cy - radius - 2);
		mPath.lineTo(cx + radius / 12, cy - radius - 2);
		mPath.lineTo(cx, cy - radius + radius / 6);
		mPath.close();
		mPaint.setColor(Color.RED);
		canvas.drawPath(mPath, mPaint);
	}
}
