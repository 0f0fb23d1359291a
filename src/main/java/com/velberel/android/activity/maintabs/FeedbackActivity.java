/*
 * Sends feedback text of at most 240 characters to the server together with the stored userId, and
 * shows a live character count. The request runs on a worker thread that posts 1 on success or 0
 * on failure to the handler. The handler shows a toast, and on success closes the screen.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	
	private RelativeLayout relative_back;
	private Typeface iconfont;
	private TextView feedback_back,feedback_wordnum;
	private EditText feedback_edit;
	private Button feedback_submit;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// The "YPT" preferences supply userId; when none is stored, an empty string is sent.
		preferences=getSharedPreferences("YPT", MODE_PRIVATE);
		iconfont=Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		relative_back=(RelativeLayout) findViewById(R.id.relative_back);
		feedback_back=(TextView) findViewById(R.id.feedback_back);
		feedback_wordnum=(TextView) findViewById(R.id.feedback_wordnum);
		feedback_edit=(EditText) findViewById(R.id.feedback_edit);
		feedback_submit=(Button) findViewById(R.id.feedback_submit);
		//设置字体库
		feedback_back.setTypeface(iconfont);
		//最大数量240（包括标点符号）
		feedback_edit.setFilters(new InputFilter[] {   
            new LengthFilter(240)
        }); 
		//返回键的点击
		relative_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		//提交按钮的点击
		feedback_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				final String edit=feedback_edit.getText().toString().trim();
				// The text is trimmed first, so whitespace-only input counts as empty and nothing
				// is sent.
				if(edit==null||"".equals(edit)){
					Toast.makeText(FeedbackActivity.this, "请输入您要说的内容！", Toast.LENGTH_SHORT).show();
				}else{
					//提交数据到服务器
					new Thread(new Runnable() {
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode", "user.userFeedback");
							// The token is built before userId and feedback are added to params.
							String token = SimpleTokenUtil.buildToken(params,CacheSetting.gen_secret);
							params.put("token", token);
							params.put("userId", preferences.getString("userId", ""));
							params.put("feedback", edit);
							String returnValue = HttpUtils.submitPostData(params, "utf-8",FeedbackActivity.this);
							Log.i("ccc", "userFeedback:"+returnValue);
							try {
								JSONObject json_data=new JSONObject(returnValue);
								if("true".equals(json_data.optString("isSuccess"))){
									handler.sendEmptyMessage(1);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0);
						}
					}).start();
				}
			}
		});
		//获取输入框中的字符数量
		feedback_edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content=feedback_edit.getText().toString();
				// Counts the untrimmed text: typing "ok" and two spaces shows 4/240, while only
				// "ok" is sent.
				feedback_wordnum.setText(content.length()+"/"+240);
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Runs on the main thread. Failure keeps the screen and its text so the user can submit again;
	 * success closes it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(FeedbackActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(FeedbackActivity.this, "提交成功，我们会尽快处理！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		};
	};

}
