/*
 * Binds brand maps to branddialog_item rows that show "brandName" as text and an icon loaded by
 * Picasso from CacheSetting.img_url followed by "icon". There is no view cache: each getView call
 * inflates a new row and ignores the recycled view.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.data.CacheSetting;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class Dialog_brandAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, String>> list ;

	private Context mcontext;

	public Dialog_brandAdapter(ArrayList<HashMap<String, String>> mlist,Context context){
		list = mlist;
		mcontext = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Unlike the other adapters here, this returns the row's map.
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		View view = LayoutInflater.from(mcontext).inflate(R.layout.branddialog_item,null);
		String url = list.get(position).get("icon");
		String brandName = list.get(position).get("brandName");
		
		ImageView hiv = (ImageView) view.findViewById(R.id.dialogiv);
		TextView htv = (TextView)view.findViewById(R.id.dialogtv);
		htv.setText(brandName);
		// An empty "icon" skips the image request, leaving the image view as it was inflated.
		if (!"".equals(url)){
			Picasso.with(mcontext).load(CacheSetting.img_url+url).into(hiv);
		}
		// Padding in pixels: 5 left, 10 top, 0 right, 10 bottom.
		view.setPadding(5,10,0,10);
		return view;
	}

}
