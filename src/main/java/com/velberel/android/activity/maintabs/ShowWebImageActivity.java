/*
 * Shows a single web image full screen in a zoomable view. The URL comes from the intent's "image"
 * extra and is also shown as text. A loading dialog is opened in onCreate. AsyncTaskImageLoad0
 * downloads the bytes with a GET and reads only the bounds first. It then decodes a bitmap
 * downsampled to the view's target size and caches it by URL under a soft reference. onPostExecute
 * puts the bitmap into the view and closes the dialog, whether or not loading succeeded.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.view.MyDialog;
import com.velberel.android.view.ZoomableImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ShowWebImageActivity extends Activity {
	/**
	 * Opened in onCreate and dismissed only by the image task's onPostExecute.
	 */
	Dialog dialog;
	private TextView goodsinfo_back;
	private RelativeLayout relative_back;
	private Typeface iconfont;
	private TextView imageTextView = null;
	private String imagePath = null;
	private ZoomableImageView imageView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webimage);
		// Full image URL; used both as the label text and as the download address.
		imagePath = getIntent().getStringExtra("image");
		iconfont = Typeface.createFromAsset(ShowWebImageActivity.this
				.getAssets(), "iconfont/iconfont.ttf");
		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		goodsinfo_back = (TextView) findViewById(R.id.goodsinfo_back);
		imageTextView = (TextView)findViewById(R.id.show_webimage_imagepath_textview);
		imageTextView.setText(imagePath);
		imageView = (ZoomableImageView)findViewById(R.id.show_webimage_imageview);
		dialog = new MyDialog(this, R.style.MyDialog);
		dialog.show();
		goodsinfo_back.setTypeface(iconfont);
		relative_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowWebImageActivity.this.finish();
			}
		});
		Log.i("aaa", "imagePath:"+imagePath);
		LoadImage(imageView, imagePath);
	}
	
	private void LoadImage(ZoomableImageView img,String path){
		AsyncTaskImageLoad0 async=new AsyncTaskImageLoad0(img);
		async.execute(path);
	}
	
	/**
	 * Decodes a Drawable straight from the stream returned by URL.getContent(); any IOException
	 * goes to the caller.
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException{
		URL m = new URL(url);
		InputStream i = (InputStream) m.getContent();
		Drawable d = Drawable.createFromStream(i, "src");
		return d;
		
	}
	/**
	 * 图片加载
	 *
	 */
	public class AsyncTaskImageLoad0  extends AsyncTask<String, Integer, Bitmap>  {
		private ZoomableImageView Image=null;
		/**
		 * Bitmaps are held through SoftReference so the garbage collector can reclaim them under
		 * memory pressure. Each LoadImage call creates a new task, so this map starts empty for
		 * every load.
		 */
		public  HashMap<String,SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
		public AsyncTaskImageLoad0  (ZoomableImageView img){
			Image=img;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			// A cached entry whose bitmap has been reclaimed falls through to a fresh download.
			if(imageCache.containsKey(params[0])){
				SoftReference<Bitmap>softReference=imageCache.get(params[0]);
				Bitmap bitmap = softReference.get();
				if(bitmap != null){
					return bitmap;
				}
			}
			try{
			
				URL url =new URL(params[0]);
				HttpURLConnection conn =(HttpURLConnection) url.openConnection();
		    	conn.setRequestMethod("GET");
		    	// Connection attempts give up after 5 seconds; the exception is caught below and
		    	// the task yields null.
		    	conn.setConnectTimeout(5000);
		    	int code=conn.getResponseCode();
		    	// Any status other than 200, or any exception, makes the task return null, leaving
		    	// the view as it was.
		    	if( code == 200 ){
		            Log.i("bbb", "result:"+params[0]);
		    		ByteArrayOutputStream bout;
		    		final BitmapFactory.Options opt = new BitmapFactory.Options();
			    	InputStream input = conn.getInputStream();
			    	BufferedInputStream bIn = new BufferedInputStream(input);
			    	bout = new ByteArrayOutputStream ();
			    	byte[] buffer = new byte[1024 * 64];
			    	int len = 0;
			    	while((len=bIn.read(buffer))!=-1){
			    		bout.write(buffer, 0, len);
			    	}
			    	byte[] bytes = bout.toByteArray();
			    	bout.flush();	
			    	bout.close();
			    	bIn.close();
			    	
			    	// opts is used only for a bounds-only decode that reads the image size without
			    	// allocating pixels; opt carries the settings for the real decode.
			    	final BitmapFactory.Options opts = new BitmapFactory.Options();
			    	opts.inJustDecodeBounds = true;
			    	BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
			    	// E.g. a 4000x3000 image for a 1000x1000 target: widthRatio 4, heightRatio 3,
			    	// so inSampleSize 4 and about 1000x750 pixels are decoded.
			    	opt.inSampleSize = calcSampleSize(opts);
			    	opt.inPurgeable = true;
					// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving the
					// bitmap's memory.
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inInputShareable = true;
					opts.inJustDecodeBounds = false;
			    	Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0, bytes.length, opt);   	
			    	imageCache.put(params[0], new SoftReference<Bitmap>(bitmap));
			    	return bitmap;
		    
				
		         }
			}catch (Exception e) {
					e.printStackTrace();
			}
				return null;
		}
		/**
		 * Returns 1 unless the image exceeds the target in both width and height. In that case it
		 * returns the larger of the rounded width and height ratios, so the decoded image fits
		 * within the target in both dimensions.
		 */
		private int calcSampleSize(BitmapFactory.Options opts) {
			ImageSize size = getImageSize();
			int sampleSize = 1;
			int reqHeight = size.imgHeight;
			int reqWidth = size.imgWidth;
			// scale down only when the image is larger than the target in both dimensions
			if (reqHeight < opts.outHeight && reqWidth < opts.outWidth) {
				int widthRatio = Math.round((float) opts.outWidth / reqWidth);
				int heightRatio = Math.round((float) opts.outHeight / reqHeight);
				sampleSize = Math.max(widthRatio, heightRatio);
			}
			return sampleSize;
		}
		
		/**
		 * Target decode size in pixels, computed by getImageSize.
		 */
		private class ImageSize {
			int imgWidth;
			int imgHeight;
		}
		/**
		 * Fixed layout sizes are used as they are, and WRAP_CONTENT maps to 0. Display metrics are
		 * used when a value is still 0 or negative after the max-size field lookup.
		 */
		private ImageSize getImageSize() {
			
			ImageSize size = new ImageSize();
			ViewGroup.LayoutParams params = Image.getLayoutParams();
			int width =  params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : params.width;// Get layout width
			int height =  params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : params.height;// Get layout height
			
			// After WRAP_CONTENT is mapped to 0, only MATCH_PARENT (-1) remains negative here, and
			// only that case consults ImageView's private max-size field.
			if (width < 0) width = getImageViewFieldValue("mMaxWidth");// Get image max width
			
			final DisplayMetrics displayMetrics = Image.getResources().getDisplayMetrics();
			if (width <= 0) width = displayMetrics.widthPixels;
			if (height < 0) height = getImageViewFieldValue("mMaxHeight");// Get image max height
			if (height <= 0) height = displayMetrics.heightPixels;
			
			size.imgWidth = width;
			size.imgHeight = height;
			return size;
		}
		
		/**
		 * Reads a private int field of ImageView by reflection for the task's view. A missing
		 * field or any other exception prints the trace and returns 0.
		 */
		private int getImageViewFieldValue(String fieldName) {
			int value = 0;
			try {
				Field field = ImageView.class.getDeclaredField(fieldName);
				field.setAccessible(true);
				int fieldValue = (Integer) field.get(Image);				
				// Values outside 1..Integer.MAX_VALUE-1 count as unset, so the caller falls back
				// to the display size.
				if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
					value = fieldValue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}
		
		
			
		@Override
		protected void onPostExecute(Bitmap result){
			// Runs on the main thread. The background colour is cleared to fully transparent
			// before the bitmap is shown; a null result leaves the view untouched.
			if(Image!=null &&result!=null){
				Image.setBackgroundColor(0);
				Image.setImageBitmap(result);
			}
			 // Dismissed on both success and failure, so a failed load still closes the loading
			 // dialog.
			 dialog.dismiss();
			super.onPostExecute(result);
		}
		
	}
}
