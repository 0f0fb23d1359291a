/*
 * Lists products as a picture with a name. Rows are cached per position in lmap, and each holder
 * is kept as the row tag. Every getView call builds the picture URL from CacheSetting.img_url plus
 * "productPic", starts a fresh AsyncTaskImageLoad on the row's image view, and sets "productName".
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.view.AsyncTaskImageLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class HomepageAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> list;

	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private Context mContext = null;
	private holder h;
	private int width;

	public HomepageAdapter(Context myContext,
			ArrayList<HashMap<String, String>> mlist) {
		this.mContext = myContext;
		this.list = mlist;
	}

	public int getCount() {

		return list.size();
	}

	/**
	 * Returns the boxed position rather than the row map.
	 */
	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View contentView, ViewGroup arg2) {

		Typeface.createFromAsset(mContext.getAssets(),
				"iconfont/iconfont.ttf");

		View row = contentView;

		// The passed-in contentView is ignored; the only source of reuse is the per-position
		// cache.
		if (lmap.get(position) == null) {

			row = LayoutInflater.from(mContext).inflate(
					R.layout.simple_list_homepage, null);

			h = new holder();

			h.imageView = (ImageView) row.findViewById(R.id.imageView);

			h.homepagetext1 = (TextView) row.findViewById(R.id.homepagetext1);

			lmap.put(position, row);
			row.setTag(h);
		} else {
			row = lmap.get(position);
			h = (holder) row.getTag();
		}

		// A new load task starts on every call, including when a cached row is shown again for the
		// same position.
		LoadImage(h.imageView, CacheSetting.img_url
				+ list.get(position).get("productPic"));

		h.homepagetext1.setText(list.get(position).get("productName"));

		return row;
	}

	static class holder {
		ImageView imageView;
		TextView homepagetext1;
	}

	/**
	 * Each call creates its own task bound to img and executes it with the full URL.
	 */
	private void LoadImage(ImageView img, String path) {
		AsyncTaskImageLoad async = new AsyncTaskImageLoad(img);
		async.execute(path);
	}
}
