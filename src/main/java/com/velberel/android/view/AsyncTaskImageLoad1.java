/*
 * AsyncTask that loads a bitmap from a URL into a CircularImage. It follows the same cache,
 * download, bounds-decode and sample-size steps as the ImageView loader but has its own static
 * cache. On success it clears the view's background to transparent before setting the bitmap.
 * calcSampleSize depends on getImageSize, which may read ImageView's max-size fields by reflection
 * on the CircularImage.
 */
package com.velberel.android.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AsyncTaskImageLoad1 extends AsyncTask<String, Integer, Bitmap> {

    /**
     * Target view, used for sizing during decoding and updated in onPostExecute.
     */
    private CircularImage Image = null;
    /**
     * Separate from the other loaders' caches: a URL already cached there is downloaded again
     * here.
     */
    public static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    public AsyncTaskImageLoad1(CircularImage img) {
        this.Image = img;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        Bitmap map = null;

        //先从内存中去
        if (imageCache.containsKey(params[0])) {
            SoftReference<Bitmap> softReference = imageCache.get(params[0]);
            // A cleared soft reference yields null and leads to a fresh download.
            map = softReference.get();
            if (map != null) {
                return map;
            }
        }
        try {

            URL url;
            url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Bounds only the connect phase to 5000 ms; reading the body has no timeout set here.
            conn.setConnectTimeout(5000);
            int result = conn.getResponseCode();
            // Non-200 responses return null and cache nothing.
            if (result == 200) {
                Log.i("bbb", "result:" + params[0]);
                InputStream input = null;

                BitmapFactory.Options opt = new BitmapFactory.Options();
                input = conn.getInputStream();
                BufferedInputStream bIn = new BufferedInputStream(input);
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                byte[] buffer = new byte[64 * 1024];
                int len = 0;
                while ((len = bIn.read(buffer)) != -1) {
                    bout.write(buffer, 0, len);
                }
                // The full body is buffered so it can be decoded twice: bounds first, pixels
                // second.
                byte[] b = bout.toByteArray();
                bout.flush();
                bout.close();
                bIn.close();

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // This pass only fills outWidth and outHeight for calcSampleSize.
                BitmapFactory.decodeByteArray(b, 0, b.length, opts);
                // Example: a 900x900 image into a 300x300 target gives sample size 3, about one
                // ninth of the pixels.
                opt.inSampleSize = calcSampleSize(opts);
                opt.inPurgeable = true;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inInputShareable = true;

                opts.inJustDecodeBounds = false;
                map = BitmapFactory.decodeByteArray(b, 0, b.length, opt);

                imageCache.put(params[0], new SoftReference<Bitmap>(map));
                return map;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取图片的压缩值
    private int calcSampleSize(BitmapFactory.Options opts) {
        int sampleSize;
        ImageSize imageViewSize = getImageSize();
        int reqHeight = imageViewSize.imgHeight;
        int reqWidth = imageViewSize.imgWidth;
        // If the image is not larger than the target in both width and height, the sample size
        // stays 1.
        if (reqHeight < opts.outHeight && reqWidth < opts.outWidth) {
            int widthRatio = Math.round((float) opts.outWidth / (float) reqWidth);
            int heightRatio = Math.round((float) opts.outHeight / (float) reqHeight);
            // The larger ratio wins: a 1600x400 image into 400x200 gives ratios 4 and 2, so sample
            // size 4.
            sampleSize = Math.max(widthRatio, heightRatio);
        } else {
            sampleSize = 1;
        }
        return sampleSize;
    }

    /**
     * 根据ImageView获适当的压缩的宽和高
     */
    private ImageSize getImageSize() {
        // WRAP_CONTENT maps to 0, and other negative sizes take the view's max size; a size still 0
        // or less (no max size set) takes the display's.
        ImageSize size = new ImageSize();
        ViewGroup.LayoutParams params = Image.getLayoutParams();
        int width = params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : params.width;
        int height = params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : params.height;
        if (width < 0)
            width = getImageViewFieldValue("mMaxWidth");
        DisplayMetrics metrics = Image.getResources().getDisplayMetrics();
        if (width <= 0) {
            width = metrics.widthPixels;
        }
        if (height < 0)
            height = getImageViewFieldValue("mMaxHeight");
        if (height <= 0) {
            height = metrics.heightPixels;
        }

        size.imgWidth = width;
        size.imgHeight = height;
        return size;
    }

    /**
     * 内部类
     */
    private class ImageSize {
        int imgWidth;
        int imgHeight;
    }

    /**
     * 通过反射获取imageview的某个属性值
     */
    private int getImageViewFieldValue(String fieldName) {
        // 0 signals "no usable value" to getImageSize, which then uses the display size.
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(Image);
            // Non-positive values and Integer.MAX_VALUE (an unbounded max) are treated as unset.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result, from a failed download or decode, changes nothing on the view.
        if (Image != null && result != null) {
            Image.setBackgroundColor(Color.TRANSPARENT);
            Image.setImageBitmap(result);
        }
        super.onPostExecute(result);
    }
}
