/*
 * Shows contacts as selectable rows for order submission, each with a choose mark, the "contact"
 * value and the "phone" value. One inflated view per position is kept in lmap and returned again
 * on later calls, so convertView is never reused. The row whose index equals the static
 * SubmitOrderActivity.choose gets the choosed drawable, so a new choice only shows once the list
 * binds its rows again.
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
import com.velberel.android.activity.maintabs.SubmitOrderActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SubmitOrderAdapter extends BaseAdapter{
	private Context mContext;
	private holder h;
	private int width;
	private ArrayList<HashMap<String, String>> list;//分组详细数据，商品展示需要
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	public SubmitOrderAdapter(Context context,ArrayList<HashMap<String, String>> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the row's map, so callers must read list directly
		// for row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=convertView;
		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
		 //按位置缓存每一行的视图
		if (lmap.get(position) == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.simple_list_submitorder, null);
			h = new holder();
			h.submitordertext1=(ImageView) view.findViewById(R.id.submitordertext1);
			h.submitordertext2=(TextView) view.findViewById(R.id.submitordertext2);
			h.submitordertext3=(TextView) view.findViewById(R.id.submitordertext3);
			
			lmap.put(position, view);
			view.setTag(h);
		} else {
			view = lmap.get(position);
			h = (holder) view.getTag();
		}
		// Runs on every bind, cached or new, so a row that was chosen before switches back to the
		// choose drawable once choose moves elsewhere.
		if(position==SubmitOrderActivity.choose){
			h.submitordertext1.setBackgroundResource(R.drawable.choosed);
		}else{
			h.submitordertext1.setBackgroundResource(R.drawable.choose);
		}
		h.submitordertext2.setText(list.get(position).get("contact"));
		h.submitordertext3.setText(list.get(position).get("phone"));
		return view;
	}
	static class holder {
		ImageView submitordertext1;//选择按钮
		TextView submitordertext2;//姓名
		TextView submitordertext3;//电话
	}
}
