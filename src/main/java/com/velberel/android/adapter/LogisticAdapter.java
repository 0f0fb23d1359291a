/*
 * Draws a logistics timeline in which each row shows the "logistic" text, an icon-font glyph and
 * two connector segments. Rows are cached per position in lmap, with the holder as the tag. The
 * row's "state" value decides which connector segments are visible, so the line runs unbroken
 * between entries and stops at both ends.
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

public class LogisticAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> list;

	/**
	 * Keeps one inflated row per position; it is filled on first display and reused on later
	 * calls.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private Context mContext = null;
	private holder h;
	private int width;

	public LogisticAdapter(Context myContext,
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

		if (lmap.get(position) == null) {

			row = LayoutInflater.from(mContext).inflate(
					R.layout.simple_list_logistic, null);

			h = new holder();

			h.logistic_text1 = (TextView) row.findViewById(R.id.logistic_text1);
			h.logistic_text2 = (TextView) row.findViewById(R.id.logistic_text2);
			h.firstline=row.findViewById(R.id.firstline);
			h.secondline=row.findViewById(R.id.secondline);

			lmap.put(position, row);
			row.setTag(h);
		} else {
			row = lmap.get(position);
			h = (holder) row.getTag();
		}

		// Hide the timeline segment above the first entry and below the last one
      if("4".equals(list.get(position).get("state"))){
			// State "4" is treated as the first entry, so only its lower segment shows. State "1"
			// is the last, so only its upper segment shows. States "2" and "3" show both segments,
			// and any other value leaves the previous visibility unchanged.
			h.firstline.setVisibility(View.INVISIBLE);
			h.secondline.setVisibility(View.VISIBLE);
		}else if("3".equals(list.get(position).get("state"))){
			h.firstline.setVisibility(View.VISIBLE);
			h.secondline.setVisibility(View.VISIBLE);
		}else if("2".equals(list.get(position).get("state"))){
			h.firstline.setVisibility(View.VISIBLE);
			h.secondline.setVisibility(View.VISIBLE);
		}else if("1".equals(list.get(position).get("state"))){
			h.firstline.setVisibility(View.VISIBLE);
			h.secondline.setVisibility(View.INVISIBLE);
		}

		h.logistic_text1.setText(list.get(position).get("logistic"));
		// Only the font is set; the glyph text comes from the simple_list_logistic layout.
		h.logistic_text2.setTypeface(iconfont);

		return row;
	}

	static class holder {
		TextView logistic_text1;
		TextView logistic_text2;
		/**
		 * The segments are toggled INVISIBLE rather than GONE, so they keep their space and every
		 * row stays the same height and alignment.
		 */
		View firstline;
		View secondline;
	}

}
