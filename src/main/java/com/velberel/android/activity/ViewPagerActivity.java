/*
 * Shows a first-launch guide: the images in pics become swipeable pages with an "n/total" hint.
 * The button commits islaunch to the "YPT" preferences, then opens MainActivity when islogin is
 * set, or LoginActivity otherwise. The views list is built once in onCreate and shared by the
 * adapter and the page listener, which reads its size for the hint.
 */
package com.velberel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.activity.maintabs.MainActivity;
import com.velberel.android.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页。离开时记下 islaunch，再像欢迎画面一样进入主界面或登录界面。
 */
public class ViewPagerActivity extends Activity {

	private static final int[] pics = { R.drawable.whatsnew_0, R.drawable.whatsnew_1, R.drawable.whatsnew_2 };
	private ViewPager viewpager;
	private Button pagebutton;
	private TextView tv_hint;
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);

		viewpager = (ViewPager) this.findViewById(R.id.viewpager);
		pagebutton = (Button) this.findViewById(R.id.pagebutton);
		tv_hint = (TextView) this.findViewById(R.id.tv_hint);

		// Each drawable becomes its own stretched ImageView, and the order of pics is the page
		// order.
		for (int pic : pics) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(pic);
			views.add(image);
		}
		viewpager.setAdapter(new ViewPagerAdapter(views));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so the second of three pages (position 1) shows "2/3".
				tv_hint.setText((position + 1) + "/" + views.size());
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The listener only reacts to page changes, so the hint for the first page is set here by
		// hand.
		tv_hint.setText("1/" + views.size());

		pagebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences("YPT", Activity.MODE_PRIVATE);
				// The flag is committed before either next screen starts, so it is saved whichever
				// branch is taken. A missing islogin counts as false and leads to the login
				// screen.
				preferences.edit().putBoolean("islaunch", true).commit();
				if (preferences.getBoolean("islogin", false)) {
					startActivity(new Intent(ViewPagerActivity.this, MainActivity.class));
				} else {
					startActivity(new Intent(ViewPagerActivity.this, LoginActivity.class));
				}
				// finish() keeps the guide off the back stack in both branches.
				finish();
			}
		});
	}
}
