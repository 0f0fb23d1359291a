/*
 * Keeps decoded bitmaps in insertion order with a cursor that cycles through them. CreateGifImage
 * fills one from raw bytes by looping the GIFEncoder's moreFrames, decodeImage and nextFrame
 * calls, then calls clear. Callers read the current frame with getImage and advance with
 * nextFrame.
 */
package com.velberel.android.util;

import android.graphics.Bitmap;

import java.util.Vector;

public class GIFFrameManager {

	private Vector<Bitmap> frames;
	private int index;

	public GIFFrameManager() {
		frames = new Vector<Bitmap>(1);
		index = 0;
	}

	public void addImage(Bitmap image) {
		frames.addElement(image);
	}
 
	public int size() {
		return frames.size();
	}

	public Bitmap getImage() {
		// With no frames this returns null instead of indexing the empty vector.
		return (size() == 0) ? null : frames.elementAt(index);
	}

	public void nextFrame() {
		// Wraps to the first frame: with 3 frames the cursor goes 0, 1, 2, 0; with none it stays
		// 0.
		if (index + 1 < size()) {
			index++;
		} else {
			index = 0;
		}
	}
	
	public static GIFFrameManager CreateGifImage(byte[] bytedata) {
		GIFFrameManager manager;
		try {
		 	  manager = new GIFFrameManager();	  
		 	  GIFEncoder gifdecoder =new GIFEncoder(bytedata);	  
		 	  while(gifdecoder.moreFrames())
		 	  {
		 	    try {
		 		  	Bitmap bmp = gifdecoder.decodeImage();
		 		  	if(manager!=null && bmp!=null){
		 		  		manager.addImage(bmp);
		 		  	}
		 	    }catch(Exception e) {
		 	    	e.printStackTrace();
		 	    	// A frame that fails to decode ends the loop, but frames added before it are
		 	    	// kept and returned.
		 	    	break;
		 	    }
	 	    	gifdecoder.nextFrame();
		 	  }
		 	  gifdecoder.clear();
		  } catch (Exception e) {
			  // A failure outside the frame loop, such as in the GIFEncoder constructor, makes the
			  // whole result null.
			  manager = null;
			  e.printStackTrace();
		  }
		  return manager;
	}

}
