/*
 * Lists car makers, each with an icon, a name and an icon-font glyph. Rows are cached per position
 * in lmap, with the holder kept as the row tag. Each getView call starts an AsyncTaskImageLoad3
 * that receives both the image view and the position, loading CacheSetting.img_url plus "icon",
 * and then sets "carMakerName".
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
import com.velberel.android.view.AsyncTaskImageLoad3;

import java.util.ArrayList;
import java.util.HashMap;

public class HotCarAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> list;

	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private Context mContext = null;
	private holder h;
	private int width;

	public HotCarAdapter(Context myContext,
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

		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(),
				"iconfont/iconfont.ttf");

		View row = contentView;
		// contentView is ignored; a row is inflated once per position and taken from lmap
		// afterwards.
		if (lmap.get(position) == null) {
			row = LayoutInflater.from(mContext).inflate(R.layout.row_view, null);
			h = new holder();

			h.row_img = (ImageView) row.findViewById(R.id.row_img);
			h.row_title = (TextView) row.findViewById(R.id.row_title);
			h.row_youjian = (TextView) row.findViewById(R.id.row_youjian);

			lmap.put(position, row);
			row.setTag(h);
		} else {
			row = lmap.get(position);
			h = (holder) row.getTag();
		}

		// The position is passed along with the view into the load task, and a new task starts on
		// every call, even for a cached row.
		LoadImage(h.row_img, CacheSetting.img_url + list.get(position).get("icon"), position);

		h.row_title.setText(list.get(position).get("carMakerName"));

		// Only the typeface is set here; the glyph text itself comes from the row_view layout.
		h.row_youjian.setTypeface(iconfont);

		return row;
	}

	static class holder {
		ImageView row_img;
		TextView row_title;
		TextView row_youjian;
	}
	
	private void LoadImage(ImageView img, String path,int position) {
		AsyncTaskImageLoad3 async = new AsyncTaskImageLoad3(img,position);
		async.execute(path);
	}
}
