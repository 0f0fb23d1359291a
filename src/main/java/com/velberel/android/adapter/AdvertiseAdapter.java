/*
 * Binds a list of advert maps to rows that each show one image, whose URL is CacheSetting.img_url
 * followed by the row's "adPic" value. Each position gets its own inflated view, kept in lmap and
 * handed back on every later call for that position. The image is taken from
 * HomepageActivity.imgmap when that map has an entry for the URL; otherwise an AsyncTaskImageLoad4
 * fetches it in the background.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velberel.R;
import com.velberel.android.activity.maintabs.HomepageActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.view.AsyncTaskImageLoad4;

import java.util.ArrayList;
import java.util.HashMap;

public class AdvertiseAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Views keyed by list position. A view inflated once for a position is reused only for that
	 * position, and the recycled view argument is never consulted.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private int width;
	/**
	 * Holder of the row bound most recently; it is reassigned on every getView call.
	 */
	private holder h;

	public AdvertiseAdapter(Context mContext,
			ArrayList<HashMap<String, String>> list, int width2) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.width = width2;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself rather than the row's map, so callers must index list to get
		// the data.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		System.out.println("AdvertiseAdapter view getview..................");
		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(),"iconfont/iconfont.ttf");
		View view;
		// Example: the first call for position 2 inflates simple_advertise and stores it; later
		// calls for position 2 take that view and its tagged holder.
		if (lmap.get(position) == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.simple_advertise, null);
			h = new holder();
			h.imageView = (ImageView) view.findViewById(R.id.imageView);
			lmap.put(position, view);
			view.setTag(h);
		} else {
			view = lmap.get(position);
			h = (holder) view.getTag();
		}

		// use the cached bitmap when available, otherwise load it asynchronously
		if(HomepageActivity.imgmap.get(CacheSetting.img_url
				+ list.get(position).get("adPic")) == null){
			System.out.println("ifififififififiif");
			LoadImage(h.imageView, CacheSetting.img_url
					+ list.get(position).get("adPic"));
		}else{
			System.out.println("elseelseelseelseelse");
			h.imageView.setImageBitmap(HomepageActivity.imgmap.get(CacheSetting.img_url
					+ list.get(position).get("adPic")));
		}

		return view;
	}

	/**
	 * Starts a new AsyncTaskImageLoad4 for the given view on every call, with the full image URL
	 * as its argument.
	 */
	private void LoadImage(ImageView img, String path) {
		AsyncTaskImageLoad4 async = new AsyncTaskImageLoad4(img);
		async.execute(path);
	}

	/**
	 * Stored as the view's tag so that a cached view's ImageView is found without another lookup.
	 */
	static class holder {

		ImageView imageView;
	}

}
