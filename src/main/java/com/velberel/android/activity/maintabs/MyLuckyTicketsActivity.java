/*
 * Shows the current user's coupons in a list. onCreate checks connectivity and, when connected,
 * starts a worker thread that posts a signed request and parses the record array into maps. The
 * worker then messages the main-thread handler, which attaches a MyTicketsAdapter to the list. The
 * list is filled only on the worker and handed to the adapter only after message 1 arrives, so the
 * adapter gets the finished list. Without a network a toast is shown and no request is made.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.adapter.MyTicketsAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.NetworkUtil;
import com.velberel.android.util.SimpleTokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLuckyTicketsActivity extends Activity {

	private ListView lvluckeytickets;
	private ArrayList<HashMap<String,String>> lucky_list;
	
	private RelativeLayout relative_back;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the ListView; message 1 is the only case acted on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 标记
				MyTicketsAdapter adapter = new MyTicketsAdapter(
						MyLuckyTicketsActivity.this,lucky_list);
				lvluckeytickets.setAdapter(adapter);
				break;

			default:
				break;
			}
		}
	};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luckytickets);
		initView();
		if (NetworkUtil.isNetworkConnected(MyLuckyTicketsActivity.this)) {
			initData();
		}
		else {
			Toast.makeText(MyLuckyTicketsActivity.this, "无网络连接,请检查网络连接", Toast.LENGTH_LONG).show();
		}
		
		relative_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				MyLuckyTicketsActivity.this.finish();
			}		
		});
	}

	private void initView() {
		lvluckeytickets = (ListView) findViewById(R.id.lvluckeytickets);
		relative_back = (RelativeLayout)findViewById(R.id.relative_back);
	}
	private void initData() {
		// Created before the thread starts so the worker can append to it.
		lucky_list = new ArrayList<HashMap<String,String>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The token is built from apiId and functioncode only, using gen_secret; token and
				// userId are added afterwards, so they are not part of it. userId falls back to an
				// empty string when none is stored.
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "coupons.userCouponsList");
				String token = SimpleTokenUtil.buildToken(params,
						CacheSetting.gen_secret);
				params.put("token", token);
				params.put("userId", getSharedPreferences("YPT", MODE_PRIVATE).getString("userId", ""));
				String returnValue = HttpUtils.submitPostData(params, "utf-8",
						MyLuckyTicketsActivity.this);
				try {
					JSONObject jsonob = new JSONObject(returnValue);
					String isSuccess = jsonob.optString("isSuccess");
					// Only an isSuccess value of exactly "true" fills the list. Any other reply,
					// or one that fails to parse, leaves the list empty and sends no message, so
					// no adapter is set.
					if ("true".equals(isSuccess)) {
						JSONArray json_record = jsonob.getJSONArray("record");
						for (int i = 0; i < json_record.length(); i++) {
							HashMap<String,String> map = new HashMap<String,String>();
							JSONObject json_record_i = json_record.getJSONObject(i);
							// optString returns an empty string for a missing field, so each map
							// always holds all three keys.
							String begin = json_record_i.optString("validateBeginTime");
							String end = json_record_i.optString("validateEndTime");
							String worth = json_record_i.optString("worth");
							map.put("validateBeginTime", begin);
							map.put("validateEndTime", end);
							map.put("worth", worth);
							lucky_list.add(map);
						}

						// Sent once after the loop, so the adapter is built a single time on the
						// full list.
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
