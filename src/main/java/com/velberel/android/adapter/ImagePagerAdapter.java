package com.velberel.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shell: its later issue completes it.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private ArrayList<HashMap<String, String>> adlist;

	public ImagePagerAdapter(Context context, ArrayList<HashMap<String, String>> adlist) {
		this.adlist = adlist;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
