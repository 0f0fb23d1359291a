/*
 * Decodes GIF bytes held in memory, frame by frame, onto one full-size ARGB canvas. The
 * constructor reads the header and global palette and composites the first frame. Callers then
 * alternate decodeImage, which turns the canvas into a bitmap, with nextFrame, which composites
 * the next image; moreFrames reports whether the last read found an image. Graphic control
 * settings read in readFrame apply only to the next image. Each image's disposal is carried out
 * just before the following image is drawn.
 */
package com.velberel.android.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * GIF 解码器(名字沿用旧称,实际是解码而非编码)。构造时读入第一帧,
 * 每帧按图形控制扩展的透明色与处置方式合成到整幅画布上;decodeImage 返回当前帧的整幅 ARGB_8888 位图,
 * nextFrame 读入下一帧,moreFrames 表示是否还有未取的帧。
 */
public class GIFEncoder {

	private byte[] mData;
	private int mPos;
	private int mWidth, mHeight;
	private int[] mGlobalTable;
	/** 合成后的整幅像素,及处置方式 3 时保存的上一幅 */
	private int[] mCanvas, mSaved;
	private boolean mHasFrame;
	/** 下一幅图像的图形控制扩展 */
	private int mDispose, mTransIndex = -1;
	/** 当前帧的处置方式与区域,在合成下一帧前生效 */
	private int mLastDispose, mLastX, mLastY, mLastW, mLastH;

	public GIFEncoder(byte[] data) {
		mData = data;
		// Only the three signature bytes are checked; 13 is the size of the header plus the
		// logical screen descriptor.
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			throw new IllegalArgumentException("not a GIF");
		}
		// Skips signature and version; sizes are little-endian, so bytes 0x40 0x01 give 320.
		mPos = 6;
		mWidth = readShort();
		mHeight = readShort();
		int packed = read();
		mPos += 2; // 背景色索引、像素宽高比
		if ((packed & 0x80) != 0) {
			// Palette size is 2 << low three bits: 0 gives 2 entries, 7 gives 256.
			mGlobalTable = readColorTable(2 << (packed & 7));
		}
		mCanvas = new int[mWidth * mHeight];
		readFrame();
	}

	public boolean moreFrames() {
		return mHasFrame;
	}

	public Bitmap decodeImage() {
		return Bitmap.createBitmap(mCanvas, mWidth, mHeight, Bitmap.Config.ARGB_8888);
	}

	public void nextFrame() {
		readFrame();
	}

	public void clear() {
		mData = null;
		mCanvas = null;
		mSaved = null;
		mHasFrame = false;
	}

	/** 跳过扩展块,读到下一个图像描述符并合成;遇到结尾或数据不全时 mHasFrame 为 false */
	private void readFrame() {
		mHasFrame = false;
		while (mPos < mData.length) {
			int b = read();
			if (b == 0x2C) {
				readImage();
				mHasFrame = true;
				return;
			} else if (b == 0x21) {
				// Only a graphic control extension is parsed: disposal comes from bits 2 to 4, and
				// the transparency index is used only when bit 0 is set; readBlocks then consumes
				// the block terminator.
				if (read() == 0xF9) {
					mPos++; // 块大小 4
					int packed = read();
					mDispose = (packed >> 2) & 7;
					mPos += 2; // 延时
					int trans = read();
					mTransIndex = (packed & 1) != 0 ? trans : -1;
				}
				readBlocks(); // 其余扩展整体跳过
			} else {
				// Any other introducer, including the trailer, ends reading with mHasFrame left
				// false.
				return; // 0x3B 结尾或无法识别
			}
		}
	}

	private void readImage() {
		int x = readShort(), y = readShort(), w = readShort(), h = readShort();
		int packed = read();
		// A local palette, if flagged, replaces the global one for this image only.
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : mGlobalTable;
		int minCodeSize = read();
		byte[] pixels = decodeLzw(readBlocks(), minCodeSize, w * h);

		// 先处理上一帧的处置方式
		if (mLastDispose == 2) {
			// Disposal 2 clears the previous image's rectangle to transparent zero; disposal 3
			// restores the canvas saved before that image was drawn.
			fill(mLastX, mLastY, mLastW, mLastH);
		} else if (mLastDispose == 3 && mSaved != null) {
			System.arraycopy(mSaved, 0, mCanvas, 0, mCanvas.length);
		}
		if (mDispose == 3) {
			// The snapshot is taken before drawing so that the next frame can undo this one.
			mSaved = mCanvas.clone();
		}

		int[] rows = new int[h];
		if ((packed & 0x40) != 0) { // 隔行扫描
			// Interlaced rows arrive in four passes; for h = 10, rows becomes 0, 8, 4, 2, 6, 1, 3,
			// 5, 7, 9, which maps the i-th decoded row to its screen line.
			int[] start = { 0, 4, 2, 1 }, step = { 8, 8, 4, 2 };
			int r = 0;
			for (int pass = 0; pass < 4; pass++) {
				for (int line = start[pass]; line < h; line += step[pass]) {
					rows[r++] = line;
				}
			}
		} else {
			for (int i = 0; i < h; i++) {
				rows[i] = i;
			}
		}
		for (int i = 0; i < h; i++) {
			int line = y + rows[i];
			for (int j = 0; j < w && line < mHeight; j++) {
				int index = pixels[i * w + j] & 0xFF;
				// A pixel that falls outside the canvas, matches the transparent index or lies
				// beyond the palette is left unchanged, so the earlier frame shows through.
				if (x + j < mWidth && index != mTransIndex && table != null && index < table.length) {
					mCanvas[line * mWidth + x + j] = table[index];
				}
			}
		}
		// Records this image's disposal and rectangle, then resets the control settings, so a
		// later image without its own extension is opaque and has no disposal.
		mLastDispose = mDispose;
		mLastX = x;
		mLastY = y;
		mLastW = w;
		mLastH = h;
		mDispose = 0;
		mTransIndex = -1;
	}

	private void fill(int x, int y, int w, int h) {
		for (int line = y; line < y + h && line < mHeight; line++) {
			for (int col = x; col < x + w && col < mWidth; col++) {
				mCanvas[line * mWidth + col] = 0;
			}
		}
	}

	/** LZW 解压,返回 count 个颜色索引(数据不足时其余为 0) */
	private static byte[] decodeLzw(byte[] data, int minCodeSize, int count) {
		byte[] out = new byte[count];
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		// With minCodeSize 8, clear is 256, end is 257, the first free code is 258 and codes start
		// 9 bits wide.
		int clear = 1 << minCodeSize, end = clear + 1;
		for (int c = 0; c < clear && c < 4096; c++) {
			suffix[c] = (byte) c;
		}
		int codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1, avail = clear + 2;
		int old = -1, first = 0, bits = 0, datum = 0, n = 0;
		for (int i = 0; i < data.length && n < count; i++) {
			// Codes are packed least-significant bit first across bytes, so datum collects bits
			// until a whole code is available.
			datum |= (data[i] & 0xFF) << bits;
			bits += 8;
			while (bits >= codeSize && n < count) {
				int code = datum & mask;
				datum >>>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					mask = (1 << codeSize) - 1;
					avail = clear + 2;
					old = -1;
					continue;
				}
				if (code == end) {
					return out;
				}
				// The first code after a clear is a literal; it only seeds old and first.
				if (old == -1) {
					out[n++] = suffix[code];
					old = first = code;
					continue;
				}
				int in = code, top = 0;
				// A code not yet in the table stands for the previous string plus that string's
				// own first byte.
				if (code >= avail) { // KwKwK
					stack[top++] = (byte) first;
					code = old;
				}
				// Walks the prefix chain and pushes bytes in reverse order; they are popped into
				// out further down.
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				stack[top++] = (byte) first;
				if (avail < 4096) {
					prefix[avail] = (short) old;
					suffix[avail] = (byte) first;
					avail++;
					// The width grows when the next free code reaches a power of two, so avail 512
					// moves codes from 9 to 10 bits; it stays at 12 bits once the table is full at
					// 4096.
					if ((avail & mask) == 0 && avail < 4096) {
						codeSize++;
						mask = (1 << codeSize) - 1;
					}
				}
				old = in;
				while (top > 0 && n < count) {
					out[n++] = stack[--top];
				}
			}
		}
		return out;
	}

	private int[] readColorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			// Each entry is three bytes, red, green and blue, made fully opaque.
			table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	/** 读出一串数据子块(直到长度为 0 的块) */
	private byte[] readBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while ((size = read()) > 0) {
			// A sub-block length that runs past the end is cut down to the bytes left.
			size = Math.min(size, mData.length - mPos);
			out.write(mData, mPos, size);
			mPos += size;
		}
		return out.toByteArray();
	}

	private int read() {
		// Past the end this returns 0, which readBlocks treats as a terminator.
		return mPos < mData.length ? mData[mPos++] & 0xFF : 0;
	}

	private int readShort() {
		return read() | (read() << 8);
	}
}
