/*
 * Lists info rows from maps: "title" goes into text, "name" into text1, and text2, drawn with the
 * font read from the iconfont asset, is shown only for rows whose "category" is "2". Each
 * position's view is inflated once from simple_list_goodsinfo, cached in lmap and rebound on every
 * call.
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
import com.velberel.android.view.AsyncTaskImageLoad1;
import com.velberel.android.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsinfoAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> list;
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private int width;
	private holder h;

	public GoodsinfoAdapter(Context mContext,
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
		// Returns the row's map at that position.
		return list.get(arg0);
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
		// The first call for a position inflates and caches the view; later calls reuse it through
		// lmap and take its holder from the view's tag.
		if (lmap.get(position) == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.simple_list_goodsinfo, null);
			h = new holder();
			h.text = (TextView) view.findViewById(R.id.text);
			h.text1 = (TextView) view.findViewById(R.id.text1);
			h.text2 = (TextView) view.findViewById(R.id.text2);
			lmap.put(position, view);
			view.setTag(h);
		} else {
			view = lmap.get(position);
			h = (holder) view.getTag();
		}
		h.text.setText(list.get(position).get("title"));
		h.text1.setText(list.get(position).get("name"));
		h.text2.setTypeface(iconfont);
		// text2 shows only for a row in category "2"; its cached view is set each time.
		if (!"2".equals(list.get(position).get("category"))){
			h.text2.setVisibility(View.GONE);
		} else {
			h.text2.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	static class holder {

		TextView text, text1, text2;

	}

	private void LoadImage(CircularImage img, String path) {
		AsyncTaskImageLoad1 async = new AsyncTaskImageLoad1(img);
		async.execute(path);
	}
}
