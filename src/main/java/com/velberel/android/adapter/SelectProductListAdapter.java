/*
 * Lists products with one row per map; each row's badge, name and prices depend on promotion data,
 * stock and whether the user is VIP. Row views are built once per position, kept in lmap, and
 * re-bound on every call. VIP users see the promotion or VIP price with the normal price struck
 * through. Other users see the normal price as the main price and no badge.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

public class SelectProductListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> list;
	/**
	 * Never cleared, so a position keeps the same view for the adapter's life and convertView goes
	 * unused.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private Context mContext;
	private holder viewHolder;
	private int width;

	static class holder {
		ImageView imageView;// 图片
		ImageView imageView1;// 标记图片
		TextView homepagetext1;// 产品名称
		TextView homepagetext2;// 产品价格
		TextView homepagetext3;// 原价
		TextView homepagetext4;
	}

	public SelectProductListAdapter(Context context,
			ArrayList<HashMap<String, String>> prlist) {
		
		mContext = context;
		list = prlist;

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(),
				"iconfont/iconfont.ttf");
		View reView;
		// 每一个item创建后会存入Map集合中{position（key）=View(value)}，这样就不会重复创建。
		if (lmap.get(position) == null) {
			reView = View.inflate(mContext, R.layout.simple_list_productlist,
					null);
			viewHolder = new holder();

			viewHolder.imageView = (ImageView) reView
					.findViewById(R.id.imageView);
			viewHolder.imageView1 = (ImageView) reView
					.findViewById(R.id.imageView1);
			viewHolder.homepagetext1 = (TextView) reView
					.findViewById(R.id.homepagetext1);
			viewHolder.homepagetext2 = (TextView) reView
					.findViewById(R.id.homepagetext2);
			viewHolder.homepagetext3 = (TextView) reView
					.findViewById(R.id.homepagetext3);
			viewHolder.homepagetext4 = (TextView) reView
					.findViewById(R.id.homepagetext4);

			lmap.put(position, reView);
			reView.setTag(viewHolder);

		} else {
			reView = lmap.get(position);
			viewHolder = (holder) reView.getTag();
		}

		// A null or empty row map returns the view unfilled, keeping whatever an earlier bind left
		// in it.
		if (list.get(position) == null || list.get(position).size() == 0
				|| list.size() == 0) {
			return reView;
		}

		// 加载图片
		LoadImage(viewHolder.imageView,
				CacheSetting.img_url + list.get(position).get("productPic"));

		// 判断是否是活动
		if (list.get(position).get("promotionId") != null
				&& !"".equals(list.get(position).get("promotionId"))) {
			// 判断产品活动库存是否大于0
			if (list.get(position).get("promotionStock") != null
					&& Integer.valueOf(list.get(position).get("promotionStock")) > 0) {
				// A promotion row counts as in stock only if promotionStock is present and parses
				// above zero; then its icon loads into the badge. Otherwise the badge gets the
				// rob_white background. A non-numeric promotionStock throws.
				viewHolder.imageView1.setVisibility(View.VISIBLE);
				LoadImage(viewHolder.imageView1,
						CacheSetting.img_url
								+ list.get(position).get("promotionIcon"));

			} else {
				viewHolder.imageView1.setVisibility(View.VISIBLE);
				viewHolder.imageView1.setBackgroundResource(R.drawable.rob_white);

			}
		} else {
			// 判断产品库存
			if (list.get(position).get("stock") != null
					&& Integer.valueOf(list.get(position).get("stock")) > 0) {
				// Without a promotion, the badge hides when stock parses above zero. A missing or
				// zero stock shows sellout_white instead.
				viewHolder.imageView1.setVisibility(View.GONE);
			} else {
				viewHolder.imageView1.setVisibility(View.VISIBLE);
				viewHolder.imageView1
						.setBackgroundResource(R.drawable.sellout_white);
			}

		}

		// The badge set above stays only for VIP users, because the other branch hides it again.
		if (CacheSetting.isVip) {

			// 拼接产品名称和活动名称
			if (list.get(position).get("name") != null
					&& !"".equals(list.get(position).get("name"))) {

				// Colours productName black and the bracketed name #EE6A50. For example, "Tea" and
				// "Gift" give "Tea[Gift]" with start 3 and end 9. productName must be non-null
				// here.
				int start = list.get(position).get("productName").length();
				int end = (list.get(position).get("productName") + "["
						+ list.get(position).get("name") + "]").length();
				SpannableStringBuilder style = new SpannableStringBuilder(
						list.get(position).get("productName") + "["
								+ list.get(position).get("name") + "]");
				// 设置字体前景色
				style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 设置字体前景色
				style.setSpan(
						new ForegroundColorSpan(Color.parseColor("#EE6A50")),
						start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.homepagetext1.setText(style);

			} else {
				viewHolder.homepagetext1.setText(list.get(position).get(
						"productName"));
			}

			// 活动商品显示活动价，否则显示会员价
			if (list.get(position).get("promotionId") != null
					&& !"".equals(list.get(position).get("promotionId"))) {

				// An empty promotionPrice leaves the price text untouched rather than showing a
				// bare ￥.
				if (!"".equals(list.get(position).get("promotionPrice"))) {

					viewHolder.homepagetext2.setText("￥"
							+ list.get(position).get("promotionPrice"));
				}

			} else {
				viewHolder.homepagetext2.setText("￥"
						+ list.get(position).get("vipPrice"));
			}

			// Made visible again because the non-VIP branch hides it, and the cached view is
			// reused for this position.
			viewHolder.homepagetext3.setVisibility(View.VISIBLE);
			if (!"".equals(list.get(position).get("normalPrice"))) {
				viewHolder.homepagetext3.setText("￥"
						+ list.get(position).get("normalPrice"));
			}

		} else {
			viewHolder.homepagetext1.setText(list.get(position).get(
					"productName"));
			viewHolder.imageView1.setVisibility(View.GONE);

			// When normalPrice is empty, both price views keep their earlier state.
			if (!"".equals(list.get(position).get("normalPrice"))) {
				viewHolder.homepagetext2.setText("￥"
						+ list.get(position).get("normalPrice"));
				viewHolder.homepagetext3.setVisibility(View.GONE);
			}

		}
		// The strike-through flag is applied on every bind, whichever branch ran.
		viewHolder.homepagetext3.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		return reView;

	}

	/**
	 * Starts a separate AsyncTaskImageLoad per call, so a cached row starts a new load on each
	 * bind.
	 */
	private void LoadImage(ImageView img, String url) {
		AsyncTaskImageLoad image = new AsyncTaskImageLoad(img);
		image.execute(url);
	}
}
