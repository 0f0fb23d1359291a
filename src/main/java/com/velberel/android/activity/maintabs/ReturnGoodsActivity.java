/*
 * Collects a return request for one ordered product and posts it to the server. onCreate fills the
 * product image, name, quantity and price from the launching intent's extras. Five reason rows set
 * the shared returnvalue field. The submit button then builds a signed parameter map on a worker
 * thread and posts it through HttpUtils. The worker reports the outcome to the main-thread handler
 * with message 1 (success: toast and close) or 0 (failure toast). A MyDialog stays up while the
 * request runs.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.AsyncTaskImageLoad;
import com.velberel.android.view.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 申请退货 退货原因
 *
 */
public class ReturnGoodsActivity extends Activity {
	private TextView returngoods_back;
	private RelativeLayout returngoods_relative1;
	private RelativeLayout returngoods_relative2;
	private RelativeLayout returngoods_relative3;
	private RelativeLayout returngoods_relative4;
	private RelativeLayout returngoods_relative5;
	private RelativeLayout relative_back;
	private TextView returngoods_text1;
	private TextView returngoods_text2;
	private TextView returngoods_text3;
	private TextView returngoods_text4;
	private TextView returngoods_text5;
	private TextView returngoods_text6;
	private TextView returngoods_text7;
	private TextView returngoods_text8;
	private ImageView imageView;
	private Button returngoods_submit;
	private EditText returngoods_edit;
	
	/**
	 * Intent extras read here and in the submit thread: productPic, productName, proOrderNum,
	 * productPrice, orderId, proId, productNumber and proOrderId.
	 */
	private Bundle bundle;
	
	private Typeface iconfont;
	/**
	 * Private "YPT" preferences; only userId is read from them, falling back to "" when absent.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Label of the selected return reason; the empty string means no row has been chosen yet, and
	 * submit checks for exactly that.
	 */
	private String returnvalue = "";
	
	/**
	 * Loading dialog shown when submit starts and dismissed on every outcome of the worker thread.
	 */
	Dialog dialog;
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so messages sent
	 * from the worker are handled there, where toasts and finish() can run. what 1 means success
	 * and closes the screen; what 0 means a network, server or parse failure.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(ReturnGoodsActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(ReturnGoodsActivity.this, "申请退货成功，我们会尽快处理！", Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returngoods);
		preferences = getSharedPreferences("YPT", Activity.MODE_PRIVATE);
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		bundle = getIntent().getExtras();
		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		returngoods_relative1 = (RelativeLayout) this.findViewById(R.id.returngoods_relative1);
		returngoods_relative2 = (RelativeLayout) this.findViewById(R.id.returngoods_relative2);
		returngoods_relative3 = (RelativeLayout) this.findViewById(R.id.returngoods_relative3);
		returngoods_relative4 = (RelativeLayout) this.findViewById(R.id.returngoods_relative4);
		returngoods_relative5 = (RelativeLayout) this.findViewById(R.id.returngoods_relative5);
		returngoods_back = (TextView) findViewById(R.id.returngoods_back);
		returngoods_text1 = (TextView) this.findViewById(R.id.returngoods_text1);
		returngoods_text2 = (TextView) this.findViewById(R.id.returngoods_text2);
		returngoods_text3 = (TextView) this.findViewById(R.id.returngoods_text3);
		returngoods_text4 = (TextView) this.findViewById(R.id.returngoods_text4);
		returngoods_text5 = (TextView) this.findViewById(R.id.returngoods_text5);
		returngoods_text6 = (TextView) findViewById(R.id.returngoods_text6);
		returngoods_text7 = (TextView) findViewById(R.id.returngoods_text7);
		returngoods_text8 = (TextView) findViewById(R.id.returngoods_text8);
		imageView = (ImageView) findViewById(R.id.imageView);
		returngoods_submit = (Button) findViewById(R.id.returngoods_submit);
		returngoods_edit = (EditText) findViewById(R.id.returngoods_edit);
		returngoods_back.setTypeface(iconfont);
		dialog = new MyDialog(this, R.style.MyDialog);
		// The product picture URL is the configured image base URL followed by the productPic
		// extra, loaded asynchronously into imageView.
		LoadImage(imageView, CacheSetting.img_url+bundle.getString("productPic"));
		returngoods_text6.setText(bundle.getString("productName"));
		returngoods_text7.setText("数量："+bundle.getString("proOrderNum"));
		// The price is rounded to two decimals, and the label below appends a "0" when only one
		// decimal digit remains, e.g. 12.5 → ".5" has length 2 → "￥12.50", while 12.34 → ".34" has
		// length 3 → "￥12.34".
		String price = String.valueOf(roundDouble(Double.valueOf(bundle.getString("productPrice")), 2));
		// pad to two decimal places
		returngoods_text8.setText("￥"+((String.valueOf(price).substring(String.valueOf(price).indexOf("."))).length() == 3 ? String.valueOf(price) : String.valueOf(price)+"0"));
		relative_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		// All five reason rows follow one pattern: the tapped row's text gets the "choosed" frame
		// and the other four get the plain frame, so exactly one reason looks selected, and
		// returnvalue keeps the last tapped label.
		returngoods_relative1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returngoods_text1.setBackgroundResource(R.drawable.linear_frame_choosed);
				returngoods_text2.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text3.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text4.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text5.setBackgroundResource(R.drawable.linear_frame_choose);
				returnvalue = "客户不要了";
			}
		});
		returngoods_relative2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returngoods_text1.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text2.setBackgroundResource(R.drawable.linear_frame_choosed);
				returngoods_text3.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text4.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text5.setBackgroundResource(R.drawable.linear_frame_choose);
				returnvalue = "质量有问题";
			}
		});
		returngoods_relative3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returngoods_text1.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text2.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text3.setBackgroundResource(R.drawable.linear_frame_choosed);
				returngoods_text4.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text5.setBackgroundResource(R.drawable.linear_frame_choose);
				returnvalue = "物流速度慢，已经不需要了";
			}
		});
		returngoods_relative4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returngoods_text1.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text2.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text3.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text4.setBackgroundResource(R.drawable.linear_frame_choosed);
				returngoods_text5.setBackgroundResource(R.drawable.linear_frame_choose);
				returnvalue = "我买贵了";
			}
		});
		returngoods_relative5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returngoods_text1.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text2.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text3.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text4.setBackgroundResource(R.drawable.linear_frame_choose);
				returngoods_text5.setBackgroundResource(R.drawable.linear_frame_choosed);
				returnvalue = "其他原因";
			}
		});
		returngoods_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a reason is required; the free-text note may be empty.
				if ("".equals(returnvalue)) {
					Toast.makeText(ReturnGoodsActivity.this, "请选择退货原因以及想说的话！", Toast.LENGTH_SHORT).show();
				} else {
					dialog.show();
					// The HTTP call runs off the main thread, because Android rejects network
					// access on the UI thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode", "orderreturn.insertOrderReturn");
							// The token is built while the map holds only apiId and functioncode,
							// so every field put after this line is outside what buildToken signs;
							// moving those puts above it would change the token.
							String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
							params.put("token", token);
							params.put("orderId", bundle.getString("orderId"));
							params.put("userId", preferences.getString("userId", ""));
							params.put("orderAddrId", "1");
							params.put("orderReturnState", "0");
							params.put("proId", bundle.getString("proId"));
							// Sent as "<reason>,<trimmed note>"; with no note the value ends in a
							// bare comma.
							params.put("returnReason", returnvalue+","+returngoods_edit.getText().toString().trim());
							params.put("productName", bundle.getString("productName"));
							params.put("productPrice", bundle.getString("productPrice"));
							params.put("productPic", bundle.getString("productPic"));
							params.put("productNumber", bundle.getString("productNumber"));
							params.put("proOrderId", bundle.getString("proOrderId"));
							Log.i("aaa", "params:"+params.keySet());
							// The response body is expected to be a JSON object whose isSuccess
							// field decides success.
							String returnValue = HttpUtils.submitPostData(params, "utf-8",ReturnGoodsActivity.this);
							Log.i("ccc", "insertOrderReturn:"+returnValue);
							try {
								JSONObject  jsonobject = new JSONObject(returnValue);
								// optString turns a JSON boolean true into "true", so both a
								// boolean and the string "true" count as success; a missing field
								// gives "" and takes the failure branch.
								if("true".equals(jsonobject.optString("isSuccess"))){
									handler.sendEmptyMessage(1);
									dialog.dismiss();
								} else {
									dialog.dismiss();
									handler.sendEmptyMessage(0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								dialog.dismiss();
								handler.sendEmptyMessage(0);
							}
						}
					}).start();
				}
			}
		});
	}
	
	/**
	 * Rounds half up to the given number of decimal places by scaling, adding 0.5, flooring and
	 * scaling back; returns null only if that arithmetic throws.
	 */
	public static Double roundDouble(double val, int precision) {
		Double ret = null;
		try {
			double factor = Math.pow(10, precision);
			// E.g. val 3.14159, precision 2: factor 100, floor(314.159 + 0.5) = 314, 314 / 100 =
			// 3.14.
			ret = Math.floor(val * factor + 0.5) / factor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Starts an AsyncTaskImageLoad for the given URL; the image view is filled when the task
	 * finishes.
	 */
	private void LoadImage(ImageView img,String path){
		AsyncTaskImageLoad  async=new AsyncTaskImageLoad(img);
		async.execute(path);
		
	}
}
