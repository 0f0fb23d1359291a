/*
 * AsyncTask that loads a list item's bitmap from a URL into an ImageView, remembering the item's
 * position. It reuses the same cache-then-download steps and bounds-based sample size as the other
 * loaders, with its own static cache. A freshly downloaded bitmap is also stored in
 * SearchActivity.imgmap under that position. onPostExecute sets the image on the main thread.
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

public class AsyncTaskImageLoad2 extends AsyncTask<String, Integer, Bitmap> {

    private ImageView Image = null;
    /**
     * Key under which a newly downloaded bitmap is put into SearchActivity.imgmap.
     */
    int position;
    /**
     * Per-class cache keyed by URL string; soft references may be cleared under memory pressure.
     */
    public static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    public AsyncTaskImageLoad2(ImageView img, int p) {
        this.Image = img;
        this.position = p;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        Bitmap map = null;
        //先从内存中去
        if (imageCache.containsKey(params[0])) {
            SoftReference<Bitmap> softReference = imageCache.get(params[0]);
            map = softReference.get();
            if (map != null) {
                // A cache hit returns early, so SearchActivity.imgmap is not updated for this
                // position.
                return map;
            }
        }
        try {
            URL url;
            url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Only the connection attempt is limited to 5000 ms.
            conn.setConnectTimeout(5000);
            int result = conn.getResponseCode();
            // Any other status returns null, leaving both caches unchanged.
            if (result == 200) {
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
                // Buffering the entire response allows a bounds-only decode followed by a full
                // decode of the same bytes.
                byte[] b = bout.toByteArray();
                bout.flush();
                bout.close();
                bIn.close();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(b, 0, b.length, opts);
                // Example: an 800x800 image into a 200x200 view gives sample size 4, a 200x200
                // bitmap.
                opt.inSampleSize = calcSampleSize(opts);
                opt.inPurgeable = true;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inInputShareable = true;

                opts.inJustDecodeBounds = false;
                map = BitmapFactory.decodeByteArray(b, 0, b.length, opt);

                imageCache.put(params[0], new SoftReference<Bitmap>(map));
                // Runs only after a successful download, storing the same bitmap put in
                // imageCache.
                SearchActivity.imgmap.put(position, map);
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
        // A sample size above 1 is used only when the image is larger than the target in both
        // dimensions.
        if (reqHeight < opts.outHeight && reqWidth < opts.outWidth) {
            int widthRatio = Math.round((float) opts.outWidth / (float) reqWidth);
            int heightRatio = Math.round((float) opts.outHeight / (float) reqHeight);
            // Example: 1000x500 into 250x250 gives ratios 4 and 2, so 4 is used and the height
            // drops to 125.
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
        // WRAP_CONTENT counts as 0, and other negative sizes use the view's max size; a size still
        // 0 or less (no max size set) uses the display's.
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
        // Returning 0 makes getImageSize fall back to the display size.
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(Image);
            // Zero, negative and Integer.MAX_VALUE readings are all treated as having no max size.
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
        // When loading failed the view keeps whatever it showed before.
        if (Image != null && result != null) {
            Image.setBackgroundResource(R.color.translate);
            Image.setImageBitmap(result);
        }
        super.onPostExecute(result);
    }
}
