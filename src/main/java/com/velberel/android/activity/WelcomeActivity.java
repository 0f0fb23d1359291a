/*
 * Shows a splash screen, installs the crash handler, registers with the WeChat API and sets
 * CacheSetting.isVip from stored preferences. After 3000 ms, a timer task routes the user to a
 * screen. If islaunch is unset, the user goes to ViewPagerActivity. Otherwise the user goes to
 * MainActivity or LoginActivity, depending on islogin. Handler messages 0 and 1 apply the same
 * routing. onResume and onPause report sessions to Umeng, and onDestroy cancels the timer.
 */
package com.velberel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.activity.maintabs.MainActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.CrashHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎画面
 */
public class WelcomeActivity extends Activity {

	private SharedPreferences preferences;// 缓存文件
	private TextView tvversion;

	private IWXAPI api;
	/**
	 * Set by the timer task before it navigates, so that task routes at most once; the handler
	 * path does not check it.
	 */
	private boolean isload = false;
	private Timer timer;
	/**
	 * Both cases pick the destination the timer task would, each adding a pulldoorActivity extra
	 * that tells the target screen where the user came from.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(WelcomeActivity.this, "网络异常，请稍后再试！welcome", Toast.LENGTH_SHORT).show();
				// falls through to the navigation below

			case 1:
                // For example, islaunch true and islogin false starts LoginActivity with extra 2.
                if(preferences.getBoolean("islaunch", false)){
                    if (preferences.getBoolean("islogin", false)) {
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        intent.putExtra("pulldoorActivity", 1);//1代表从哪个页面跳转过去
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                        intent.putExtra("pulldoorActivity", 2);
                        startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent(WelcomeActivity.this, ViewPagerActivity.class);
                    intent.putExtra("pulldoorActivity",3);
                    startActivity(intent);
                }
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

        //初始化CrashHandler类
        CrashHandler crash = CrashHandler.getInstance();
        // Done before any other setup, so failures later in onCreate reach the crash handler.
        crash.init(this);

		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");

		tvversion = (TextView) this.findViewById(R.id.tvversion);

		tvversion.setTypeface(iconfont);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		preferences = getSharedPreferences("YPT",Activity.MODE_PRIVATE);
		System.out.println("preference:" + preferences.getAll());

		// The defaults make a missing isHidden count as "1" and a missing isVip count as "0", so
		// only a stored isHidden "0" with an isVip other than "0" gives true, the same rule
		// RegisterActivity applies.
		if("0".equals(preferences.getString("isHidden", "1"))){
			if("0".equals(preferences.getString("isVip", "0"))){
				CacheSetting.isVip = false;
			}else{
				CacheSetting.isVip = true;
			}
		}else{
			CacheSetting.isVip = false;
		}

		timer = new Timer();
		// Runs on the Timer's background thread, from which the activity is started and finished.
		java.util.TimerTask task = new java.util.TimerTask() {

			@Override
			public void run() {
				if (!isload) {
					Log.i("aaa", "TimerTask:");
					isload = true;
					if(preferences.getBoolean("islaunch", false)){
						if (preferences.getBoolean("islogin", false)) {
							Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            intent.putExtra("pulldoorActivity", 1);//1代表从哪个页面跳转过去
							startActivity(intent);
						}else{
							Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                            intent.putExtra("pulldoorActivity", 2);
							startActivity(intent);
						}
					}else{
						Intent intent = new Intent(WelcomeActivity.this, ViewPagerActivity.class);
                        intent.putExtra("pulldoorActivity",3);
						startActivity(intent);
					}

					finish();
				}
			}
		};
		timer.schedule(task, 3000);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with onPause below, so Umeng records the time this screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left before its 3000 ms routes nowhere.
		timer.cancel();
	}
}
