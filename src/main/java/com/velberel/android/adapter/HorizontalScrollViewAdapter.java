/*
 * Supplies the item views for a horizontal tag or brand strip. The id given to the constructor
 * picks which map key supplies the text. getView inflates one item per entry and shows the entry's
 * icon from CacheSetting.img_url when it has one. Views are not reused: every call inflates a new
 * one.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velberel.R;
import com.velberel.android.data.CacheSetting;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品列表标签栏（MyHorizontalScrollView）的数据：id 为 "1" 时是标签（tagName），否则是品牌（brandName）。
 * list 第 0 项是"全部"；有 icon 的项在文字前显示图标，没有则隐藏图标。
 */
public class HorizontalScrollViewAdapter {
	private Context mcontext;
	private ArrayList<HashMap<String, String>> list;
	private String nameKey;

	public HorizontalScrollViewAdapter(Context context, ArrayList<HashMap<String, String>> list, String id) {
		this.mcontext = context;
		this.list = list;
		// "1" reads tagName; any other id, including null, reads brandName.
		this.nameKey = "1".equals(id) ? "tagName" : "brandName";
	}

	public int getCount() {
		return list.size();
	}

	/** 生成第 position 个标签（布局 activity_index_gallery_item），不加入 parent。 */
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mcontext).inflate(R.layout.activity_index_gallery_item, parent, false);
		ImageView image = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
		TextView text = (TextView) view.findViewById(R.id.id_index_gallery_item_text);
		HashMap<String, String> item = list.get(position);
		text.setText(item.get(nameKey));
		String icon = item.get("icon");
		// A null or empty icon hides the image so the text stands alone. Otherwise Picasso loads
		// img_url plus the icon path into it.
		if (icon != null && icon.length() > 0) {
			Picasso.with(mcontext).load(CacheSetting.img_url + icon).into(image);
		} else {
			image.setVisibility(View.GONE);
		}
		return view;
	}
}
