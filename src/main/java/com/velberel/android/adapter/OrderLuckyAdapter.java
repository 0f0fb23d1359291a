/*
 * Shows one coupon image per map in the list, and the map's worth value picks the drawable.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velberel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderLuckyAdapter extends BaseAdapter
{
	
	private ArrayList<HashMap<String, String>> mcouponslist;// 数据集合
	private Context mContext;

	
	
	public OrderLuckyAdapter(Context context,ArrayList<HashMap<String, String>> couponslist)
	{
		mContext = context;
		mcouponslist = couponslist;
	}

	@Override
	public int getCount() {
		return mcouponslist.size();
	}

	@Override
	public Object getItem(int position) {
		return mcouponslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call and convertView is ignored, so no state carries over
		// between rows. The padding is 15 pixels on each side.
		final View view=View.inflate(mContext, R.layout.luckyticketsdialog, null);
			view.setPadding(15, 15, 15, 15);
			ImageView ivluckeytickets=(ImageView) view.findViewById(R.id.ivluckeytickets);
			String worth=mcouponslist.get(position).get("worth");    
			// Only worth "20" and "10" have their own drawables. Any other value, null included,
			// falls through to ivfive.
			if(("20").equals(worth)){
				ivluckeytickets.setBackgroundResource(R.drawable.ivtwenty);
			}else if(("10").equals(worth))
			{
				ivluckeytickets.setBackgroundResource(R.drawable.ivten);
			}else
			{
				ivluckeytickets.setBackgroundResource(R.drawable.ivfive);
			}
		
		return view;


	}


}
