/*
 * Shows car-type rows from a list of maps, with the row title taken from "carTypeName". A "type"
 * of "0" hides the nested row_list and sets the icon-font glyph text youjian; any other value,
 * including a missing one, shows row_list and sets xiajian instead. Views are inflated once per
 * position, cached in lmap and rebound on each call.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CarMakersAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> list;
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private holder h;
	private static boolean[] state;

	
	public CarMakersAdapter(Context mContext,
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
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(),"iconfont/iconfont.ttf");
		View view;
		// Cache keyed by position: the first call for a position inflates row_view, and later
		// calls return that same view with its tagged holder.
		if (lmap.get(position) == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.row_view, null);
			h = new holder();
			h.row_img = (ImageView) view.findViewById(R.id.row_img);
			h.row_title = (TextView) view.findViewById(R.id.row_title);
			h.row_youjian = (TextView) view.findViewById(R.id.row_youjian);
			h.row_list = (ListView) view.findViewById(R.id.row_list);
			h.relative_row = (RelativeLayout) view
					.findViewById(R.id.relative_row);
			lmap.put(position, view);
			view.setTag(h);
		} else {
			view = lmap.get(position);
			h = (holder) view.getTag();
		}
		
		// Written as "0".equals so that a row with no "type" key falls into the else branch
		// instead of throwing.
		if ("0".equals(list.get(position).get("type"))){
			h.row_list.setVisibility(View.GONE);
			h.row_youjian.setText(R.string.youjian);
		}else{
			h.row_list.setVisibility(View.VISIBLE);
			h.row_youjian.setText(R.string.xiajian);
		}
		// The brand image is hidden on every row.
		h.row_img.setVisibility(View.GONE);
		h.row_title.setText(list.get(position).get("carTypeName"));
		// row_youjian draws its text with the font read from the iconfont asset.
		h.row_youjian.setTypeface(iconfont);
		return view;
	}

	static class holder {
		ImageView row_img; // 品牌图片
		ListView row_list; // car型号列表
		TextView row_title, row_youjian;
		RelativeLayout relative_row;
	}
}
