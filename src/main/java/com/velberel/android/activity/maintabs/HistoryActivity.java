/*
 * Shows the signed-in user's logistics history in a list. onCreate wires the views, shows a
 * loading dialog and starts a worker thread that posts a signed request and parses each returned
 * record into a string map in hislist. The worker reports back through the handler: message 1
 * binds a HistoryAdapter over hislist on the main thread, and message 0 shows a network-error
 * toast. The loading dialog is dismissed on both paths, so the user is never left waiting on it.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.adapter.HistoryAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记录Activity
 */
public class HistoryActivity extends Activity {
	private RelativeLayout relative_back;
	private ListView history_list;
	private TextView history_back;
	private Typeface iconfont;
	private SharedPreferences preferences;
	/**
	 * Loading dialog shown for the whole request; the worker thread dismisses it after either the
	 * success or the failure message is sent.
	 */
	Dialog dialog;
	private HistoryAdapter adapter;
	// 历史记录集合
	private ArrayList<HashMap<String, String>> hislist = new ArrayList<HashMap<String, String>>();
	/**
	 * Created while the activity is built on the main thread, so its messages run there and may
	 * touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A new adapter is built over the already filled list, so no separate change
				// notification is needed.
				adapter = new HistoryAdapter(HistoryActivity.this, hislist);
				history_list.setAdapter(adapter);
				break;
			case 0:
				Toast.makeText(HistoryActivity.this, "网络异常，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		preferences = getSharedPreferences("YPT", Context.MODE_PRIVATE);
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		history_back = (TextView) findViewById(R.id.history_back);
		history_list = (ListView) findViewById(R.id.history_list);
		history_back.setTypeface(iconfont);
		// 加载框
		dialog = new MyDialog(HistoryActivity.this, R.style.MyDialog);
		// 显示dialog对话框
		dialog.show();
		// 返回
		relative_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 初始历史记录数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The token is built while the map holds only apiId and functioncode; userId is
				// added after it.
				Map<String, String> params = new HashMap<String, String>();
				// api公钥
				params.put("apiId", CacheSetting.gen_key);
				// 请求参数
				params.put("functioncode", "logistic.selectLogisticHistory");
				// token加密
				String token = SimpleTokenUtil.buildToken(params,
						CacheSetting.gen_secret);
				// token串
				params.put("token", token);
				// 请求参数
				params.put("userId", preferences.getString("userId", ""));
				// 提交数据
				String returnValue = HttpUtils.submitPostData(params, "utf-8",
						HistoryActivity.this);
				Log.i("ccc", "selectLogisticHistory:" + returnValue);
				JSONObject json_data;
				try {
					json_data = new JSONObject(returnValue);
					// optString gives "" for a missing key, so a reply without isSuccess falls
					// through to the error path below.
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONArray json_record = json_data.optJSONArray("record");
						// The null check lets a successful reply that has no record array still
						// send message 1 with an empty list.
						for (int i = 0; json_record != null && i < json_record.length(); i++) {
							JSONObject json_ad = json_record.optJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// Each field is copied as a string; optString turns a missing field
							// into "".
							map.put("batchId", json_ad.optString("batchId"));
							map.put("carEvaScore",
									json_ad.optString("carEvaScore"));
							map.put("carId", json_ad.optString("carId"));
							map.put("carCodeId", json_ad.optString("carCodeId"));
							map.put("carOwner", (json_ad.optString("carOwner")));
							map.put("createTime",
									json_ad.optString("createTime"));
							map.put("orderId", json_ad.optString("orderId"));
							map.put("productNum", json_ad.optString("productNum"));
							map.put("state", json_ad.optString("state"));
							hislist.add(map);
						}
						handler.sendEmptyMessage(1);
						dialog.dismiss();
						// Returning here skips the dismiss and the error message below, so each
						// run sends exactly one message.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when isSuccess is not "true" or the reply is not valid JSON.
				dialog.dismiss();
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
}
