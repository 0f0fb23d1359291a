/*
 * Lists flash-sale products with one freshly inflated row per map; the map's flag decides the
 * button look and the countdown (0 not started, 1 running, 2 over). getView formats the time field
 * through getTimeFromInt, which writes hourtime, mintime and sectime as shared fields. The same
 * getView call then copies those fields into the three time views. For running rows with stock
 * left, VIP users get a clickable button. The click validates and then pays on a background
 * thread, reporting back to mHandler with message codes 2, 3 or 9.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秒杀商品列表适配器
 */
public class SecKillAdapter extends BaseAdapter {
	/**
	 * These fields are shared across rows. Each getView call overwrites flag, and the three time
	 * strings hold whatever the last getTimeFromInt call or flag "2" branch set.
	 */
	private String flag;
	private String hourtime;
	private String mintime;
	private String sectime;

	private Context mContext;
	private List<Map<String, String>> mlist;
	private Handler mHandler;

	public SecKillAdapter(Context context, List<Map<String, String>> list, Handler handler) {
		mContext = context;
		mlist = list;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so listeners and colours never
		// carry over from another position.
		View reView = LayoutInflater.from(mContext).inflate(R.layout.sekill_list_item, null);
		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
		ImageView ivproduct = (ImageView) reView.findViewById(R.id.ivproduct);// 图片视图
		ImageView seckicon = (ImageView) reView.findViewById(R.id.seckicon);

		TextView killprice = (TextView) reView.findViewById(R.id.killprice);// 商品秒杀价
		TextView productdes = (TextView) reView.findViewById(R.id.productdes);// 商品介绍
		killprice.setTypeface(iconfont);
		productdes.setTypeface(iconfont);

		LinearLayout layout = (LinearLayout) reView.findViewById(R.id.llseckill);

		Button btnseckill = (Button) reView.findViewById(R.id.btnseckill);// 秒杀按钮
		btnseckill.setTypeface(iconfont);// 给按钮添加字体

		TextView showtime = (TextView) reView.findViewById(R.id.showtime);// 显示时间

		TextView tvtimehour = (TextView) reView.findViewById(R.id.tvtimehour);// 时
		TextView tvtimemin = (TextView) reView.findViewById(R.id.tvtimemin);// 分
		TextView tvtimesconds = (TextView) reView.findViewById(R.id.tvtimesconds);// 秒

		// 加载图片
		Picasso.with(mContext).load(CacheSetting.img_url + mlist.get(position).get("productPic")).into(ivproduct);
		Picasso.with(mContext).load(CacheSetting.img_url + mlist.get(position).get("seckIcon")).into(seckicon);
		killprice.setText("￥" + mlist.get(position).get("seckillPrice"));
		productdes.setText(mlist.get(position).get("productName"));

		flag = mlist.get(position).get("flag");

		if ("0".equals(flag)) {// 0.秒杀未开始
			String time = mlist.get(position).get("time");
			showtime.setText("即将开抢");
			showtime.setTextColor(Color.parseColor("#000000"));
			btnseckill.setText("秒杀");
			btnseckill.setTextColor(Color.parseColor("#000000"));
			btnseckill.setBackgroundColor(Color.parseColor("#dcdcdc"));
			// time is in milliseconds and must parse as a long. Dividing by 1000 gives whole
			// seconds for the countdown; for example, "3725000" becomes 3725 and shows 01, 02, 05.
			getTimeFromInt(Long.valueOf(time) / 1000);
		} else if ("1".equals(flag)) {// 秒杀正在进行时
			showtime.setText("正在抢购");
			showtime.setTextColor(Color.parseColor("#ff0000"));

			String time = mlist.get(position).get("time");
			// stockRest must parse as an integer here. Zero or less shows the sold-out text, and
			// the check further down then leaves the button without a listener.
			if (Integer.valueOf(mlist.get(position).get("stockRest")) <= 0) {// 抢购完了
				btnseckill.setText("抢光了");
				btnseckill.setTextColor(Color.parseColor("#000000"));
				btnseckill.setBackgroundColor(Color.parseColor("#f0f0f0"));
				btnseckill.setGravity(Gravity.CENTER);

			} else {
				// With stock left, only VIP users get the #ff0000 button. Other users see the
				// #f0f0f0 one, and the check below also leaves it without a listener.
				if (!CacheSetting.isVip) {
					btnseckill.setText("秒杀");
					btnseckill.setBackgroundColor(Color.parseColor("#f0f0f0"));
					btnseckill.setTextColor(Color.parseColor("#000000"));
				} else {
					btnseckill.setText("秒杀");
					btnseckill.setBackgroundColor(Color.parseColor("#ff0000"));
					btnseckill.setTextColor(Color.parseColor("#ffffff"));
				}
			}
			getTimeFromInt(Long.valueOf(time) / 1000);
		} else if ("2".equals(flag)) {// 活动完了
			showtime.setText("活动结束");
			showtime.setTextColor(Color.parseColor("#000000"));
			// An ended sale skips getTimeFromInt and shows 00 in all three fields.
			hourtime = "00";
			mintime = "00";
			sectime = "00";
			btnseckill.setBackgroundColor(Color.parseColor("#dcdcdc"));
			btnseckill.setTextColor(Color.parseColor("#000000"));
		}
		tvtimehour.setText(hourtime + "");
		tvtimemin.setText(mintime + "");
		tvtimesconds.setText(sectime + "");

		// The listener is attached only when all three conditions hold: flag "1", stockRest above
		// zero, and isVip. Every other row's button has no click handler.
		if ("1".equals(flag) && Integer.valueOf(mlist.get(position).get("stockRest")) > 0) {// 秒杀正在进行时并且抢购还有货
			if (CacheSetting.isVip) {
				btnseckill.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Both posts run on one new thread, validate first and then pay. Their
						// results reach the UI only through mHandler messages.
						new Thread(new Runnable() {

							@Override
							public void run() {

								Map<String, String> params = new HashMap<String, String>();
								params.put("apiId", CacheSetting.gen_key);
								params.put("functioncode", "seckilling.validate");
								// The token is built while the map holds only apiId and
								// functioncode. The product ids and userId are added after it.
								String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
								params.put("token", token);
								params.put("seckillProId", mlist.get(position).get("seckillProId"));
								params.put("productId", mlist.get(position).get("productId"));
								params.put("seckillId", mlist.get(position).get("seckillId"));
								// userId comes from the YPT preferences and is empty when it was
								// never stored.
								params.put("userId", mContext.getSharedPreferences("YPT", Context.MODE_PRIVATE).getString("userId", ""));
								String returnValue = HttpUtils.submitPostData(params, "utf-8", mContext);

								try {
									JSONObject jsondata = new JSONObject(returnValue);
									String isSuccess = jsondata.getString("isSuccess");
									// Validation has to pass before the pay request is sent. A
									// "false" result posts message 2 with the server text after
									// one second and stops here, and an unreadable answer does
									// the same with the network error text.
									if ("false".equals(isSuccess)) {// 资格验证失败，取消秒杀
										String noqualification = jsondata.getString("msg");
										Message msg = Message.obtain();
										msg.what = 2;
										msg.obj = noqualification;
										mHandler.sendMessageDelayed(msg, 1000);
										return;
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
									mHandler.sendMessageDelayed(mHandler.obtainMessage(2, "网络异常，请稍后再试！"), 1000);
									return;
								}

								// This is reached only after validation returned anything other
								// than "false". The pay request repeats the same ids under its own
								// function code and token.
								Map<String, String> parampay = new HashMap<String, String>();
								parampay.put("apiId", CacheSetting.gen_key);
								parampay.put("functioncode", "seckilling.pay");
								String tokenpay = SimpleTokenUtil.buildToken(parampay, CacheSetting.gen_secret);
								parampay.put("token", tokenpay);
								parampay.put("seckillProId", mlist.get(position).get("seckillProId"));
								parampay.put("productId", mlist.get(position).get("productId"));
								parampay.put("seckillId", mlist.get(position).get("seckillId"));
								parampay.put("userId", mContext.getSharedPreferences("YPT", Context.MODE_PRIVATE).getString("userId", ""));

								String returnValuepay = HttpUtils.submitPostData(parampay, "utf-8", mContext);
								try {
									JSONObject json_pay = new JSONObject(returnValuepay);
									String isSuccess = json_pay.getString("isSuccess");
									String msg = json_pay.getString("msg");
									// A failed purchase, or an unreadable answer, posts message 3
									// after one second. A success posts message 9 with the order
									// code right away.
									if ("false".equals(isSuccess)) {
										// 抢购失败
										Message msgpay = Message.obtain();
										msgpay.obj = msg;
										msgpay.what = 3;
										mHandler.sendMessageDelayed(msgpay, 1000);

									} else {
										// A success answer must include a record object with
										// orderCode. If either is missing, the JSONException path
										// sends message 3 instead.
										JSONObject json_payrecord = json_pay.getJSONObject("record");
										String orderCode = json_payrecord.getString("orderCode");
										Message msgdialog = Message.obtain();
										msgdialog.obj = orderCode;
										msgdialog.what = 9;
										mHandler.sendMessage(msgdialog);

									}
								} catch (JSONException e) {
									e.printStackTrace();
									mHandler.sendMessageDelayed(mHandler.obtainMessage(3, "网络异常，请稍后再试！"), 1000);
								}

							}
						}).start();

					}

				});
			}
		}

		return reView;

	}

	// 把秒数拆成时、分、秒，存入hourtime、mintime、sectime
	public String getTimeFromInt(long time) {

		// Hours wrap at 24, so whole days drop out of the display. For example, 90000 seconds
		// gives hour 25 % 24 = 1, shown as 01:00:00.
		long days = (time / (60 * 60 * 24));
		long hour = ((time / (60 * 60)) % 24);
		// Values below 10 get a leading zero, so each field is always two digits.
		if (hour >= 10) {
			hourtime = String.valueOf(hour);
		} else {
			hourtime = "0" + hour;
		}

		long minute = ((time / 60) % 60);
		if (minute >= 10) {
			mintime = String.valueOf(minute);
		} else {
			mintime = "0" + minute;
		}

		long second = ((time / 1) % 60);
		if (second >= 10) {
			sectime = String.valueOf(second);
		} else {
			sectime = "0" + second;
		}
		// getView ignores this returned text and reads only the three fields.
		return "还剩：" + hourtime + "小时" + mintime + "分" + sectime + "秒";
	}
}
