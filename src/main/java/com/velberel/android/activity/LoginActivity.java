/*
 * Signs the user in through WeChat using the Umeng social service. It stores the returned openid,
 * nickname and avatar URL in the shared "YPT" preferences, then passes the openid on to
 * RegisterActivity. onCreate sets up both preferences and mController before the button can call
 * login(), which uses both.
 */
package com.velberel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velberel.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

/**
 * 登录界面：微信登录，记下 openid、昵称和头像，再去注册手机号。
 */
public class LoginActivity extends Activity {

	private Button login_submit;
	private SharedPreferences preferences;// 缓存文件
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// "YPT" is the preferences file the guide, order, invoice and submit screens also open.
		// The nickname stored here is the fallback contact name in SubmitOrderActivity.
		preferences = getSharedPreferences("YPT", Activity.MODE_PRIVATE);
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");

		login_submit = (Button) this.findViewById(R.id.login_submit);
		login_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * 微信登录：成功后把 openid 交给注册界面。
	 */
	private void login() {
		// The outcome arrives through this listener. Status 200 with a non-null map counts as
		// success; anything else shows a toast and leaves this screen open so the button can be
		// pressed again.
		mController.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if (status == 200 && info != null) {
					// String.valueOf turns a missing key into the text "null" rather than a null
					// reference, so none of the stored values is null.
					String openid = String.valueOf(info.get("openid"));
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString("openid", openid);// 微信openid
					edit.putString("nickname", String.valueOf(info.get("nickname")));// 微信昵称
					edit.putString("headimgurl", String.valueOf(info.get("headimgurl")));// 微信头像
					// commit() writes synchronously, so the values are saved before
					// RegisterActivity starts.
					edit.commit();

					Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
					intent.putExtra("openid", openid);
					startActivity(intent);
					// finish() removes login from the back stack, so Back from registration does
					// not return here.
					finish();
				} else {
					Toast.makeText(LoginActivity.this, "微信登录失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
