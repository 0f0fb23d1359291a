/*
 * Renders order-history rows from a list of string maps. getView either reuses the row cached for
 * its position or inflates a new one and stores its view holder as the tag. It then fills the
 * owner name, a five-glyph star rating drawn with an asset icon font, the score, the car code, the
 * product count and a state label. The shared field h is reassigned at the start of every getView
 * call and read only within that call. Every value is read by key from the map at the requested
 * position, so a missing or non-numeric "carEvaScore" makes the Double parse throw.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.view.AsyncTaskImageLoad1;
import com.velberel.android.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAdapter extends BaseAdapter {
	/**
	 * Each map is one row, read by the keys "carOwner", "carEvaScore", "carCodeId", "productNum"
	 * and "state"; the field holds the caller's list itself, so changes the caller makes show up
	 * on the next getView.
	 */
	private ArrayList<HashMap<String, String>> list;

	/**
	 * Maps a position to the row view built for it; an entry is added the first time a position is
	 * shown and returned on every later call for that position.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private Context mContext = null;
	/**
	 * Scratch holder: getView sets it from either a new holder or the cached row's tag before any
	 * field is read.
	 */
	private holder h;
	private int width;

	public HistoryAdapter(Context myContext,
			ArrayList<HashMap<String, String>> mlist) {
		this.mContext = myContext;
		this.list = mlist;
	}

	public int getCount() {

		return list.size();
	}

	/**
	 * Returns the boxed position, not the row map, so callers that need the data must index the
	 * list themselves.
	 */
	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View contentView, ViewGroup arg2) {

		// The icon font is applied to the five rating views so that the zan string renders as a
		// glyph rather than plain text.
		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(),
				"iconfont/iconfont.ttf");

		View row = contentView;

		// Rows are cached per position rather than recycled
		if (lmap.get(position) == null) {

			// Inflated with no parent, so the row's own layout parameters are applied only once
			// the list attaches it.
			row = LayoutInflater.from(mContext).inflate(
					R.layout.simple_list_history, null);

			h = new holder();

			h.history_text1 = (TextView) row.findViewById(R.id.history_text1);
			h.history_text2 = (TextView) row.findViewById(R.id.history_text2);
			h.history_text3 = (TextView) row.findViewById(R.id.history_text3);
			h.history_text4 = (TextView) row.findViewById(R.id.history_text4);
			h.history_text5 = (TextView) row.findViewById(R.id.history_text5);
			h.history_text6 = (TextView) row.findViewById(R.id.history_text6);
			h.history_text7 = (TextView) row.findViewById(R.id.history_text7);
			h.history_text8 = (TextView) row.findViewById(R.id.history_text8);
			h.history_text9 = (TextView) row.findViewById(R.id.history_text9);
			h.history_text10 = (TextView) row.findViewById(R.id.history_text10);
			h.history_text11 = (TextView) row.findViewById(R.id.history_text11);
			h.history_text12 = (TextView) row.findViewById(R.id.history_text12);

			// The holder is stored as the tag so the else branch can recover the twelve looked-up
			// views without calling findViewById again.
			lmap.put(position, row);
			row.setTag(h);
		} else {
			row = lmap.get(position);
			h = (holder) row.getTag();
		}

		h.history_text1.setText(list.get(position).get("carOwner"));

		h.history_text2.setTypeface(iconfont);
		h.history_text3.setTypeface(iconfont);
		h.history_text4.setTypeface(iconfont);
		h.history_text5.setTypeface(iconfont);
		h.history_text6.setTypeface(iconfont);

		// Highlight one star per rounded score point
		if (Double.valueOf(list.get(position).get("carEvaScore")) < 1.5) {
			h.history_text2.setText(R.string.zan);
			h.history_text2.setTextColor(Color.parseColor("#f5ad36"));
		} else if (Double.valueOf(list.get(position).get("carEvaScore")) < 2.5) {
			h.history_text2.setText(R.string.zan);
			h.history_text2.setTextColor(Color.parseColor("#f5ad36"));
			h.history_text3.setText(R.string.zan);
			h.history_text3.setTextColor(Color.parseColor("#f5ad36"));
		} else if (Double.valueOf(list.get(position).get("carEvaScore")) < 3.5) {
			h.history_text2.setText(R.string.zan);
			h.history_text2.setTextColor(Color.parseColor("#f5ad36"));
			h.history_text3.setText(R.string.zan);
			h.history_text3.setTextColor(Color.parseColor("#f5ad36"));
			h.history_text4.setText(R.string.zan);
			h.history_text4.setTextColor(Color.parseColor("#f5ad36"));
		} else if (Double.valueOf(list.get(position).get("carEvaScore")) < 4.5) {
			h.history_text2.setText(R.string.zan);
			h.history_text2.setTextColor(Color.parseColor("#f5ad36"));
			h.history_text3.setText(R.string.zan);
			h.history_text3.setTextColor(Color.parseColor("#f5ad36"));
			h.history_text4.setText(R.string.zan);
			h.history_text4.setTextColor(Color.parseColor("#f5ad36"));
			h.history_text5.setText(R.string.zan);
			h.history_text5.setTextColor(Color.parseColor("#f5ad36"));
		} else {
			h.history_text2.setText(R.string.zan);
			h.history_text2.setTextColor(Color.parseColor("#f5ad36"));
			h.history_text3.setText(R.string.zan);
			h.history_text3.setTextColor(Color.parseColor("#f5ad36"));
			h.history_text4.setText(R.string.zan);
			h.history_text4.setTextColor(Color.parseColor("#f5ad36"));
			h.history_text5.setText(R.string.zan);
			h.history_text5.setTextColor(Color.parseColor("#f5ad36"));
			h.history_text6.setText(R.string.zan);
			h.history_text6.setTextColor(Color.parseColor("#f5ad36"));
		}

		// Shows the raw score string with the 分 suffix appended, so "3.7" displays as "3.7分".
		h.history_text7
				.setText(list.get(position).get("carEvaScore") + "分");
		h.history_text8.setText(list.get(position).get("carCodeId"));
		h.history_text9.setText(list.get(position).get("productNum"));

		// Comparing against the constant avoids a null pointer when "state" is absent. Values 1 to
		// 5 and 7 each get a label, "5" is also restyled with a red colour and a button
		// background, and "7" is greyed. Any other value leaves the label as the row already had
		// it.
		if ("1".equals(list.get(position).get("state"))) {
			h.history_text12.setText("配货");
		} else if ("2".equals(list.get(position).get("state"))) {
			h.history_text12.setText("出库");
		} else if ("3".equals(list.get(position).get("state"))) {
			h.history_text12.setText("延迟");
		} else if ("4".equals(list.get(position).get("state"))) {
			h.history_text12.setText("在途");
		} else if ("5".equals(list.get(position).get("state"))) {
			h.history_text12.setText("评价");
			h.history_text12.setTextColor(Color.parseColor("#f06060"));
			h.history_text12.setBackgroundResource(R.drawable.btn_assessbar);
		} else if ("7".equals(list.get(position).get("state"))) {
			h.history_text12.setText("已评价");
			h.history_text12.setTextColor(Color.GRAY);
		}

		return row;
	}

	static class holder {
		TextView history_text1;
		TextView history_text2;
		TextView history_text3;
		TextView history_text4;
		TextView history_text5;
		TextView history_text6;
		TextView history_text7;
		TextView history_text8;
		TextView history_text9;
		TextView history_text10;
		TextView history_text11;
		TextView history_text12;
	}

	/**
	 * Binds a new AsyncTaskImageLoad1 to the given image view and starts it with the path as its
	 * only argument.
	 */
	private void LoadImage(CircularImage img, String path) {
		AsyncTaskImageLoad1 async = new AsyncTaskImageLoad1(img);
		async.execute(path);
	}

}
