/*
 * Registers a phone number for the WeChat openid passed in the launching intent's extras, then
 * stores the returned account and opens the main screen. The submit click checks the input, shows
 * a dialog and sends a signed request on a worker thread. That thread parses the JSON reply into
 * map and sends handler message 0 on failure or 1 on success. Handler case 1 reads map, writes the
 * "YPT" preferences, sets CacheSetting.isVip and starts MainActivity after 5000 ms.
 */
package com.velberel.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.activity.maintabs.MainActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.MyDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity {

	private Button register_submit;
	private RelativeLayout relative_back, relative_top, relative_bottom;
	private LinearLayout linear_top;
	private EditText register_edit_phone;
	private TextView register_back, register_phone;
	/**
	 * Extras of the launching intent, kept so the worker thread can read "openid" from them.
	 */
	private Bundle bundle;

	SharedPreferences preferences;
	Dialog dialog;

	private Typeface iconfont;
	/**
	 * Written only by the worker thread before it sends message 1, and read by handler case 1, so
	 * the send is what orders the two accesses.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	/**
	 * Created with no looper argument on the main thread, so messages from the worker thread are
	 * handled on the UI thread, where toasts and view changes are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Toast.makeText(RegisterActivity.this, "网络异常，请稍后再试!", Toast.LENGTH_SHORT).show();
					break;

				case 1:
					Toast.makeText(RegisterActivity.this, "注册成功，请请等待五秒！", Toast.LENGTH_SHORT).show();
					linear_top.setBackgroundResource(R.drawable.registerwait);
					relative_top.setVisibility(View.GONE);
					relative_bottom.setVisibility(View.GONE);

					// The task runs on the Timer's own thread 5000 ms later, after the views are
					// hidden and the wait image is shown.
					Timer timer = new Timer();
					java.util.TimerTask task = new java.util.TimerTask() {

						@Override
						public void run() {
							startActivity(new Intent(RegisterActivity.this, MainActivity.class));
							finish();
						}
					};
					timer.schedule(task, 5000);

					// Of the fields put in map, only these five and islogin are stored; realName,
					// address, shopLogo and userState are not. WelcomeActivity needs isHidden for the
					// VIP rule at the next start.
					SharedPreferences.Editor edit = preferences.edit();
					edit.remove("userId");// 登陆id
					edit.putString("userId", map.get("userId"));
					edit.remove("telphone");// 电话号码
					edit.putString("telphone", map.get("telphone"));
					edit.remove("wechatId");// 微信ID
					edit.putString("wechatId", map.get("wechatId"));
					edit.remove("isVip");// VIP标示
					edit.putString("isVip", map.get("isVip"));
					edit.putString("isHidden", map.get("isHidden"));

					edit.remove("islogin");// 是否登录
					edit.putBoolean("islogin", true);
					edit.commit();

					// For example, isHidden "0" with isVip "1" gives true, while isHidden "1"
					// gives false whatever isVip is; a missing key arrives as "" from optString
					// and also gives false.
					if("0".equals(map.get("isHidden"))){
						if("0".equals(map.get("isVip"))){
							CacheSetting.isVip = false;
						}else{
							CacheSetting.isVip = true;
						}
					}else{
						CacheSetting.isVip = false;
					}

					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");

		bundle = this.getIntent().getExtras();
		// The same file WelcomeActivity reads at the next start to choose between MainActivity and
		// LoginActivity through islogin.
		preferences = getSharedPreferences("YPT", Activity.MODE_PRIVATE);

		register_submit = (Button) this.findViewById(R.id.register_submit);
		relative_back = (RelativeLayout) this.findViewById(R.id.relative_back);
		relative_top = (RelativeLayout) this.findViewById(R.id.relative_top);
		relative_bottom = (RelativeLayout) this.findViewById(R.id.relative_bottom);
		linear_top = (LinearLayout) this.findViewById(R.id.linear_top);
		register_back = (TextView) this.findViewById(R.id.register_back);
		register_phone = (TextView) this.findViewById(R.id.register_phone);
		register_edit_phone = (EditText) this.findViewById(R.id.register_edit_phone);

		register_back.setTypeface(iconfont);
		register_phone.setTypeface(iconfont);

		// Shown before the request starts and dismissed by the worker thread on both success and
		// failure.
		dialog = new MyDialog(this, R.style.MyDialog);
		relative_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
				finish();
			}
		});

		register_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phone = register_edit_phone.getText().toString().trim();
				// The input is trimmed first, so input of only spaces also gets this toast and
				// sends no request.
				if ("".equals(phone)) {
					Toast.makeText(RegisterActivity.this, "请输入电话号码或地址!", Toast.LENGTH_SHORT).show();
				} else {
					dialog.show();
					// The HTTP call blocks, so it runs off the UI thread and reports back only
					// through handler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode", "user.insertUserLogin");
							// The token is built while params holds only apiId and functioncode;
							// the entries put after it are sent unsigned.
							String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);

							params.put("token", token); // 签名
							params.put("telphone", phone);
							params.put("wechat", bundle.getString("openid"));
							params.put("xindex", "20.6365");
							params.put("yindex", "21.0211");

							String returnValue = HttpUtils.submitPostData(params, "utf-8", RegisterActivity.this);

							Log.i("ccc", "insertUserLogin:" + returnValue);
							try {
								// A reply that is not valid JSON throws here and falls through to
								// the failure path below.
								JSONObject json_data = new JSONObject(returnValue);
								String isSuccess = json_data.optString("isSuccess");

								// Only the exact string "true" counts as success; a missing
								// isSuccess reads as "" and leads to message 0.
								if ("true".equals(isSuccess)) {
									JSONObject json_record = json_data.optJSONObject("record");
									map.put("userId", json_record.optString("userId"));
									map.put("telphone", json_record.optString("telphone"));
									map.put("wechatId", json_record.optString("wechatId"));
									map.put("userShopName", json_record.optString("realName"));
									map.put("address", json_record.optString("address"));
									map.put("shopLogo", json_record.optString("shopLogo"));
									map.put("isVip", json_record.optString("isVip"));
									map.put("isHidden", json_record.optString("isHidden"));
									map.put("userState", json_record.optString("userState"));
									// map is complete before the message is sent, and return skips
									// the failure message below.
									handler.sendEmptyMessage(1);
									dialog.dismiss();
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
							handler.sendEmptyMessage(0);

						}
					}).start();

				}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.getRepeatCount();
		}
		// key events are not passed on to the superclass, so back is ignored here
		return false;
	}
}
