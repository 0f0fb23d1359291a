/*
 * Loads a remote image into an ImageView off the UI thread, downsampling it toward the view's
 * laid-out size. doInBackground checks this class's own static soft-reference cache; otherwise it
 * downloads the URL with GET and reads the body into a byte array. It measures the image with a
 * bounds-only decode, picks a sample size through calcSampleSize and getImageSize, then decodes
 * for real. The bitmap goes into the cache and into HomepageActivity.imgmap, both keyed by the URL
 * string, and onPostExecute sets it on the view when non-null.
 */
package com.velberel.android.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velberel.R;
import com.velberel.android.activity.maintabs.HomepageActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AsyncTaskImageLoad4 extends AsyncTask<String, Integer, Bitmap> {
	private ImageView Image = null;
	/**
	 * Shared across all tasks of this class and separate from the cache in AsyncTaskImageLoad3.
	 */
	public static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();


	public AsyncTaskImageLoad4(ImageView img) {
		Image = img;
	}

	@Override
	protected Bitmap doInBackground(String... params) {

		if (imageCache.containsKey(params[0])) {
			SoftReference<Bitmap> softReference = imageCache.get(params[0]);
			Bitmap bmp = softReference.get();
			// The referent may already have been collected; then the image is downloaded again.
			if (bmp != null) {
				return bmp;
			}
		}

		try {
			URL url = new URL(params[0]);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			// Connecting gives up after 5000 ms; the resulting exception is caught below and the
			// task returns null.
			conn.setConnectTimeout(5000);
			int result = conn.getResponseCode();
			if (result == 200) {
				Bitmap bmp = null;
				BitmapFactory.Options opt = new BitmapFactory.Options();
				InputStream input = conn.getInputStream();
				BufferedInputStream bIn = new BufferedInputStream(input);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				int len = -1;
				byte[] buffer = new byte[64 * 1024];
				while ((len = bIn.read(buffer)) != -1) {
					bout.write(buffer, 0, len);
				}
				byte[] b = bout.toByteArray();
				bout.flush();
				bout.close();
				bIn.close();

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this call fills only outWidth and outHeight in opts
				// and allocates no pixel memory.
				BitmapFactory.decodeByteArray(b, 0, b.length, opts);
				opt.inSampleSize = calcSampleSize(opts);
				opt.inPurgeable = true;
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inInputShareable = true;
				opts.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeByteArray(b, 0, b.length, opt);

				imageCache.put(params[0], new SoftReference<Bitmap>(bmp));
				HomepageActivity.imgmap.put(params[0], bmp);// 添加到hashMap
				return bmp;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	// 压缩时计算采样比例
	private int calcSampleSize(BitmapFactory.Options opts) {
		ImageSize imgSize = getImageSize();
		int withRadio = 1;
		int heightRadio = 1;
		// Both dimensions must exceed the target. Example: a 1000x3000 image for a 720x1280 target
		// yields round(1.39)=1 and round(2.34)=2, so each dimension is halved.
		if (imgSize.imgHeight < opts.outHeight
				&& imgSize.imgWidth < opts.outWidth) {
			withRadio = Math.round((float) opts.outWidth
					/ (float) imgSize.imgWidth);
			heightRadio = Math.round((float) opts.outHeight
					/ (float) imgSize.imgHeight);
		}
		return Math.max(withRadio, heightRadio);
	}

	/**
	 * WRAP_CONTENT maps to 0. Negative sizes go to the view's max size, and a size still 0 or less
	 * to the display size.
	 */
	private ImageSize getImageSize() {
		int finalWidth = 0, finalHeight = 0;
		ImageSize imgSize = new ImageSize();

		ViewGroup.LayoutParams params = Image.getLayoutParams();

		if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			finalWidth = 0;
		} else {
			finalWidth = params.width;
		}
		if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			finalHeight = 0;
		} else {
			finalHeight = params.height;
		}

		if (finalWidth < 0)
			finalWidth = getImageViewFieldValue("mMaxWidth");
		DisplayMetrics dm = Image.getResources().getDisplayMetrics();

		if (finalWidth <= 0)
			finalWidth = dm.widthPixels; // 屏幕宽

		if (finalHeight < 0)
			finalHeight = getImageViewFieldValue("mMaxHeight");
		if (finalHeight <= 0)
			finalHeight = dm.heightPixels; // 屏幕高

		imgSize.imgWidth = finalWidth;
		imgSize.imgHeight = finalHeight;

		return imgSize;
	}

	// 获取私有属性的值
	private int getImageViewFieldValue(String mValue) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(mValue);
			field.setAccessible(true);
			// Reads the int field by reflection on the ImageView class itself. A missing field or
			// any other failure is logged and returns 0, as does a value of 0 or less or of
			// Integer.MAX_VALUE, which makes getImageSize fall back to the display size.
			int fieldVlaue = (Integer) field.get(Image);
			if (fieldVlaue > 0 && fieldVlaue < Integer.MAX_VALUE) {
				return fieldVlaue;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (Image != null && result != null) {
			Image.setBackgroundResource(R.color.translate);
			Image.setImageBitmap(result);
		}
		super.onPostExecute(result);
	}

	// 用来保存，imageView的长和高
	private class ImageSize {
		int imgWidth;
		int imgHeight;
	}

}
