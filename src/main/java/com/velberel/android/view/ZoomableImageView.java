package com.velberel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shell: its later issue completes it.
 */
public class ZoomableImageView extends ImageView {

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
