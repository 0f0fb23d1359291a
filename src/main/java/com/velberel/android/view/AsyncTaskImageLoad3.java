/*
 * Downloads an image for one ImageView on a background thread, scales it to roughly the view's
 * size, and shows it on the UI thread. doInBackground first tries the static soft-reference cache,
 * which every instance of this class shares. On a miss it fetches the URL and decodes the bytes
 * twice: once for bounds only, then with a sample size from calcSampleSize and getImageSize. The
 * result goes into that cache and into SearchActivity.hotimgmap under the list position given at
 * construction. onPostExecute applies the bitmap only when one was produced.
 */
package com.velberel.android.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velberel.R;
import com.velberel.android.activity.maintabs.SearchActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AsyncTaskImageLoad3 extends AsyncTask<String, Integer, Bitmap> {
	private ImageView Image = null;
	/**
	 * Keyed by URL. Soft references let the collector free bitmaps under memory pressure, so a
	 * present key does not guarantee a usable bitmap.
	 */
	public static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	int position;

	public AsyncTaskImageLoad3(ImageView img, int pos) {
		Image = img;
		position = pos;
	}

	@Override
	protected Bitmap doInBackground(String... params) {

		if (imageCache.containsKey(params[0])) {
			SoftReference<Bitmap> softReference = imageCache.get(params[0]);
			// A cleared reference yields null and falls through to a fresh download.
			Bitmap bmp = softReference.get();
			if (bmp != null) {
				return bmp;
			}
		}

		try {
			URL url = new URL(params[0]);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			int result = conn.getResponseCode();
			// Any status other than 200, or any exception, ends in returning null, so the view
			// keeps whatever it showed before.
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
				// The body is buffered whole because it has to be decoded twice from the same
				// bytes.
				byte[] b = bout.toByteArray();
				bout.flush();
				bout.close();
				bIn.close();

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(b, 0, b.length, opts);
				opt.inSampleSize = calcSampleSize(opts);
				opt.inPurgeable = true;
				// RGB_565 stores two bytes per pixel and drops alpha.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inInputShareable = true;
				opts.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeByteArray(b, 0, b.length, opt);

				imageCache.put(params[0], new SoftReference<Bitmap>(bmp));
				SearchActivity.hotimgmap.put(position, bmp);// 添加到hashMap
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
		// Sampling applies only when the source is larger than the target in both directions;
		// otherwise the result stays 1. Example: a 2000x1500 source and a 480x800 target give
		// round(4.17)=4 and round(1.88)=2, so the sample size is 4.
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
	 * Target size comes from the layout params, and WRAP_CONTENT becomes 0. Other negative values
	 * try the view's max size first; a size still 0 or less then takes the screen size.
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

		// MATCH_PARENT is negative too, so it lands here and uses the view's max width when one is
		// set.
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
