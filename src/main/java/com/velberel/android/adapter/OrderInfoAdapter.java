/*
 * Binds one order's product rows to a list, one row per map in the product list, while the
 * order-level map decides whether each row gets a button. Row views are built once per position,
 * cached in lmap, and filled with current data on every getView call. A button click either opens
 * GoodsInfoPicActivity with order and product fields in a bundle, or posts message 7 to the
 * caller's handler. The row position and pos travel along as strings.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.activity.maintabs.GoodsInfoPicActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.view.AsyncTaskImageLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderInfoAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> list;// 商品列表集合
	private HashMap<String, String> map;// 订单信息
	/**
	 * Caches each row view by its position and is never cleared. convertView is ignored, and a
	 * position keeps the same view for the adapter's life.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private Context mContext;
	/**
	 * Holds the holder of the row currently being bound, and each getView call overwrites it. The
	 * click listener never reads it.
	 */
	private holder viewHolder;
	private Handler handler;
	private int pos;
	private int width;
	static class holder {
		ImageView imageView;// 图片
		TextView orderinfo_text1;//商品名称
		TextView orderinfo_text2;//商品价格
		TextView orderinfo_text3;//商品数量
		TextView orderinfo_text4;
		TextView orderinfo_text5;

		Button order_button1;
	}

	/**
	 * Keeps the order map and product list as given, so later changes to them show on the next
	 * getView. Neither may be null, since getCount and getView read them directly.
	 */
	public OrderInfoAdapter(Context context,Handler handler,int pos,HashMap<String, String> orderinfo,
			ArrayList<HashMap<String, String>> prlist) {
		mContext = context;
		list = prlist;
		map=orderinfo;
		this.handler=handler;
		this.pos=pos;


	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Typeface iconfont = Typeface.createFromAsset(
                mContext.getAssets(), "iconfont/iconfont.ttf");
		View reView;
		// 每一个item创建后会存入Map集合中{position（key）=View(value)}，这样就不会重复创建。
		if (lmap.get(position) == null) {
			reView = View.inflate(mContext, R.layout.simple_list_orderinfo,
					null);

			viewHolder = new holder();

			viewHolder.imageView = (ImageView) reView
					.findViewById(R.id.imageView);//商品图片
			
			viewHolder.orderinfo_text1 = (TextView) reView
					.findViewById(R.id.orderinfo_text1);//商品名称
			
			viewHolder.orderinfo_text2 = (TextView) reView
					.findViewById(R.id.orderinfo_text2);//价格
			
			viewHolder.orderinfo_text3 = (TextView) reView
					.findViewById(R.id.orderinfo_text3);//数量

			
			
			
			viewHolder.order_button1 = (Button) reView
					.findViewById(R.id.order_button1);//申请退货按钮
			
			

			lmap.put(position, reView);
			reView.setTag(viewHolder);

		} else {

			reView = lmap.get(position);

			viewHolder = (holder) reView.getTag();
		}

			// Binding runs on both the new-view path and the cached-view path, so a cached row
			// still picks up current data. Each call also starts a new image load.
			LoadImage(viewHolder.imageView, CacheSetting.img_url+list.get(position).get("productPic"));

			viewHolder.orderinfo_text1.setText(list.get(position).get("productName"));
			
			// The price line is set only when productPrice is non-empty; for example, "99" gives
			// "价格：￥99". Otherwise the text from the layout or from an earlier bind stays.
			if(list.get(position).get("productPrice")!=null&&!"".equals(list.get(position).get("productPrice")))
			{
			viewHolder.orderinfo_text2.setText("价格：￥"+list.get(position).get("productPrice"));
			}
			viewHolder.orderinfo_text3.setText("数量："+list.get(position).get("proOrderNum"));
			
			// The button can show only when orderState is "5" or "6". There, proState "1" offers a
			// return request and "2" offers to cancel it. Every other proState and every other
			// order state hides the button.
			if(("5").equals(map.get("orderState"))||("6").equals(map.get("orderState")))
			{
				if(("1").equals(list.get(position).get("proState")))
				{
					viewHolder.order_button1.setVisibility(View.VISIBLE);
					viewHolder.order_button1.setText("申请退货");
				}
				else if(("2").equals(list.get(position).get("proState")))
				{
					viewHolder.order_button1.setVisibility(View.VISIBLE);
					viewHolder.order_button1.setText("取消退货");
				}
				else
				{
					viewHolder.order_button1.setVisibility(View.GONE);
				}
			}
			else
			{
				viewHolder.order_button1.setVisibility(View.GONE);
			}
			
			// A new listener replaces the old one on every bind. It reads proState at click time,
			// not at bind time, so the action follows the map's value at that moment.
			viewHolder.order_button1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(("1").equals(list.get(position).get("proState")))
					{
					Intent intent=new Intent(mContext,GoodsInfoPicActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("orderId", map.get("id"));
					bundle.putString("orderAddrId", map.get("orderAddress"));
					bundle.putString("proId", list.get(position).get("productId"));
					bundle.putString("productPic", list.get(position).get("productPic"));
					bundle.putString("productName", list.get(position).get("productName"));
					bundle.putString("proOrderNum", list.get(position).get("proOrderNum"));
					bundle.putString("productPrice", list.get(position).get("productPrice"));
					bundle.putString("proOrderId", list.get(position).get("id"));
					bundle.putString("position", String.valueOf(position));
					bundle.putString("pos", String.valueOf(pos));
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					}
					else if(("2").equals(list.get(position).get("proState")))
					{
						// Message 7 carries orderId, proOrderId and the row position in one map as
						// obj, and is sent to the handler at once.
						Map<String,String> koumap=new HashMap<String, String>();
						koumap.put("orderId", map.get("id"));
						koumap.put("proOrderId", list.get(position).get("id"));
						koumap.put("position", String.valueOf(position));
						handler.sendMessage(handler.obtainMessage(7,koumap));
					}

				}
			});
		
			return reView;


	}

	/**
	 * Starts a separate AsyncTaskImageLoad for the given view and URL. Nothing here cancels an
	 * earlier load on the same view.
	 */
	private void LoadImage(ImageView img, String url) {
		AsyncTaskImageLoad image = new AsyncTaskImageLoad(img);
		image.execute(url);
	}

}
