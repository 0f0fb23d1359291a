/*
 * Turns the user's selected cart items into an order and pays for it. onCreate reads the
 * totalPrice extra and seeds the contact list with the stored user when a phone number is known.
 * It also wires contact entry, pay type and coupon choice, and starts a worker that loads the
 * user's coupons. Submit runs submitRunnable on a worker thread: it posts order.insertOrder with
 * the chosen contact, address, coupon and pay type, then calls PayUtils.pay with the orderCode and
 * finalPrice from the response. handler gets 0 for a parse failure, 1 when coupons load, 2 with
 * the payment outcome and 3 with a server message.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.adapter.OrderLuckyAdapter;
import com.velberel.android.adapter.SubmitOrderAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.PayUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单：选联系人、填地址、选支付方式和优惠券，把购物车里选中的商品生成订单，再去支付。
 */
public class SubmitOrderActivity extends Activity {
	/**
	 * Indexes contactlist when the order is submitted. Being static, it would outlive this screen,
	 * so each onCreate resets it to 0.
	 */
	public static int choose = 0;// 选中的联系人

	private TextView text, changeprice, tvluckytickets, nocoupons;
	private EditText addnewcontact, addnewphone, address;
	private ImageView choosewx, choosezfb;
	private SubmitOrderAdapter adapter;
	private SharedPreferences preferences;
	Dialog dialog;

	private ArrayList<HashMap<String, String>> contactlist = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> couponslist = new ArrayList<HashMap<String, String>>();
	/**
	 * Whole units parsed from the totalPrice extra, used only for the shown amounts. The payment
	 * uses the server's finalPrice.
	 */
	private int totalPrice;// 应付金额
	private String payType = "1";// 1 微信支付，2 支付宝
	/**
	 * Stays null until a coupon is picked; while null, couponId is sent empty.
	 */
	private HashMap<String, String> coupon;// 选中的优惠券

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(SubmitOrderActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 优惠券
				// The empty label is hidden once at least one coupon has loaded. If the request
				// fails, what 1 is never sent and the label keeps its layout visibility.
				nocoupons.setVisibility(couponslist.size() > 0 ? View.GONE : View.VISIBLE);
				break;
			case 2:// 订单已生成，支付已结束
				if ((Boolean) msg.obj) {
					Toast.makeText(SubmitOrderActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SubmitOrderActivity.this, "支付未完成，请在我的订单中继续付款！", Toast.LENGTH_SHORT).show();
				}
				// Sent in both outcomes, because the order was created either way.
				sendBroadcast(new Intent("com.velberel.flush"));
				finish();
				break;
			case 3:
				Toast.makeText(SubmitOrderActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs_submitorder);
		preferences = getSharedPreferences("YPT", MODE_PRIVATE);
		// The extra must be an integer string; a value such as "12.5", or a missing extra, makes
		// Integer.valueOf throw.
		totalPrice = Integer.valueOf(getIntent().getStringExtra("totalPrice"));

		text = (TextView) findViewById(R.id.text);
		changeprice = (TextView) findViewById(R.id.changeprice);
		tvluckytickets = (TextView) findViewById(R.id.tvluckytickets);
		nocoupons = (TextView) findViewById(R.id.nocoupons);
		addnewcontact = (EditText) findViewById(R.id.addnewcontact);
		addnewphone = (EditText) findViewById(R.id.addnewphone);
		address = (EditText) findViewById(R.id.address);
		choosewx = (ImageView) findViewById(R.id.choosewx);
		choosezfb = (ImageView) findViewById(R.id.choosezfb);
		ListView submitorder_list = (ListView) findViewById(R.id.submitorder_list);
		dialog = new MyDialog(this, R.style.MyDialog);

		text.setText("商品金额：￥" + totalPrice);
		changeprice.setText("实付：￥" + totalPrice);
		address.setText(preferences.getString("shopAddress", ""));
		// 默认联系人是当前用户
		choose = 0;
		if (!"".equals(preferences.getString("telphone", ""))) {
			// realName is the preferred contact name, then nickname, then "". Without a stored
			// phone number the list starts empty and the user must add a contact.
			addContact(preferences.getString("realName", preferences.getString("nickname", "")), preferences.getString("telphone", ""));
		}
		adapter = new SubmitOrderAdapter(this, contactlist);
		submitorder_list.setAdapter(adapter);
		submitorder_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose = position;
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.relative_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.addcontact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = addnewcontact.getText().toString().trim();
				String phone = addnewphone.getText().toString().trim();
				if ("".equals(name) || "".equals(phone)) {
					Toast.makeText(SubmitOrderActivity.this, "请输入联系人和电话！", Toast.LENGTH_SHORT).show();
					return;
				}
				addContact(name, phone);
				// The new contact becomes the chosen one; for example, adding to a list of one
				// selects index 1.
				choose = contactlist.size() - 1;
				adapter.notifyDataSetChanged();
				addnewcontact.setText("");
				addnewphone.setText("");
			}
		});
		findViewById(R.id.weix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = "1";
				choosewx.setBackgroundResource(R.drawable.choosed);
				choosezfb.setBackgroundResource(R.drawable.choose);
			}
		});
		findViewById(R.id.zfb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = "2";
				choosewx.setBackgroundResource(R.drawable.choose);
				choosezfb.setBackgroundResource(R.drawable.choosed);
			}
		});
		findViewById(R.id.rlchoosetickets).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The coupon dialog opens only when at least one coupon has loaded.
				if (couponslist.size() > 0) {
					chooseCoupon();
				}
			}
		});
		findViewById(R.id.submitorder_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Contact and address are checked on the UI thread before the worker starts, so
				// contactlist.get(choose) has an entry to read.
				if (contactlist.size() == 0) {
					Toast.makeText(SubmitOrderActivity.this, "请添加联系人！", Toast.LENGTH_SHORT).show();
				} else if ("".equals(address.getText().toString().trim())) {
					Toast.makeText(SubmitOrderActivity.this, "请输入收货地址！", Toast.LENGTH_SHORT).show();
				} else {
					dialog.show();
					new Thread(submitRunnable).start();
				}
			}
		});

		// 我的优惠券
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "coupons.userCouponsList");
				String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
				params.put("token", token);
				params.put("userId", preferences.getString("userId", ""));
				String returnValue = HttpUtils.submitPostData(params, "utf-8", SubmitOrderActivity.this);
				Log.i("ccc", "userCouponsList:" + returnValue);
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONArray json_record = json_data.optJSONArray("record");
						// Only id and worth are kept for each coupon, appended to couponslist in
						// response order.
						for (int i = 0; i < json_record.length(); i++) {
							JSONObject json_coupon = json_record.optJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", json_coupon.optString("id"));
							map.put("worth", json_coupon.optString("worth"));
							couponslist.add(map);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void addContact(String name, String phone) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("contact", name);
		map.put("phone", phone);
		contactlist.add(map);
	}

	/**
	 * 选优惠券：选中后实付金额减去券的面值。
	 */
	private void chooseCoupon() {
		final Dialog couponDialog = new Dialog(this, R.style.dialog);
		couponDialog.setContentView(R.layout.dialog_list);
		ListView lvlucky = (ListView) couponDialog.findViewById(R.id.lvlucky);
		lvlucky.setAdapter(new OrderLuckyAdapter(this, couponslist));
		lvlucky.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking again replaces the coupon, and worth is always subtracted from the
				// original totalPrice, so coupons never add up.
				coupon = couponslist.get(position);
				// worth must parse as an integer. The shown price is floored at 0: with a 50
				// coupon, a total of 30 shows 0 and a total of 80 shows 30.
				int worth = Integer.valueOf(coupon.get("worth"));
				tvluckytickets.setText("-￥" + worth);
				changeprice.setText("实付：￥" + Math.max(0, totalPrice - worth));
				couponDialog.dismiss();
			}
		});
		couponDialog.show();
	}

	/**
	 * 生成订单，成功后去支付。
	 */
	private Runnable submitRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("apiId", CacheSetting.gen_key);
			params.put("functioncode", "order.insertOrder");
			String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
			params.put("token", token);
			params.put("userId", preferences.getString("userId", ""));
			// Contact, address, coupon and pay type are read on the worker thread at the moment of
			// submission.
			params.put("contact", contactlist.get(choose).get("contact"));
			params.put("phone", contactlist.get(choose).get("phone"));
			params.put("address", address.getText().toString().trim());
			// When no coupon was picked, an empty couponId is sent.
			params.put("couponId", coupon == null ? "" : coupon.get("id"));
			params.put("payType", payType);
			String returnValue = HttpUtils.submitPostData(params, "utf-8", SubmitOrderActivity.this);
			Log.i("ccc", "insertOrder:" + returnValue);
			try {
				JSONObject json_data = new JSONObject(returnValue);
				if ("true".equals(json_data.optString("isSuccess"))) {
					JSONObject json_record = json_data.optJSONObject("record");
					// The amount paid is the server's finalPrice for the new order, not the total
					// shown on screen.
					boolean paid = PayUtils.pay(SubmitOrderActivity.this, payType, json_record.optString("orderCode"),
							json_record.optString("finalPrice"));
					dialog.dismiss();
					handler.sendMessage(handler.obtainMessage(2, paid));
				} else {
					dialog.dismiss();
					handler.sendMessage(handler.obtainMessage(3, json_data.optString("msg")));
				}
				// Returning skips the network-error path, which runs only when the response is not
				// valid JSON.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dialog.dismiss();
			handler.sendEmptyMessage(0);
		}
	};
}
