/*
 * Binds product maps to goods-list rows that show a product image, a badge image in imageView1,
 * the product name and one or two prices. Each bind starts a background load of "productPic", then
 * chooses the badge from "promotionId", "objectType" and the stock fields. Text depends on the
 * static CacheSetting.isVip: VIP users see the name with a coloured "[name]" suffix, a promotion
 * or VIP price, and the normal price struck through; other users see only the normal price and no
 * badge. Views are cached per position in lmap and rebound on every call.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.view.AsyncTaskImageLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Position-keyed view cache; a position's view is inflated once and reused only for that
	 * position.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private int width;
	private holder h;

	public GoodsListAdapter(Context mContext,
			ArrayList<HashMap<String, String>> list,String type) {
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
		if (lmap.get(position) == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.simple_list_goodslist, null);
			h = new holder();
			h.imageView = (ImageView) view.findViewById(R.id.imageView);
			h.imageView1 = (ImageView) view.findViewById(R.id.imageView1);
			h.homepagetext1 = (TextView) view.findViewById(R.id.homepagetext1);
			h.homepagetext2 = (TextView) view.findViewById(R.id.homepagetext2);
			h.homepagetext3 = (TextView) view.findViewById(R.id.homepagetext3);
			h.homepagetext4 = (TextView) view.findViewById(R.id.homepagetext4);
			lmap.put(position, view);
			view.setTag(h);
		} else {
			view = lmap.get(position);
			h = (holder) view.getTag();
		}
		// The product image load is started on every bind, including when the view came from the
		// cache.
		LoadImage(h.imageView, CacheSetting.img_url	+ list.get(position).get("productPic"));
		// Badge choice. Example: promotionId "12" with objectType "1" and promotionStock "5" loads
		// the promotionIcon image; a promotionStock of "0" or a missing one sets rob_white
		// instead. Any other objectType applies the same test to "stock", with sellout_white as
		// the fallback.
		if (list.get(position).get("promotionId") != null
				&& !"".equals(list.get(position).get("promotionId"))) {//判断是否有活动
			if ("1".equals(list.get(position).get("objectType"))) {//判断活动类型
				// Null is checked before Integer.valueOf, but a stock value that is present must
				// parse as an integer or a NumberFormatException escapes getView.
				if (list.get(position).get("promotionStock") != null
						&& Integer.valueOf(list.get(position).get(
								"promotionStock")) > 0) {
					h.imageView1.setVisibility(View.VISIBLE);
					LoadImage(h.imageView1, CacheSetting.img_url
							+ list.get(position).get("promotionIcon"));
				} else {
					h.imageView1.setVisibility(View.VISIBLE);
					h.imageView1.setBackgroundResource(R.drawable.rob_white);
				}
			} else {
				if (list.get(position).get("stock") != null
						&& Integer.valueOf(list.get(position).get("stock")) > 0) {
					h.imageView1.setVisibility(View.VISIBLE);
					LoadImage(h.imageView1, CacheSetting.img_url
							+ list.get(position).get("promotionIcon"));
				} else {
					h.imageView1.setVisibility(View.VISIBLE);
					h.imageView1.setBackgroundResource(R.drawable.sellout_white);
				}
			}
		} else {
			// With no promotion, stock above zero hides the badge; zero or missing stock shows
			// sellout_white.
			if (list.get(position).get("stock") != null
					&& Integer.valueOf(list.get(position).get("stock")) > 0) {
				h.imageView1.setVisibility(View.GONE);
			} else {
				h.imageView1.setVisibility(View.VISIBLE);
				h.imageView1.setBackgroundResource(R.drawable.sellout_white);
			}

		}

		// The VIP flag is read on every bind, so rows bound after it changes show the other
		// layout.
		if (CacheSetting.isVip) {
			if (list.get(position).get("name") != null
					&& !"".equals(list.get(position).get("name"))) {
				// Example: productName "Oil" and name "VIP" give the text "Oil[VIP]", start 3 and
				// end 8; characters 0 to 3 are black and 3 to 8 are coloured.
				int start = list.get(position).get("productName").length();
				int end = (list.get(position).get("productName") + "[" + list
						.get(position).get("name") + "]").length();
				SpannableStringBuilder style = new SpannableStringBuilder(list
						.get(position).get("productName")
						+ "["
						+ list.get(position).get("name") + "]");
				style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// SPAN_EXCLUSIVE_INCLUSIVE makes the coloured span also cover any text inserted at
				// its end.
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#EE6A50")),
						start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				h.homepagetext1.setText(style);
			} else {
				h.homepagetext1.setText(list.get(position)
						.get("productName"));
			}

			// The same promotionId test as the badge picks promotionPrice; without a promotion,
			// vipPrice is shown.
			if (list.get(position).get("promotionId") != null
					&& !"".equals(list.get(position)
							.get("promotionId"))) {
				h.homepagetext2.setText("￥"
						+ list.get(position).get("promotionPrice"));
			} else {
				h.homepagetext2
						.setText("￥" + list.get(position).get("vipPrice"));
			}
			h.homepagetext3.setVisibility(View.VISIBLE);
			h.homepagetext3.setText("￥"
					+ list.get(position).get("normalPrice"));
		} else {
			h.homepagetext1.setText(list.get(position).get("productName"));
			// For non-VIP users the badge is hidden whatever the stock and promotion branches
			// chose above.
			h.imageView1.setVisibility(View.GONE);
			h.homepagetext2
					.setText("￥" + list.get(position).get("normalPrice"));
			h.homepagetext3.setVisibility(View.GONE);

		}
		// Runs on every path, including when homepagetext3 is hidden. The strike-through is
		// added to the paint's other flags, which stay.
		h.homepagetext3.getPaint().setFlags(h.homepagetext3.getPaint().getFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);

		return view;
	}

	static class holder {
		ImageView imageView, imageView1;
		TextView homepagetext1, homepagetext2, homepagetext3, homepagetext4;

	}

	private void LoadImage(ImageView img, String path) {
		AsyncTaskImageLoad async = new AsyncTaskImageLoad(img);
		async.execute(path);
	}
}
