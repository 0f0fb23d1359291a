/*
 * Shows a splash screen that plays a frame animation from a drawable resource. It keeps the back
 * key and every other key from acting while the screen is shown.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.velberel.R;

/**
* Description：初始加载	
*/
public class LoadingActivity extends Activity {
	private ImageView pic;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		pic=(ImageView) findViewById(R.id.pic);
		// The resource must be an animation-list, or the cast fails; start is called only after
		// the drawable is attached as the background.
		AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.anim.resource_loading);  
        pic.setBackgroundDrawable(animationDrawable);  
        animationDrawable.start();
	}
	
	/**
	 * 按键监听
	 */

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.getRepeatCount();
		}
		return false;

	}

}
