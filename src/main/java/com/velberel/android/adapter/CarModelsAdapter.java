/*
 * Lists car models: each row shows the row's "carModelName" in row_title, and row_youjian is drawn
 * with the font read from the iconfont asset. Each position inflates mark_row_view once, keeps it
 * in lmap, and has its title set again on every call.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velberel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CarModelsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> list;
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private holder h;
	public CarModelsAdapter(Context mContext,
			ArrayList<HashMap<String, String>> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position rather than the row's map; callers that need the data must read
		// list at that index.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		// The font is read from the asset on every getView call.
		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(),"iconfont/iconfont.ttf");
		View view;
		// The first call for a position inflates and caches the view; later calls reuse it and
		// look up the holder through the view's tag.
		if (lmap.get(position) == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.mark_row_view, null);
			h = new holder();
			h.row_title = (TextView) view.findViewById(R.id.row_title);
			h.row_youjian = (TextView) view.findViewById(R.id.row_youjian);
			lmap.put(position, view);
			view.setTag(h);
		} else {
			view = lmap.get(position);
			h = (holder) view.getTag();
		}
		h.row_title.setText(list.get(position).get("carModelName"));
		h.row_youjian.setTypeface(iconfont);
		return view;
	}

	static class holder {
		TextView row_title,row_youjian;
	}

}
