/*
 * Runs a prize-wheel screen. initData asks the server for the user's lucky entries and keeps the
 * order ids of unused ones; message 7 turns them into the chance count. Each press of the start
 * button takes the next order id and calls goLucky, which posts it for a result. Message 3 maps
 * the prize worth to a wheel sector, and message 4 lands on sector 0. Both then schedule message
 * 1, which re-enables the button and shows the result dialog. isSuccess and maplucky are written
 * by the worker thread and read later by showZJ.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.DateUtils;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.LuckyPanView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大转盘Activity
 */
public class LuckyActivity extends Activity {

	private ImageView mStartBtn;
	private LuckyPanView mLuckyPanView;
	/**
	 * True when a new spin may start. A press clears it, and message 1, message 6 or a press with
	 * no chances left sets it back.
	 */
	private boolean flag = true;
	private SharedPreferences preferences;
	private String orderId;
	private TextView tvchancelucky;
	/**
	 * Raw isSuccess text of the last draw; showZJ shows the no-prize view unless it is exactly
	 * "true".
	 */
	private String isSuccess;
	private ArrayList<String> orderId_list; // 回调拿到的集合
	/**
	 * Remaining chances. Message 7 sets it from the list size, and goLucky lowers it by one per
	 * spin.
	 */
	private int luckynumber;
	private ArrayList<String> orderId_handlerlist; // 在Handler拿到的集合
	// 转动结果
	private HashMap<String, String> maplucky;
	// 点击次数
	private int i = 0;
	// 转盘停止的区域索引
	private int luckyIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucky);
		tvchancelucky = (TextView) findViewById(R.id.tvchancelucky);
		preferences = LuckyActivity.this.getSharedPreferences("YPT",
				Context.MODE_PRIVATE);
		initData();

		mLuckyPanView = (LuckyPanView) findViewById(R.id.id_luckypan);
		mStartBtn = (ImageView) findViewById(R.id.id_start_btn);
		findViewById(R.id.id_start_btn).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						if (flag) {
							flag = false;

							// Until message 7 arrives, luckynumber is 0, so an early press only
							// shows the no-chance toast.
							if (luckynumber > 0) { // 判断当前有没有抽奖机会
								orderId = orderId_handlerlist.get(i);// i每次转动加1
								goLucky();
								
								i=i+1;
							} else {
								flag = true;
								handler.sendEmptyMessage(5);
							
						}
					}else
					{
						// A press while a spin is still in flight shows a "drawing" toast instead
						// of starting a second draw.
						handler.sendEmptyMessage(2);
					}
					}
				});
		findViewById(R.id.relative_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

private void goLucky() {
	
	
		if (luckynumber > 0) {
			luckynumber -- ;
			tvchancelucky.setText("您还有"+luckynumber+"次抽奖机会");
		}else {
			tvchancelucky.setVisibility(View.VISIBLE);
			tvchancelucky.setText("您已经没有抽奖机会了");
			return ;
		}
		
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same signing pattern as the list request: the token is built over apiId and
				// functioncode, and orderId and userId are added afterwards.
				Map<String, String> params = new HashMap<String, String>();
				// api公钥
				params.put("apiId", CacheSetting.gen_key);
				// 请求参数
				params.put("functioncode", "lucky.result");
				// token加密
				String token = SimpleTokenUtil.buildToken(params,
						CacheSetting.gen_secret);
				// token串
				params.put("token", token);
				// 订单号
				params.put("orderId", orderId);
				params.put("userId", preferences.getString("userId", ""));
				String returnValue = HttpUtils.submitPostData(params, "utf-8",
						LuckyActivity.this);
				JSONObject jsonob;
				try {
					jsonob = new JSONObject(returnValue);
					isSuccess = jsonob.optString("isSuccess");
					if ("true".equals(jsonob.optString("isSuccess"))) {
						// getJSONObject throws if record is missing, which leads to message 6: no
						// spin, and the button is re-enabled.
						JSONObject json_record = jsonob.getJSONObject("record");
						HashMap<String, String> map = new HashMap<String, String>();
						String begin = json_record
								.optString("validateBeginTime");
						String end = json_record.optString("validateEndTime");
						String worth = json_record.optString("worth");
						map.put("validateBeginTime", begin);
						map.put("validateEndTime", end);
						map.put("worth", worth);
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = map;
						handler.sendMessage(msg);
					} else {
						// A failed draw still spins the wheel; case 4 lands on sector 0, and
						// showZJ shows the no-prize text.
						handler.sendEmptyMessage(4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}

			}
		}).start();
		
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				flag = true;
				// The result comes 3000 ms after the wheel stops; a screen closed by then shows none.
				if (!isFinishing()) {
					showZJ();
				}
				break;
			case 2:
				Toast.makeText(LuckyActivity.this, "正在抽奖...", Toast.LENGTH_SHORT).show();

				break;
			case 3:
				maplucky = (HashMap<String, String>) msg.obj; // 转动结果
				// Worth picks the sector: "10" gives 1, "20" gives 2, "5" gives 3, and any other
				// value gives 0.
				if ("10".equals(maplucky.get("worth"))) {
					luckyIndex = 1;
				} else if ("20".equals(maplucky.get("worth"))) {
					luckyIndex = 2;
				} else if ("5".equals(maplucky.get("worth"))) {
					luckyIndex = 3;
				} else {
					luckyIndex = 0;
				}
				mLuckyPanView.luckyStart(luckyIndex);
				mLuckyPanView.luckyEnd();
				handler.sendEmptyMessageDelayed(1, 3000);

				break;
			case 4:
				luckyIndex = 0;
				mLuckyPanView.luckyStart(luckyIndex);
				mLuckyPanView.luckyEnd();
				handler.sendEmptyMessageDelayed(1, 3000);
				break;
			case 5:
				Toast.makeText(LuckyActivity.this, "您已经没有抽奖机会了", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				flag = true;
				Toast.makeText(LuckyActivity.this, "很抱歉,抽奖系统出现故障,请稍后再行抽奖", Toast.LENGTH_SHORT)
						.show();
				break;
			case 7:
				orderId_handlerlist = (ArrayList<String>) msg.obj;
				// An empty list leaves luckynumber at 0, so each later press goes to message 5.
				if (orderId_handlerlist.size() > 0) {
					luckynumber = orderId_handlerlist.size();
					tvchancelucky.setText("您还有" + luckynumber + "次抽奖机会");
				} else {
					tvchancelucky.setText("您暂时还没有抽奖机会");
				}
				break;
			case 8:
				// Sent when the chance list cannot be fetched or parsed, leaving the count at
				// zero.
				Toast.makeText(LuckyActivity.this, "失败了", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * 弹出框
	 */
	public void showZJ() {
		// The dialog layout is inflated fresh for each draw and shown once per message 1.
		Dialog builder = new Dialog(this, R.style.custom_window_dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.showluckey, null);
		ImageView ivluckyshow = (ImageView) view.findViewById(R.id.ivluckyshow);
		TextView beginenddate = (TextView) view.findViewById(R.id.beginenddate);
		TextView nolucky = (TextView) view.findViewById(R.id.nolucky);
		builder.setContentView(view);

		if ("true".equals(isSuccess)) {
			// The time fields are parsed with Long.valueOf before formatting, so a non-numeric
			// value throws here. A successful draw whose worth is not 10, 20 or 5 shows the dialog
			// without an image or dates.
			if ("10".equals(maplucky.get("worth"))) {
				ivluckyshow.setBackgroundResource(R.drawable.ivten);
				String sbegin = DateUtils.getDateToString(Long
						.valueOf(maplucky.get("validateBeginTime")));
				String send = DateUtils.getDateToString(Long.valueOf(maplucky
						.get("validateEndTime")));
				beginenddate.setText("有效试用期:" + sbegin + "至" + send);

			} else if ("20".equals(maplucky.get("worth"))) {
				ivluckyshow.setBackgroundResource(R.drawable.ivtwenty);
				String sbegin = DateUtils.getDateToString(Long
						.valueOf(maplucky.get("validateBeginTime")));
				String send = DateUtils.getDateToString(Long.valueOf(maplucky
						.get("validateEndTime")));
				beginenddate.setText("有效试用期:" + sbegin + "至" + send);
			} else if ("5".equals(maplucky.get("worth"))) {
				ivluckyshow.setBackgroundResource(R.drawable.ivfive);
				String sbegin = DateUtils.getDateToString(Long
						.valueOf(maplucky.get("validateBeginTime")));
				String send = DateUtils.getDateToString(Long.valueOf(maplucky
						.get("validateEndTime")));
				beginenddate.setText("有效试用期:" + sbegin + "至" + send);
			}
		} else {
			ivluckyshow.setBackgroundResource(R.drawable.nolucky);
			nolucky.setVisibility(View.VISIBLE);
			beginenddate.setVisibility(View.GONE);
			nolucky.setText("很遗憾,您这次没有抽中优惠券");
		}
		builder.show();
	}

	/**
	 * 写入文件
	 * 
	 * @param fileName
	 * @param message
	 */
	public void writeFileSdcard(String fileName, String message) {
		// Overwrites the file at the given path with the message bytes in the platform default
		// charset; any exception is printed and swallowed.
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化数据
	private void initData() {
		// A fresh list is made on each call; it is passed to the handler itself, not copied.
		orderId_list = new ArrayList<String>();
		// 获取未使用的抽奖机会
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// api公钥
				params.put("apiId", CacheSetting.gen_key);
				// 请求参数
				params.put("functioncode", "lucky.userLuckyList");
				// token加密
				String token = SimpleTokenUtil.buildToken(params,
						CacheSetting.gen_secret);
				// token串
				params.put("token", token);
				params.put("userId", preferences.getString("userId", ""));
				// 提交数据
				String returnValue = HttpUtils.submitPostData(params, "utf-8",
						LuckyActivity.this);
				JSONObject jsonob;
				try {
					jsonob = new JSONObject(returnValue);
					if ("true".equals(jsonob.optString("isSuccess"))) {
						JSONArray json_record = jsonob.getJSONArray("record");
						for (int i = 0; i < json_record.length(); i++) {
							JSONObject json_record_i = json_record
									.getJSONObject(i);
							// Only entries whose vuse is "0" count as chances; every other value
							// is skipped.
							if ("0".equals(json_record_i.optString("vuse"))) {
								String orderId = json_record_i
										.optString("orderId");
								orderId_list.add(orderId);
							}
						}
						// The list is handed to the main thread by message 7. A JSON error sends
						// message 8, and the count stays zero.
						Message msg = Message.obtain();
						msg.what = 7;
						msg.obj = orderId_list;
						handler.sendMessage(msg);
						return;
					} else {
						handler.sendEmptyMessage(8);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

}
