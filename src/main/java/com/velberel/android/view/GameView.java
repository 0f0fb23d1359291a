/*
 * Shows an animated GIF from a raw resource by redrawing itself on a timer. run posts an
 * invalidate about ten times per second, and each onDraw advances the GIFFrameManager one frame
 * and draws it at the top-left corner.
 */
package com.velberel.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.velberel.R;
import com.velberel.android.util.GIFFrameManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the loading GIF resource once. A background thread invalidates the view about every 100
 * ms; it stops when the view is detached and starts again when it is attached.
 */
public class GameView extends View implements Runnable {

	private GIFFrameManager mGIFFrameManager = null;
	private Paint mPaint = null;
	private Thread mThread = null;// 刷新线程

	public GameView(Context context) {
		super(context);
		InputStream fis = getResources().openRawResource(R.drawable.loading);// 这里是直接读取工程资源中的gif图片的例子
		byte[] b = fileConnect(fis);// 按字节读取文件的内容
		mGIFFrameManager = GIFFrameManager.CreateGifImage(b);
		mPaint = new Paint();
		(mThread = new Thread(this)).start();
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already starts a thread, so a new one is started only after a detach has
		// cleared the field.
		if (mThread == null) {
			(mThread = new Thread(this)).start();
		}
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mThread.interrupt();
		mThread = null;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Frames advance once per draw, so anything else that invalidates the view also advances
		// the animation.
		mGIFFrameManager.nextFrame();
		Bitmap b = mGIFFrameManager.getImage();// 这里就可以取得当前要显示的帧
		if (b != null)
			canvas.drawBitmap(b, 0, 0, mPaint);
	}

	/**
	 * 按字节读取文件的内容
	 *
	 * @param fis
	 * @return 内容byte[]
	 */
	public byte[] fileConnect(InputStream fis) {
		ByteArrayOutputStream byos = new ByteArrayOutputStream();
		try {
			int ch;
			// Reads one byte per call until end of stream, then closes both streams; an
			// IOException returns null.
			while ((ch = fis.read()) != -1) {
				byos.write(ch);
			}
			byte[] data = byos.toByteArray();
			byos.close();
			fis.close();
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void run() {
		while (!Thread.interrupted()) {
			try {
				Thread.sleep(100);
				postInvalidate();
			} catch (Exception e) {
				e.printStackTrace();
				// An interrupt from onDetachedFromWindow usually lands during sleep, which clears
				// the flag. Setting it again here makes the loop condition end the thread.
				Thread.currentThread().interrupt();
			}
		}
	}
}
