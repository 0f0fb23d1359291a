/*
 * Builds brand tiles for a horizontal strip. Each getView inflates a fresh item and ignores
 * convertView. It shows "brandName", loads "icon" through Picasso with the CacheSetting.img_url
 * prefix, and pads each item horizontally so that four of them fit across the screen.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.data.CacheSetting;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalListViewAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> list;
	private Context mcontext;
	
	public HorizontalListViewAdapter(ArrayList<HashMap<String, String>> mlist,Context context)
	{
		this.list=mlist;
		this.mcontext=context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView=null;
		currentView=LayoutInflater.from(mcontext).inflate(R.layout.horital_list_item, null);
		String url=list.get(position).get("icon");
		String brandName=list.get(position).get("brandName");
		ImageView hiv=(ImageView) currentView.findViewById(R.id.hiv);
		TextView htv=(TextView) currentView.findViewById(R.id.htv);
		htv.setText(brandName);
		// An empty icon value skips the Picasso request, so the image view keeps whatever the
		// layout gives it.
		if(!"".equals(url)){
			Picasso.with(mcontext).load(CacheSetting.img_url+url).into(hiv);
		}
		WindowManager wm=(WindowManager)mcontext.getSystemService(Context.WINDOW_SERVICE);
		hiv.getMeasuredWidth();
		int widtha = wm.getDefaultDisplay().getWidth();
		// Worked case: at density 2.0, 28dp becomes (int)(56.5) = 56 px. On a 1080 px wide screen
		// each side then gets (1080 − 4 × 56) / 18 = 47 px of padding.
		int dp = 28;
		final float scale = mcontext.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
	    int  widthpx = (int) (dp * scale + 0.5f);
		// Spread four 28dp items evenly across the screen width
		currentView.setPadding((widtha-widthpx*4)/18, 5, (widtha-widthpx*4)/18, 5);
		
		return currentView;
	}

}
