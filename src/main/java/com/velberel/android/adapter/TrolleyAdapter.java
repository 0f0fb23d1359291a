/*
 * Binds shopping-cart rows from a list of string maps, keeping one inflated view per position in
 * lmap and refreshing every field on each bind. Each row shows the product image, a check mark
 * driven by "isCheck", the struck-through normal price, the promotion price, a title that may
 * carry a coloured promotion name, and the quantity. In edit mode ("edited" is "1"), checked rows
 * swap the title for plus/minus controls and a delete button. User actions leave the adapter three
 * ways: the check image sends a broadcast, the edit toggle and quantity buttons post Handler
 * messages 9 and 7, and delete calls the Handler synchronously with message 6. Quantity changes
 * are written into the static TrolleyActivity.trlist, not into this adapter's list.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.activity.maintabs.TrolleyActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.view.AsyncTaskImageLoad;

import java.util.ArrayList;
import java.util.HashMap;

/**购物车列表适配器*/
public class TrolleyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Shared across calls and replaced on each getView, so listeners rely on the captured position
	 * and rowHolder rather than on this field.
	 */
	private holder h;
	private ArrayList<HashMap<String, String>> list;// 分组详细数据，商品展示需要
	/**
	 * Entries are never removed and convertView is ignored, so a view is kept for every position
	 * that has been shown.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>(); //按位置缓存每一行的视图
	private Handler handler;

	public TrolleyAdapter(Context context,
			ArrayList<HashMap<String, String>> list, Handler handler) {
		mContext = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(),
				"iconfont/iconfont.ttf");
		// A position bound before reuses its cached view and holder, and all state below is set
		// again on every bind, so a reused row always reflects the current map values.
		if (lmap.get(position) == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.simple_list_trolley, null);
			h = new holder();
			h.imageView = (ImageView) view.findViewById(R.id.imageView);
			h.img = (ImageView) view.findViewById(R.id.img);
			h.trolley_delete = (Button) view.findViewById(R.id.trolley_delete);
			h.trolley_text2 = (TextView) view.findViewById(R.id.trolley_text2);
			h.trolley_text3 = (TextView) view.findViewById(R.id.trolley_text3);
			h.trolley_text5 = (TextView) view.findViewById(R.id.trolley_text5);
			h.trolley_yuan = (TextView) view.findViewById(R.id.trolley_yuan);
			h.trolley_edit = (TextView) view.findViewById(R.id.trolley_edit);

			h.goodsinfopic_text1 = (TextView) view
					.findViewById(R.id.goodsinfopic_text1);
			h.goodsinfopic_text2 = (TextView) view
					.findViewById(R.id.goodsinfopic_text2);
			h.goodsinfopic_edit = (EditText) view
					.findViewById(R.id.goodsinfopic_edit);
			h.relative_goodsnum = (RelativeLayout) view
					.findViewById(R.id.relative_goodsnum);
			h.relative_goodsinfo = (RelativeLayout) view
					.findViewById(R.id.relative_goodsinfo);
			h.linear_num = (LinearLayout) view.findViewById(R.id.linear_num);
			h.line1 = view.findViewById(R.id.line1);
			h.line2 = view.findViewById(R.id.line2);

			lmap.put(position, view);
			view.setTag(h);
		} else {
			view = lmap.get(position);
			h = (holder) view.getTag();
		}
		// Starts a new asynchronous load on every bind, even for a cached row, using the image
		// base URL followed by "proPic".
		LoadImage(h.imageView, CacheSetting.img_url
				+ list.get(position).get("proPic"));// 加载图片	
		// Only the exact string "0" counts as unchecked; any other value, including a missing key,
		// shows the checked drawable and the edit button.
		if ("0".equals(list.get(position).get("isCheck"))) {// 选择状态
			h.img.setBackgroundResource(R.drawable.choose);
			h.trolley_edit.setVisibility(View.INVISIBLE);
		} else {
			h.img.setBackgroundResource(R.drawable.choosed);
			h.trolley_edit.setVisibility(View.VISIBLE);
		}
		// The divider under the last row is hidden; every other row shows it.
		if(position==list.size()-1){
			h.line1.setVisibility(View.GONE);
		} else {
			h.line1.setVisibility(View.VISIBLE);
		}

		h.trolley_text2.setText(list.get(position).get("proName"));// 商品标题
		// 原价格
		try {
			h.trolley_yuan.setText("￥" + list.get(position).get("normalPrice"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		h.trolley_yuan.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		if (list.get(position).get("promotionName") != null
				&& !"".equals(list.get(position).get("promotionName"))) { // 有活动：名
			// For proName "Tea" and promotionName "Sale", the text is "Tea[Sale]", so tall is 3
			// and all is 9: characters 0 to 3 are black and 3 to 9, brackets included, take the
			// promotion colour.
			int tall = list.get(position).get("proName").length();
			int all = (list.get(position).get("proName") + "[" + list.get(
					position).get("promotionName") + "]").length();
			SpannableStringBuilder style = new SpannableStringBuilder(list
					.get(position).get("proName")
					+ "["
					+ list.get(position).get("promotionName") + "]");
			style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, tall,//商品名为黑色
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#EE6A50")), tall, all,//活动名为橙红色
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			h.trolley_text2.setText(style);
			h.trolley_text3.setText("￥" + list.get(position).get("promotionPrice"));
		} else {
			h.trolley_text2.setText(list.get(position).get("proName"));// 商品标题
			h.trolley_text3.setText("￥" + list.get(position).get("promotionPrice"));
		}
		h.trolley_text5.setText("数量:" + list.get(position).get("proNum"));

		h.goodsinfopic_edit.setText(list.get(position).get("proNum"));// 数量
		h.goodsinfopic_text1.setTypeface(iconfont);
		h.goodsinfopic_text2.setTypeface(iconfont);
		// In edit mode a checked row hides its title and quantity label and shows the plus/minus
		// controls and delete button, while an unchecked row keeps its normal layout; outside edit
		// mode the controls and delete are always hidden.
		if ("1".equals(list.get(position).get("edited"))) {// 编辑状态
			h.trolley_edit.setText("完成");
			if ("1".equals(list.get(position).get("isCheck"))) {// 选择状态
				h.trolley_text2.setVisibility(View.INVISIBLE);// 设置商品标题不可见
				h.relative_goodsnum.setVisibility(View.INVISIBLE);
				h.linear_num.setVisibility(View.VISIBLE);
				h.trolley_delete.setVisibility(View.VISIBLE);
			} else {
				h.linear_num.setVisibility(View.INVISIBLE);
				h.trolley_delete.setVisibility(View.INVISIBLE);
				h.trolley_text2.setVisibility(View.VISIBLE);
				h.relative_goodsnum.setVisibility(View.VISIBLE);
			}
		} else {
			h.trolley_edit.setText("修改数量");
			h.linear_num.setVisibility(View.INVISIBLE);
			h.trolley_delete.setVisibility(View.INVISIBLE);

			h.trolley_text2.setVisibility(View.VISIBLE);
			h.relative_goodsnum.setVisibility(View.VISIBLE);
		}

		// 商品信息内点击事件监听
		h.img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.i("aaa", "position:" + position);
				// Both branches broadcast the same extras except mark, which is true when the row
				// was unchecked (being selected) and false otherwise. For promotionPrice "2.5" and
				// proNum "3", num is 3 and price is 7.5. The adapter does not change isCheck
				// itself; the receiver of the broadcast has to.
				if ("0".equals(list.get(position).get("isCheck"))) {
					Intent intent = new Intent();// 发送广播进行通讯
					intent.setAction("com.velberel.trolley");
					intent.putExtra("num", Integer.valueOf(list.get(position)
							.get("proNum")) * 1);// 商品数量
					intent.putExtra("price", Double.valueOf(list.get(position)
							.get("promotionPrice"))
							* Integer.valueOf(list.get(position).get("proNum")));// 价格
					intent.putExtra("mark", true);
					intent.putExtra("position", position);// 位置
					intent.putExtra("id", list.get(position).get("id"));
					mContext.sendBroadcast(intent);
				} else {
					Intent intent = new Intent();// 发送广播进行通讯
					intent.setAction("com.velberel.trolley");
					intent.putExtra("num", Integer.valueOf(list.get(position)
							.get("proNum")) * 1);// 商品数量
					intent.putExtra("price", Double.valueOf(list.get(position)
							.get("promotionPrice"))
							* Integer.valueOf(list.get(position).get("proNum")));// 价格
					intent.putExtra("mark", false);
					intent.putExtra("position", position);// 位置
					intent.putExtra("id", list.get(position).get("id"));
					mContext.sendBroadcast(intent);
				}
			}
		});

		h.trolley_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Message 9 carries the row position as obj; the keyboard is then hidden using the
				// clicked view's window token.
				handler.sendMessage(handler.obtainMessage(9, position));
				// 关闭输入法
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		// 当前行的控件，供点击时使用
		final holder rowHolder = h;

		// 商品数量内点击事件监听
		h.goodsinfopic_text1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reads the count from TrolleyActivity.trlist. With proNum "2" the value becomes
				// "1" and message 7 is sent; with "1" the row's delete button is clicked instead,
				// then message 7 is sent as well.
				int n = Integer.valueOf(TrolleyActivity.trlist.get(position)
						.get("proNum"));
				if (n > 1) {
					n = n - 1;
					TrolleyActivity.trlist.get(position).put("proNum",
							String.valueOf(n));
					handler.sendEmptyMessage(7);
				} else {
					// Uses rowHolder, captured while this row was bound, because h may already
					// point at a later row's holder when this click happens.
					rowHolder.trolley_delete.performClick();
					handler.sendEmptyMessage(7);
				}
			}
		});
		h.goodsinfopic_text2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Increments with no upper bound, so "3" becomes "4", and posts message 7 in the
				// same way as the minus button.
				int n = Integer.valueOf(TrolleyActivity.trlist.get(position)
						.get("proNum"));
				n = n + 1;
				TrolleyActivity.trlist.get(position).put("proNum",
						String.valueOf(n));
				handler.sendEmptyMessage(7);
			}
		});

		// 输入的数量进行监听
		// The watcher added at this row's last bind is taken off first, so one runs per row.
		h.goodsinfopic_edit.removeTextChangedListener(h.watcher);
		h.goodsinfopic_edit.addTextChangedListener(h.watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {// 正在输入和删除的参数

				// Empty input or exactly "0" leaves proNum unchanged and only sets hasNum. Other
				// text is parsed, so "007" is stored as "7"; non-digits or values past the int
				// range leave proNum unchanged.
				if ("".equals(s) || s == null || s.length() == 0) {
					TrolleyActivity.hasNum = true;
				} else if ("0".equals(s.toString())){
					TrolleyActivity.hasNum = true;
				} else {
					try {
						// Writes into TrolleyActivity.trlist only and sends no Handler message,
						// unlike the plus and minus buttons.
						TrolleyActivity.trlist.get(position).put("proNum",
								"" + Integer.valueOf(s.toString()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		h.trolley_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map passed on holds the row position, the product id from "proId" under
				// "id", and the cart entry id from "id" under "cartId".
				HashMap<String, String> hmap = new HashMap<String, String>();
				hmap.put("position", String.valueOf(position));
				hmap.put("id", list.get(position).get("proId"));
				hmap.put("cartId", list.get(position).get("id"));
				// handleMessage is called directly instead of sending the message, so the
				// handler's code runs at once on the clicking thread before onClick returns.
				handler.handleMessage(handler
						.obtainMessage(6, hmap));
			}
		});
		return view;
	}

	static class holder {
		ImageView img;// 选择按钮
		ImageView imageView;// 图片
		TextView trolley_text1;
		TextView trolley_text2;// 商品标题
		TextView trolley_yuan;// 原价格
		TextView trolley_text3;// 特价
		TextView trolley_text4;
		TextView trolley_text5;// 数量
		TextView trolley_text6;
		Button trolley_delete;
		TextView trolley_edit;
		TextView goodsinfopic_text1;
		TextView goodsinfopic_text2;
		EditText goodsinfopic_edit;
		TextWatcher watcher;// 数量输入的监听
		RelativeLayout relative_goodsnum;

		LinearLayout linear_num;

		RelativeLayout relative_goodsinfo;
		View line1;
		View line2;

	}

	/**
	 * Each call creates a new AsyncTaskImageLoad bound to the given ImageView and runs it with the
	 * single URL.
	 */
	private void LoadImage(ImageView imageItemIcon, String logo) { // 加载图片
		AsyncTaskImageLoad asyncTask = new AsyncTaskImageLoad(imageItemIcon);
		asyncTask.execute(new String[] { logo });
	}

}
