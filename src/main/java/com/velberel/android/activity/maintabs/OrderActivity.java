/*
 * Lists the user's orders of one kind and carries out actions raised from the list rows.
 * loadOrders fetches up to 100 orders on a worker thread, turns each into an Orderdata of order
 * fields plus product rows, and posts what 1 so the handler rebinds the ListView. OrderAdapter
 * gets the same handler and posts 8 or 88 with an order map to pay, 12 with an order id to cancel,
 * or 7 with orderId and proOrderId to cancel a return. Every action ends in a toast and a reload.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.adapter.OrderAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.data.Orderdata;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.PayUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单：按我的界面给的类型（全部、receipt 待收货、assess 待评价、return 退货/售后）列出订单，
 * 处理 OrderAdapter 发来的付款（8 微信、88 支付宝）、取消订单（12）和取消退货（7）。
 */
public class OrderActivity extends Activity {
	private ListView order_list;
	private SharedPreferences preferences;
	private String type;// 订单类型
	Dialog dialog;
	/**
	 * The worker thread replaces this list as a whole rather than editing it, so the adapter keeps
	 * its old list until what 1 binds a new adapter.
	 */
	private ArrayList<Orderdata> orderlist = new ArrayList<Orderdata>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(OrderActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 订单列表
				// A new adapter is built on every load instead of notifying the old one, because
				// orderlist now refers to a different list.
				order_list.setAdapter(new OrderAdapter(OrderActivity.this, orderlist, handler));
				break;
			case 2:// 支付结束
				if ((Boolean) msg.obj) {
					Toast.makeText(OrderActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderActivity.this, "支付未完成，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				loadOrders();
				break;
			case 3:
				Toast.makeText(OrderActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				loadOrders();
				break;
			case 8:// 微信支付
				// pay() reads orderCode and finalPrice from the posted map. What 8 maps to payType
				// "1" and 88 to "2".
				pay("1", (Map<String, String>) msg.obj);
				break;
			case 88:// 支付宝支付
				pay("2", (Map<String, String>) msg.obj);
				break;
			case 12:// 取消订单
				Map<String, String> order = new HashMap<String, String>();
				order.put("id", (String) msg.obj);
				// Cancelling sends the order's id under the key "id".
				submit("order.cancelOrder", order, "订单已取消！");
				break;
			case 7:// 取消退货
				Map<String, String> ret = new HashMap<String, String>();
				// The posted map should hold both orderId and proOrderId; a missing key leaves
				// null in that parameter.
				ret.put("orderId", ((Map<String, String>) msg.obj).get("orderId"));
				ret.put("proOrderId", ((Map<String, String>) msg.obj).get("proOrderId"));
				submit("orderreturn.cancelOrderReturn", ret, "已取消退货！");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		preferences = getSharedPreferences("YPT", MODE_PRIVATE);
		type = getIntent().getStringExtra("type");
		order_list = (ListView) findViewById(R.id.order_list);
		dialog = new MyDialog(this, R.style.MyDialog);
		findViewById(R.id.relative_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 评价、退货、补开发票的界面都不回传结果，回到这里时重新加载
		loadOrders();
	}

	private void loadOrders() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "order.selectOrderList");
				String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
				params.put("token", token);
				params.put("userId", preferences.getString("userId", ""));
				// A missing type extra is sent as an empty string rather than null.
				params.put("type", type == null ? "" : type);
				params.put("pageNo", "1");
				// Only page 1 with a size of 100 is requested, so at most 100 orders are listed.
				params.put("pageSize", "100");
				String returnValue = HttpUtils.submitPostData(params, "utf-8", OrderActivity.this);
				Log.i("ccc", "selectOrderList:" + returnValue);
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONArray json_record = json_data.optJSONArray("record");
						ArrayList<Orderdata> list = new ArrayList<Orderdata>();
						for (int i = 0; i < json_record.length(); i++) {
							JSONObject json_order = json_record.optJSONObject(i);
							// Each order carries its product lines in the proOrders array. Every
							// product becomes a flat map, and toMap leaves that array out of the
							// order's own map.
							JSONArray json_products = json_order.optJSONArray("proOrders");
							ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();
							for (int j = 0; j < json_products.length(); j++) {
								products.add(toMap(json_products.optJSONObject(j)));
							}
							// For example, {"id":"5","proOrders":[{…},{…}]} becomes an Orderdata
							// with the map {id=5} and two product maps.
							list.add(new Orderdata(toMap(json_order), products));
						}
						// The list is built locally and assigned only when complete, so a parse
						// failure midway leaves the previous orders in place.
						orderlist = list;
						dialog.dismiss();
						handler.sendEmptyMessage(1);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when the response fails to parse or isSuccess is not "true"; both cases
				// show the same network toast.
				dialog.dismiss();
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 订单的字段（商品行除外）
	 */
	private HashMap<String, String> toMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			// Array-valued keys are skipped. Other values are stored through optString as their
			// string form, so {"finalPrice":12} gives finalPrice="12", and a nested object is
			// stored as its JSON text.
			if (json.optJSONArray(key) == null) {
				map.put(key, json.optString(key));
			}
		}
		return map;
	}

	/**
	 * 付款，payType 1 微信支付，2 支付宝
	 */
	private void pay(final String payType, final Map<String, String> order) {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The pay call blocks this worker thread until it returns. Its boolean goes out as
				// what 2, which shows a toast and reloads whether or not payment completed.
				boolean paid = PayUtils.pay(OrderActivity.this, payType, order.get("orderCode"), order.get("finalPrice"));
				dialog.dismiss();
				handler.sendMessage(handler.obtainMessage(2, paid));
			}
		}).start();
	}

	/**
	 * 取消订单或退货：成功时提示 done，失败时提示服务器的原因，然后重新加载。
	 */
	private void submit(final String functioncode, final Map<String, String> values, final String done) {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", functioncode);
				String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
				params.put("token", token);
				params.put("userId", preferences.getString("userId", ""));
				// The caller's keys are added after the common ones. The callers in this class
				// pass id, or orderId and proOrderId.
				params.putAll(values);
				String returnValue = HttpUtils.submitPostData(params, "utf-8", OrderActivity.this);
				Log.i("ccc", functioncode + ":" + returnValue);
				try {
					JSONObject json_data = new JSONObject(returnValue);
					dialog.dismiss();
					handler.sendMessage(handler.obtainMessage(3,
							"true".equals(json_data.optString("isSuccess")) ? done : json_data.optString("msg")));
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
}
