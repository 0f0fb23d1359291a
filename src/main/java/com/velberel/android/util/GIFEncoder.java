package com.velberel.android.util;

import android.graphics.Bitmap;

/**
 * Shell: its later issue completes it.
 */
public class GIFEncoder {

	public GIFEncoder(byte[] data) {
	}

	public boolean moreFrames() {
		return false;
	}

	public Bitmap decodeImage() {
		return null;
	}

	public void nextFrame() {
	}

	public void clear() {
	}
}
