/*
 * Requests a supplementary invoice for an existing order and pays its fee. onCreate fills the
 * order summary from the intent extras, and the two option rows switch invoiceType between
 * personal and company, where company needs a title. Submit posts a signed order.insertInvoice
 * request on a worker thread. On success, PayUtils.pay is called with the returned invoiceCode and
 * invoicePrice and the order's paytype extra. Results reach the UI thread through handler, whose
 * what codes are 0 for a parse failure, 1 for submitted with the payment outcome, and 2 for the
 * server's message.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.DateUtils;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.PayUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.AsyncTaskImageLoad;
import com.velberel.android.view.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补开发票：选个人或单位（单位要填名称），提交后支付发票的税费。
 */
public class AddInvoice extends Activity {
	private ImageView ivpersonal, ivcompany;
	private EditText etticketcompany;
	private SharedPreferences preferences;
	private Bundle bundle;
	/**
	 * The worker thread reads this when building the request. "1" sends the fixed title "个人"; "2"
	 * sends the typed company name.
	 */
	private String invoiceType = "1";// 1 个人，2 单位
	Dialog dialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(AddInvoice.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 发票已提交，支付已结束
				// msg.obj is the boolean from PayUtils.pay. The invoice exists either way, so the
				// screen closes in both branches.
				if ((Boolean) msg.obj) {
					Toast.makeText(AddInvoice.this, "发票已支付，我们会尽快为您开具！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AddInvoice.this, "发票已提交，支付未完成，请稍后在订单中支付！", Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			case 2:
				Toast.makeText(AddInvoice.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addinvoice_acitivity);
		preferences = getSharedPreferences("YPT", MODE_PRIVATE);
		// The extras must carry ordercode, orderDate, the product fields, finalPrice and paytype.
		// orderDate must be a numeric string of milliseconds, since Long.valueOf throws on
		// anything else.
		bundle = getIntent().getExtras();
		dialog = new MyDialog(this, R.style.MyDialog);
		ivpersonal = (ImageView) findViewById(R.id.ivpersonal);
		ivcompany = (ImageView) findViewById(R.id.ivcompany);
		etticketcompany = (EditText) findViewById(R.id.etticketcompany);

		((TextView) findViewById(R.id.orderid)).setText("订单号：" + bundle.getString("ordercode"));
		((TextView) findViewById(R.id.orderdate)).setText(DateUtils.getDateToString(Long.valueOf(bundle.getString("orderDate"))));
		((TextView) findViewById(R.id.tvdecription)).setText(bundle.getString("productName"));
		((TextView) findViewById(R.id.dprice)).setText("价格：￥" + bundle.getString("productPrice"));
		((TextView) findViewById(R.id.number)).setText("数量：" + bundle.getString("proOrderNum"));
		((TextView) findViewById(R.id.totalprice)).setText("实付：￥" + bundle.getString("finalPrice"));
		new AsyncTaskImageLoad((ImageView) findViewById(R.id.ivaddinvoice)).execute(CacheSetting.img_url + bundle.getString("productPic"));

		findViewById(R.id.relative_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.personal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invoiceType = "1";
				ivpersonal.setBackgroundResource(R.drawable.choosed);
				ivcompany.setBackgroundResource(R.drawable.choose);
				// The title box shows only for company invoices. Its text is kept when switching
				// back, but ignored for personal invoices.
				etticketcompany.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.company).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invoiceType = "2";
				ivpersonal.setBackgroundResource(R.drawable.choose);
				ivcompany.setBackgroundResource(R.drawable.choosed);
				etticketcompany.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.btn_submittickes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is read on the UI thread and captured as final, so the worker thread
				// never touches the EditText.
				final String title = etticketcompany.getText().toString().trim();
				// Only company invoices need a title. A name of only spaces trims to "" and is
				// rejected.
				if ("2".equals(invoiceType) && "".equals(title)) {
					Toast.makeText(AddInvoice.this, "请输入单位名称！", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("apiId", CacheSetting.gen_key);
						params.put("functioncode", "order.insertInvoice");
						// The token is computed while params holds only apiId and functioncode;
						// the user and invoice fields are added afterwards. The other requests in
						// these screens use the same order.
						String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
						params.put("token", token);
						params.put("userId", preferences.getString("userId", ""));
						params.put("orderCode", bundle.getString("ordercode"));
						params.put("invoiceType", invoiceType);
						params.put("invoiceTitle", "2".equals(invoiceType) ? title : "个人");
						String returnValue = HttpUtils.submitPostData(params, "utf-8", AddInvoice.this);
						Log.i("ccc", "insertInvoice:" + returnValue);
						try {
							JSONObject json_data = new JSONObject(returnValue);
							if ("true".equals(json_data.optString("isSuccess"))) {
								JSONObject json_record = json_data.optJSONObject("record");
								// Payment runs on this worker thread, and its outcome is reported
								// only after it returns. The paytype extra chooses the channel.
								boolean paid = PayUtils.pay(AddInvoice.this, bundle.getString("paytype"),
										json_record.optString("invoiceCode"), json_record.optString("invoicePrice"));
								dialog.dismiss();
								handler.sendMessage(handler.obtainMessage(1, paid));
							} else {
								dialog.dismiss();
								handler.sendMessage(handler.obtainMessage(2, json_data.optString("msg")));
							}
							// Returning here skips the network-error path below, which runs only
							// when the response is not valid JSON.
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		});
	}
}
