/*
 * Lists discount tickets. Each getView inflates a fresh view, formats "validateBeginTime" and
 * "validateEndTime" through DateUtils into a validity-period line, and picks a ticket image by the
 * "worth" value. The image is decoded through SolutionOOM.readBitMap.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.util.DateUtils;
import com.velberel.android.util.SolutionOOM;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTicketsAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> mLuckylist;
	private Context mContext;
	
	public MyTicketsAdapter(Context context,ArrayList<HashMap<String, String>> mlist){
		this.mContext=context;
		this.mLuckylist=mlist;
	}
	@Override
	public int getCount() {
		return mLuckylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mLuckylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating anew on every call ignores convertView, so no state from another row can carry
		// over.
		View view=LayoutInflater.from(mContext).inflate(R.layout.tickets_list_item, null);
		ImageView ivluckeytickets=(ImageView) view.findViewById(R.id.ivluckeytickets);
		TextView luckeydate=(TextView) view.findViewById(R.id.luckeydate);
		String begin=mLuckylist.get(position).get("validateBeginTime");
		String end=mLuckylist.get(position).get("validateEndTime");
		
		String worth =mLuckylist.get(position).get("worth");
		
		// Long.valueOf throws NumberFormatException when a time value is missing or not a whole
		// number, and that exception escapes getView.
		String sbengin=DateUtils.getDateToString(Long.valueOf(begin));
		
		String send=DateUtils.getDateToString(Long.valueOf(end));
		luckeydate.setText("有效日期:"+sbengin+"至"+send);
		// Only the worths "5", "10" and "20" have images; any other value leaves the image view as
		// the freshly inflated layout defines it.
		if ("10".equals(worth)) {
			Bitmap readBitMap = SolutionOOM.readBitMap(mContext, R.drawable.ivten);
			ivluckeytickets.setImageBitmap(readBitMap);
		} else if ("20".equals(worth)) {
			Bitmap readBitMap = SolutionOOM.readBitMap(mContext, R.drawable.ivtwenty);
			ivluckeytickets.setImageBitmap(readBitMap);
		} else if ("5".equals(worth)) {
			Bitmap readBitMap = SolutionOOM.readBitMap(mContext, R.drawable.ivfive);
			ivluckeytickets.setImageBitmap(readBitMap);
		}
		
		return view;
	}

}
