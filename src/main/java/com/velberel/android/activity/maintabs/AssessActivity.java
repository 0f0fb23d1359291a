/*
 * Lets a user rate an order on three five-step scales and post a written review of it. onCreate
 * fills the header with the order code and date from the launching intent's extras and lists the
 * ordered goods. It also gives every rating view a click listener that stores a score from 1 to 5
 * in one of three counters and repaints that row. The submit button checks that all three counters
 * are set and the text is not blank, then shows a progress dialog and posts the review from a
 * background thread. That thread reports back through the handler, which shows a toast and, on
 * success, finishes the activity.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.AsyncTaskImageLoad;
import com.velberel.android.view.MyDialog;
import com.velberel.android.view.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessActivity extends Activity {
	/**顶部后退返回*/
	private RelativeLayout relative_back;
	private TextView assess_back;
	/**商品信息*/
	private MyListView logistic_listgoods;
	private TextView order_text1;
	private TextView order_text2;
	
	private TextView assess_text7;
	private TextView assess_text8;
	private TextView assess_text9;
	private TextView assess_text10;
	private TextView assess_text11;
	private TextView assess_text12;
	private TextView assess_text13;
	
	private TextView assess_text14;
	private TextView assess_text15;
	private TextView assess_text16;
	private TextView assess_text17;
	private TextView assess_text18;
	private TextView assess_text19;
	
	private TextView assess_text20;
	private TextView assess_text21;
	private TextView assess_text22;
	private TextView assess_text23;
	private TextView assess_text24;
	
	private EditText assess_edit;
	private Button assess_submit;
	/**添加字体图标*/
	private Typeface iconfont;
	private SharedPreferences preferences;
	private Bundle bundle;
	/**
	 * Score for the first row (assess_text8 to assess_text12), sent as evaMassScore. 0 means
	 * nothing picked yet and blocks submission; a tap sets it to 1 through 5.
	 */
	private int zannum = 0;
	/**
	 * Score for the second row (assess_text14 to assess_text18), sent as evaCostScore, with the
	 * same 0 = unset rule.
	 */
	private int zannum1 = 0;
	/**
	 * Score for the third row (assess_text20 to assess_text24), sent as evaLogisticScore, with the
	 * same 0 = unset rule.
	 */
	private int zannum2 = 0;
	
	/**
	 * Progress dialog that is shown just before the upload thread starts and is dismissed by that
	 * thread on both the success and the failure path.
	 */
	Dialog dialog;
	
	/**
	 * The handler is built during construction on the UI thread, so its messages run on the main
	 * looper. The upload thread sends what 1 for success, which toasts thanks and closes the
	 * screen, and what 0 for any failure, which toasts a network error and keeps the screen so the
	 * user can retry.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(AssessActivity.this, "网络异常，请稍后再试!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(AssessActivity.this, "感谢您的评论!", Toast.LENGTH_SHORT).show();
				AssessActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assess);
		
		// The user id read from these preferences goes into the request; if none is stored, an
		// empty string is sent.
		preferences = getSharedPreferences("YPT", Context.MODE_PRIVATE);
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		// These extras are read without a null check. onCreate uses the keys orderCode, orderDate
		// and goods, and the submit thread later uses the key id.
		bundle = this.getIntent().getExtras();
		
		relative_back = (RelativeLayout)this.findViewById(R.id.relative_back);
		assess_back = (TextView)this.findViewById(R.id.assess_back);
		logistic_listgoods = (MyListView)this.findViewById(R.id.logistic_listgoods);
		order_text1 = (TextView)this.findViewById(R.id.order_text1);
		order_text2 = (TextView)this.findViewById(R.id.order_text2);
		assess_text7 = (TextView)this.findViewById(R.id.assess_text7);
		assess_text8 = (TextView)this.findViewById(R.id.assess_text8);
		assess_text9 = (TextView)this.findViewById(R.id.assess_text9);
		assess_text10 = (TextView)this.findViewById(R.id.assess_text10);
		assess_text11 = (TextView)this.findViewById(R.id.assess_text11);
		assess_text12 = (TextView)this.findViewById(R.id.assess_text12);
		assess_text13 = (TextView)this.findViewById(R.id.assess_text13);
		assess_text14 = (TextView)this.findViewById(R.id.assess_text14);
		assess_text15 = (TextView)this.findViewById(R.id.assess_text15);
		assess_text16 = (TextView)this.findViewById(R.id.assess_text16);
		assess_text17 = (TextView)this.findViewById(R.id.assess_text17);
		assess_text18 = (TextView)this.findViewById(R.id.assess_text18);
		assess_text19 = (TextView)this.findViewById(R.id.assess_text19);
		assess_text20 = (TextView)this.findViewById(R.id.assess_text20);
		assess_text21 = (TextView)this.findViewById(R.id.assess_text21);
		assess_text22 = (TextView)this.findViewById(R.id.assess_text22);
		assess_text23 = (TextView)this.findViewById(R.id.assess_text23);
		assess_text24 = (TextView)this.findViewById(R.id.assess_text24);
		assess_submit = (Button)this.findViewById(R.id.assess_submit);
		assess_edit = (EditText)this.findViewById(R.id.assess_edit);
		
		/**添加字体图标*/
		assess_text8.setTypeface(iconfont);
		assess_text9.setTypeface(iconfont);
		assess_text10.setTypeface(iconfont);
		assess_text11.setTypeface(iconfont);
		assess_text12.setTypeface(iconfont);
		assess_text14.setTypeface(iconfont);
		assess_text15.setTypeface(iconfont);
		assess_text16.setTypeface(iconfont);
		assess_text17.setTypeface(iconfont);
		assess_text18.setTypeface(iconfont);
		assess_text20.setTypeface(iconfont);
		assess_text21.setTypeface(iconfont);
		assess_text22.setTypeface(iconfont);
		assess_text23.setTypeface(iconfont);
		assess_text24.setTypeface(iconfont);
		assess_back.setTypeface(iconfont);
		
		// One dialog instance is reused for every submit attempt.
		dialog = new MyDialog(this, R.style.MyDialog);
		
		order_text1.setText("订单号："+bundle.getString("orderCode"));
		// orderDate must hold epoch milliseconds as text; getDate1 turns it into a date without
		// the time.
		order_text2.setText(getDate1(bundle.getString("orderDate")));
		
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) bundle.getSerializable("goods");
		// goods is expected to be a serializable list of maps, and each map becomes one row with
		// productName in goods_text1 and proOrderNum in goods_text2. Without that extra, no
		// adapter is set and the list shows nothing.
		if (list!=null) {
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.simple_list_logisticgoods, new String[] { "productName","proOrderNum" }, new int[] { R.id.goods_text1,R.id.goods_text2});
			logistic_listgoods.setAdapter(adapter);
		}
		
		/**顶部后退事件处理*/
		relative_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AssessActivity.this.finish();
			}
		});
		
		/**运输描述实时变化(货物与描述相符)*/
		assess_text8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Every view in a row fixes the row's score to its own position and rewrites all
				// five views. Views up to and including the tapped one get R.string.zan in red,
				// and the rest get R.string.zanqian in gray. Because the whole row is rewritten,
				// the last tap wins and can lower the score. For example, tapping assess_text10
				// sets zannum to 3, turns 8–10 red and turns 11–12 gray.
				zannum = 1;
				assess_text8.setText(R.string.zan);
				assess_text8.setTextColor(Color.RED);
				assess_text9.setText(R.string.zanqian);
				assess_text9.setTextColor(Color.GRAY);
				assess_text10.setText(R.string.zanqian);
				assess_text10.setTextColor(Color.GRAY);
				assess_text11.setText(R.string.zanqian);
				assess_text11.setTextColor(Color.GRAY);
				assess_text12.setText(R.string.zanqian);
				assess_text12.setTextColor(Color.GRAY);
			}
		});
		assess_text9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zannum = 2;
				assess_text8.setText(R.string.zan);
				assess_text8.setTextColor(Color.RED);
				assess_text9.setText(R.string.zan);
				assess_text9.setTextColor(Color.RED);
				assess_text10.setText(R.string.zanqian);
				assess_text10.setTextColor(Color.GRAY);
				assess_text11.setText(R.string.zanqian);
				assess_text11.setTextColor(Color.GRAY);
				assess_text12.setText(R.string.zanqian);
				assess_text12.setTextColor(Color.GRAY);
			}
		});
		assess_text10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zannum = 3;
				assess_text8.setText(R.string.zan);
				assess_text8.setTextColor(Color.RED);
				assess_text9.setText(R.string.zan);
				assess_text9.setTextColor(Color.RED);
				assess_text10.setText(R.string.zan);
				assess_text10.setTextColor(Color.RED);
				assess_text11.setText(R.string.zanqian);
				assess_text11.setTextColor(Color.GRAY);
				assess_text12.setText(R.string.zanqian);
				assess_text12.setTextColor(Color.GRAY);
			}
		});
		assess_text11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zannum = 4;
				assess_text8.setText(R.string.zan);
				assess_text8.setTextColor(Color.RED);
				assess_text9.setText(R.string.zan);
				assess_text9.setTextColor(Color.RED);
				assess_text10.setText(R.string.zan);
				assess_text10.setTextColor(Color.RED);
				assess_text11.setText(R.string.zan);
				assess_text11.setTextColor(Color.RED);
				assess_text12.setText(R.string.zanqian);
				assess_text12.setTextColor(Color.GRAY);
			}
		});
		assess_text12.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The fifth view gives the highest score, so all five views in the row turn red.
				zannum = 5;
				assess_text8.setText(R.string.zan);
				assess_text8.setTextColor(Color.RED);
				assess_text9.setText(R.string.zan);
				assess_text9.setTextColor(Color.RED);
				assess_text10.setText(R.string.zan);
				assess_text10.setTextColor(Color.RED);
				assess_text11.setText(R.string.zan);
				assess_text11.setTextColor(Color.RED);
				assess_text12.setText(R.string.zan);
				assess_text12.setTextColor(Color.RED);
			}
		});
		
		/**费用情况实时变化(物流费用)*/
		assess_text14.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The second row repeats the first row's scheme over assess_text14 to
				// assess_text18, storing the position in zannum1. Here a tap on assess_text14
				// gives 1, so only that view turns red.
				zannum1 = 1;
				assess_text14.setText(R.string.zan);
				assess_text14.setTextColor(Color.RED);
				assess_text15.setText(R.string.zanqian);
				assess_text15.setTextColor(Color.GRAY);
				assess_text16.setText(R.string.zanqian);
				assess_text16.setTextColor(Color.GRAY);
				assess_text17.setText(R.string.zanqian);
				assess_text17.setTextColor(Color.GRAY);
				assess_text18.setText(R.string.zanqian);
				assess_text18.setTextColor(Color.GRAY);
			}
		});
		assess_text15.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zannum1 = 2;
				assess_text14.setText(R.string.zan);
				assess_text14.setTextColor(Color.RED);
				assess_text15.setText(R.string.zan);
				assess_text15.setTextColor(Color.RED);
				assess_text16.setText(R.string.zanqian);
				assess_text16.setTextColor(Color.GRAY);
				assess_text17.setText(R.string.zanqian);
				assess_text17.setTextColor(Color.GRAY);
				assess_text18.setText(R.string.zanqian);
				assess_text18.setTextColor(Color.GRAY);
			}
		});
		assess_text16.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zannum1 = 3;
				assess_text14.setText(R.string.zan);
				assess_text14.setTextColor(Color.RED);
				assess_text15.setText(R.string.zan);
				assess_text15.setTextColor(Color.RED);
				assess_text16.setText(R.string.zan);
				assess_text16.setTextColor(Color.RED);
				assess_text17.setText(R.string.zanqian);
				assess_text17.setTextColor(Color.GRAY);
				assess_text18.setText(R.string.zanqian);
				assess_text18.setTextColor(Color.GRAY);
			}
		});
		assess_text17.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zannum1 = 4;
				assess_text14.setText(R.string.zan);
				assess_text14.setTextColor(Color.RED);
				assess_text15.setText(R.string.zan);
				assess_text15.setTextColor(Color.RED);
				assess_text16.setText(R.string.zan);
				assess_text16.setTextColor(Color.RED);
				assess_text17.setText(R.string.zan);
				assess_text17.setTextColor(Color.RED);
				assess_text18.setText(R.string.zanqian);
				assess_text18.setTextColor(Color.GRAY);
			}
		});
		assess_text18.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zannum1 = 5;
				assess_text14.setText(R.string.zan);
				assess_text14.setTextColor(Color.RED);
				assess_text15.setText(R.string.zan);
				assess_text15.setTextColor(Color.RED);
				assess_text16.setText(R.string.zan);
				assess_text16.setTextColor(Color.RED);
				assess_text17.setText(R.string.zan);
				assess_text17.setTextColor(Color.RED);
				assess_text18.setText(R.string.zan);
				assess_text18.setTextColor(Color.RED);
			}
		});
		
		/**物流评分实时变化*/
		assess_text20.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The third row repeats the same scheme over assess_text20 to assess_text24,
				// storing the position in zannum2.
				zannum2 = 1;
				assess_text20.setText(R.string.zan);
				assess_text20.setTextColor(Color.RED);
				assess_text21.setText(R.string.zanqian);
				assess_text21.setTextColor(Color.GRAY);
				assess_text22.setText(R.string.zanqian);
				assess_text22.setTextColor(Color.GRAY);
				assess_text23.setText(R.string.zanqian);
				assess_text23.setTextColor(Color.GRAY);
				assess_text24.setText(R.string.zanqian);
				assess_text24.setTextColor(Color.GRAY);
			}
		});
		assess_text21.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zannum2 = 2;
				assess_text20.setText(R.string.zan);
				assess_text20.setTextColor(Color.RED);
				assess_text21.setText(R.string.zan);
				assess_text21.setTextColor(Color.RED);
				assess_text22.setText(R.string.zanqian);
				assess_text22.setTextColor(Color.GRAY);
				assess_text23.setText(R.string.zanqian);
				assess_text23.setTextColor(Color.GRAY);
				assess_text24.setText(R.string.zanqian);
				assess_text24.setTextColor(Color.GRAY);
			}
		});
		assess_text22.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zannum2 = 3;
				assess_text20.setText(R.string.zan);
				assess_text20.setTextColor(Color.RED);
				assess_text21.setText(R.string.zan);
				assess_text21.setTextColor(Color.RED);
				assess_text22.setText(R.string.zan);
				assess_text22.setTextColor(Color.RED);
				assess_text23.setText(R.string.zanqian);
				assess_text23.setTextColor(Color.GRAY);
				assess_text24.setText(R.string.zanqian);
				assess_text24.setTextColor(Color.GRAY);
			}
		});
		assess_text23.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zannum2 = 4;
				assess_text20.setText(R.string.zan);
				assess_text20.setTextColor(Color.RED);
				assess_text21.setText(R.string.zan);
				assess_text21.setTextColor(Color.RED);
				assess_text22.setText(R.string.zan);
				assess_text22.setTextColor(Color.RED);
				assess_text23.setText(R.string.zan);
				assess_text23.setTextColor(Color.RED);
				assess_text24.setText(R.string.zanqian);
				assess_text24.setTextColor(Color.GRAY);
			}
		});
		assess_text24.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zannum2 = 5;
				assess_text20.setText(R.string.zan);
				assess_text20.setTextColor(Color.RED);
				assess_text21.setText(R.string.zan);
				assess_text21.setTextColor(Color.RED);
				assess_text22.setText(R.string.zan);
				assess_text22.setTextColor(Color.RED);
				assess_text23.setText(R.string.zan);
				assess_text23.setTextColor(Color.RED);
				assess_text24.setText(R.string.zan);
				assess_text24.setTextColor(Color.RED);
			}
		});
		
		assess_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in order: a missing score in any row first, then blank text after
				// trimming. The dialog and thread start only when both pass, so a rejected tap
				// sends nothing and leaves the scores as they are.
				if (0 == zannum || 0 == zannum1 || 0 == zannum2) {
					Toast.makeText(AssessActivity.this, "请选择评分!", Toast.LENGTH_SHORT).show();
				}else if ("".equals(assess_edit.getText().toString().trim())) {
					Toast.makeText(AssessActivity.this, "请输入您要评论的内容!", Toast.LENGTH_SHORT).show();
				}else{dialog.show();
					// The POST blocks, so it runs on a new thread; results return to the UI only
					// through handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Map<String,String> params = new HashMap<String,String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode", "logistic.insertLogisticEvaluation");
							//生成token
							String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
							// buildToken is called while the map holds only apiId and
							// functioncode, so the token comes from those two entries plus the
							// secret. The token and the review fields are put in afterwards;
							// moving those puts above the call would change what it is given.
							params.put("token", token);
							// The order is identified by the extra "id", not by the orderCode
							// shown in the header.
							params.put("orderId", bundle.getString("id"));
							params.put("userId", preferences.getString("userId", ""));
							params.put("evaContent", assess_edit.getText().toString().trim());
							// The three counters go out as decimal strings "1" to "5"; the check
							// in onClick keeps 0 from being sent.
							params.put("evaMassScore", String.valueOf(zannum));
							params.put("evaCostScore", String.valueOf(zannum1));
							params.put("evaLogisticScore", String.valueOf(zannum2));
							// HttpUtils.submitPostData posts the map with utf-8 encoding and
							// returns the reply body as a String, which is then parsed as JSON.
							String returnValue = HttpUtils.submitPostData(params, "utf-8", AssessActivity.this);
							
							Log.i("ccc", "insertOrderReturn:"+returnValue);
							try {
								JSONObject jsonObject = new JSONObject(returnValue);
								// optString gives "" for a missing key and "true" for either a
								// JSON boolean true or the string "true", so both count as
								// success. Any other value falls through to the failure path, and
								// so does a reply that is not valid JSON, caught just below.
								if("true".equals(jsonObject.optString("isSuccess"))){
									handler.sendEmptyMessage(1);
									dialog.dismiss();
									// Returning here keeps the failure message below from also
									// being sent after a success.
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// This is reached for an unsuccessful reply or a parse error, and both
							// cases show the same network-error toast.
							dialog.dismiss();
							handler.sendEmptyMessage(0);
						}
					}).start();
				}
			}
		});
		
	}
	
	/**时间戳转换成日期*/
	private String getDate(String time) {
		// Reads time as epoch milliseconds in the default time zone and formats it as
		// year-month-day hour:minute. Calendar months start at 0, hence the +1. Month and day are
		// not padded, while hour and minute are. Fields MONTH 2, DATE 9, HOUR_OF_DAY 7 and MINUTE
		// 5 give "YYYY-3-9 07:05". Long.valueOf throws NumberFormatException for null or
		// non-numeric text.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.valueOf(time));
		String year = String.valueOf(c.get(Calendar.YEAR));// 获取年份  
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取月份  
		String day = String.valueOf(c.get(Calendar.DATE));// 获取日   
		String hour = "";
		// Single-digit hours get a leading "0", so 7 becomes "07" while 14 stays "14"; the minutes
		// below follow the same rule.
		if (c.get(Calendar.HOUR_OF_DAY)<10) {
			hour = String.valueOf("0"+c.get(Calendar.HOUR_OF_DAY));
		}else{
			hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		}
		String mins = "";
		if (c.get(Calendar.MINUTE)<10) {
			mins = String.valueOf("0"+c.get(Calendar.MINUTE));
		}else{
			mins = String.valueOf(c.get(Calendar.MINUTE));
		}

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(String.valueOf(year) + "-" + month + "-" + day + " "+hour+ ":" + mins);// 时间显示格式
		
		return sbBuffer.toString();
	}
	
	/**时间戳转换成日期*/
	private String getDate1(String time) {
		// Parses time the same way as getDate but returns only year-month-day, with month and day
		// unpadded, for example "YYYY-3-9". onCreate uses it for the order date line, so a bad
		// orderDate extra fails here during onCreate.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.valueOf(time));
		String year = String.valueOf(c.get(Calendar.YEAR));// 获取年份  
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取月份  
		String day = String.valueOf(c.get(Calendar.DATE));// 获取日   
		String hour = "";
		if (c.get(Calendar.HOUR_OF_DAY)<10) {
			hour = String.valueOf("0"+c.get(Calendar.HOUR_OF_DAY));
		}else{
			hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		}
		String mins = "";
		if (c.get(Calendar.MINUTE)<10) {
			mins = String.valueOf("0"+c.get(Calendar.MINUTE));
		}else{
			mins = String.valueOf(c.get(Calendar.MINUTE));
		}

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(String.valueOf(year) + "-" + month + "-" + day);// 时间显示格式
		
		return sbBuffer.toString();
	}
	
	/**加载网络图片...*/
	private void LoadImage(ImageView img,String path){
		// A new AsyncTaskImageLoad is made on each call and started with path; the method returns
		// as soon as execute is called.
		AsyncTaskImageLoad async = new AsyncTaskImageLoad(img);
		async.execute(path);
	}
	
}
