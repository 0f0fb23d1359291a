/*
 * Keeps its own Matrix as the only record of the image's scale and position, with fitScale as the
 * scale at zoom 1. fit rebuilds the matrix whenever the bitmap or view size changes. Pinch, double
 * tap and drag each change the matrix, then pass through fixBounds, which centers or clamps the
 * image before applying it. Zoom is measured relative to fitScale, so the 1 to MAX_ZOOM range
 * holds for any image size.
 */
package com.velberel.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的大图：图片先居中完整显示（centerInside），双指缩放或双击在 1 倍和 2 倍间切换，
 * 放大后可拖动；缩放限制在 1～4 倍，图片比控件小的方向始终居中，大的方向不露出空白。
 */
public class ZoomableImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	/**
	 * Scratch array for Matrix.getValues, reused on each getZoom call.
	 */
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private float fitScale = 1f; // 1 倍时图片的缩放比例

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without MATRIX scale type, setImageMatrix would have no effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		// Double-tap-and-drag is left to the gesture detector's double tap instead of becoming a
		// scale gesture.
		scaleDetector.setQuickScaleEnabled(false);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float zoom = getZoom();
				// At zoom 1 the factor is 2, giving zoom 2; at zoom 2.5 it is 0.4, returning to 1.
				// The 1.01 margin absorbs float error.
				zoomBy(zoom > 1.01f ? 1f / zoom : 2f / zoom, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous position minus the current one, so it is negated to
				// follow the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				fixBounds();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// While pinching, drags are not passed on, so two fingers don't also pan the image.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** 缩小到能完整放下（不放大小图）并居中，即 1 倍状态。 */
	private void fit() {
		Drawable d = getDrawable();
		// Skips the work before layout, when the size is 0; onSizeChanged calls it again once the
		// view has a size.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// A 2000x1000 image in a 1000x1000 view gets 0.5 and a 250 px vertical offset; a 500x500
		// image stays at 1 and is not enlarged.
		fitScale = Math.min(1f, Math.min(getWidth() / dw, getHeight() / dh));
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float getZoom() {
		matrix.getValues(values);
		// The matrix only gets uniform scale and translation, so MSCALE_X alone is the scale.
		return values[Matrix.MSCALE_X] / fitScale;
	}

	/** 以 (px, py) 为中心缩放 factor 倍，结果限制在 1～MAX_ZOOM 倍。 */
	private void zoomBy(float factor, float px, float py) {
		if (getDrawable() == null) {
			return;
		}
		float zoom = getZoom();
		// At zoom 3 a requested factor of 2 is cut to 4/3, ending at exactly MAX_ZOOM.
		factor = Math.max(1f / zoom, Math.min(factor, MAX_ZOOM / zoom));
		matrix.postScale(factor, factor, px, py);
		fixBounds();
	}

	/** 把图片移回界内后应用矩阵。 */
	private void fixBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// The image bounds mapped into view coordinates, after the latest scale or translation.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	/** 一个方向上需要的平移：比控件小就居中，比控件大就不许露出边缘。 */
	private static float offset(float start, float end, float size) {
		if (end - start <= size) {
			// Centers: in a 1000 px view, an image spanning 100 to 700 moves by 100, to 200..800.
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			// A gap at the left or top edge is closed by shifting the image back.
			return -start;
		}
		// A gap at the right or bottom edge is closed the same way.
		return end < size ? size - end : 0;
	}
}
