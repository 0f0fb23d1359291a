/*
 * Shows the car types for the model id passed in the starting intent, and lets each row expand
 * into a list of years that opens GoodsListActivity. Each request runs on a background thread
 * through HttpUtils, parses the JSON reply and posts to the handler: 0 for failure, which shows
 * the no-network view whose retry text reruns the type request; 1 to bind the types; 2 to bind
 * years inside the clicked row. carlist, marklist, caryearlist and carname are shared between
 * click listeners, worker threads and the handler. Message 2 relies on caryearlist and carname
 * having been set before it is handled.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.adapter.CarMakersAdapter;
import com.velberel.android.adapter.CarYearsAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.AsyncTaskImageLoad;
import com.velberel.android.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseModelsActivity extends Activity {

	private RelativeLayout relative_back,relative_nowifi;
	private Typeface iconfont;
	private TextView choosemodels_back,nowifi_text1,nowifi_text2;
	private ListView choosemodels_list;
	CarMakersAdapter adapter;
	CarYearsAdapter yearsadapter;
	private ArrayList<HashMap<String, String>> caryearlist;
	/**
	 * Shown before each request. The type request dismisses it on either outcome. A year request
	 * dismisses it in handler case 2 on success, or in the worker on failure.
	 */
	Dialog dialog;
	//每项是否被选中标记 false为未选中，true为选中
	private ArrayList<Boolean> marklist=new ArrayList<Boolean>();
	/**
	 * carlist and marklist are parallel: every load puts one entry per type in each, so index i in one
	 * matches index i in the other. The row position from the list indexes both.
	 */
	private ArrayList<HashMap<String, String>> carlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Extras of the starting intent: carModelId drives the type requests, and carinfo prefixes the
	 * name passed on to the goods list.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosemodels);
		iconfont=Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		//接受外部Bundle
		bundle=this.getIntent().getExtras();
		
		relative_back=(RelativeLayout) findViewById(R.id.relative_back);
		relative_nowifi=(RelativeLayout) findViewById(R.id.relative_nowifi);
		choosemodels_back=(TextView) findViewById(R.id.choosemodels_back);
		choosemodels_list=(ListView) findViewById(R.id.choosemodels_list);
		nowifi_text1=(TextView) findViewById(R.id.nowifi_text1);
		nowifi_text2=(TextView) findViewById(R.id.nowifi_text2);
		//设置字体库
		choosemodels_back.setTypeface(iconfont);
		//取消默认背景色
		choosemodels_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//导入自定义对话框
		dialog = new MyDialog(this,R.style.MyDialog);
		// Shown before the first load starts at the end of onCreate, which dismisses it.
		dialog.show();
		
		//返回键的点击
		relative_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		//重新加载
		nowifi_text2.setOnClickListener(new OnClickListener() {			
			public void onClick(View arg0) {
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("apiId", CacheSetting.gen_key);
						params.put("functioncode", "product.queryCarTypeByModelId");
						// The token is built while params holds only apiId and functioncode, so
						// carModelId, added afterwards, is not among what buildToken sees.
						String token = SimpleTokenUtil.buildToken(params,CacheSetting.gen_secret);
						params.put("token", token);
						params.put("carModelId", bundle.getString("carModelId"));
						String returnValue = HttpUtils.submitPostData(params, "utf-8",ChooseModelsActivity.this);
						Log.i("ccc", "queryCarTypeByModelId:"+returnValue);
						try {
							JSONObject json_data=new JSONObject(returnValue);
							// Any reply without isSuccess "true", or one that fails to parse,
							// falls through to the dismiss and message 0 below.
							if("true".equals(json_data.optString("isSuccess"))){
								JSONArray json_record=json_data.optJSONArray("record");
								// A reload follows a failed year request too, after the types came.
								carlist.clear();
								marklist.clear();
								for(int i=0;i<json_record.length();i++){
									JSONObject json_ad=json_record.optJSONObject(i);
									HashMap<String, String> map=new HashMap<String, String>();
									map.put("carModelId",json_ad.optString("carModelId"));
									map.put("carTypeName", json_ad.optString("carTypeName"));
									map.put("id", json_ad.optString("id"));
									// Type "0" marks a closed row in its map and is kept in step
									// with marklist; a successful year load sets it to "1".
									map.put("type", "0");
									carlist.add(map);
									marklist.add(false);
								}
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
		});
		//列表项的点击
		choosemodels_list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, final View view, final int position,
					long arg3) {
				//若点击到的是未打开项
				if(marklist.get(position)==false){
					dialog.show();
					// Set on the UI thread at click time; handler case 2 reads it to name the
					// goods list opened from this row.
					carname=carlist.get(position).get("carTypeName");
					new Thread(new Runnable() {
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode", "product.queryCarYearByTypeId");
							String token = SimpleTokenUtil.buildToken(params,CacheSetting.gen_secret);
							params.put("token", token);
							params.put("carTypeId", carlist.get(position).get("id"));
							String returnValue = HttpUtils.submitPostData(params, "utf-8",ChooseModelsActivity.this);
							Log.i("ccc", "queryCarYearByTypeId:"+returnValue);
							try {
								JSONObject json_data=new JSONObject(returnValue);
								if("true".equals(json_data.optString("isSuccess"))){
									JSONArray json_record=json_data.optJSONArray("record");
									// A new list on each load, so the list captured by an earlier
									// opened row's click listener is left unchanged.
									caryearlist = new ArrayList<HashMap<String, String>>();
									for(int i=0;i<json_record.length();i++){
										JSONObject json_ad=json_record.optJSONObject(i);
										HashMap<String, String> map=new HashMap<String, String>();
										map.put("carTypelId",json_ad.optString("carTypelId"));
										map.put("carYearName", json_ad.optString("carYearName"));
										map.put("id", json_ad.optString("id"));
										caryearlist.add(map);
									}
									
									// Mark and type change only on success, so after a failed
									// request the row stays closed and a second click retries.
									marklist.set(position, true);
									carlist.get(position).put("type", "1");
									// The message carries the clicked row view so the handler can
									// fill the row_list inside it.
									handler.sendMessage(handler.obtainMessage(2, view));
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
							handler.sendEmptyMessage(0);
						}
					}).start();
				}else{
					marklist.set(position, false);
					carlist.get(position).put("type", "0");
					// Collapsing builds a new adapter over the same carlist, so every row is
					// redrawn from its current type value.
					adapter=new CarMakersAdapter(ChooseModelsActivity.this, carlist);
					choosemodels_list.setAdapter(adapter);
				}
			};
		});
		
		//请求网络
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "product.queryCarTypeByModelId");
				String token = SimpleTokenUtil.buildToken(params,CacheSetting.gen_secret);
				params.put("token", token);
				params.put("carModelId", bundle.getString("carModelId"));
				String returnValue = HttpUtils.submitPostData(params, "utf-8",ChooseModelsActivity.this);
				Log.i("ccc", "queryCarTypeByModelId:"+returnValue);
				try {
					JSONObject json_data=new JSONObject(returnValue);
					if("true".equals(json_data.optString("isSuccess"))){
						JSONArray json_record=json_data.optJSONArray("record");
						// This first load appends without clearing; it runs once per onCreate,
						// when both lists are still empty.
						for(int i=0;i<json_record.length();i++){
							JSONObject json_ad=json_record.optJSONObject(i);
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("carModelId",json_ad.optString("carModelId"));
							map.put("carTypeName", json_ad.optString("carTypeName"));
							map.put("id", json_ad.optString("id"));
							map.put("type", "0");
							carlist.add(map);
							marklist.add(false);
						}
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
	//如果需要加载图片的话(URL图片)
	private void LoadImage(ImageView img,String imgurl){
		AsyncTaskImageLoad async = new AsyncTaskImageLoad(img);
        async.execute(imgurl);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; worker threads
	 * post here instead of touching views.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//网络异常
			case 0:
				Toast.makeText(ChooseModelsActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				// The list is hidden and the no-network view shown; its nowifi_text2 reruns the
				// type request.
				choosemodels_list.setVisibility(View.GONE);
				relative_nowifi.setVisibility(View.VISIBLE);
				break;
			case 1:
				adapter=new CarMakersAdapter(ChooseModelsActivity.this, carlist);
				choosemodels_list.setAdapter(adapter);
				choosemodels_list.setVisibility(View.VISIBLE);
				//隐藏WIFI视图
				relative_nowifi.setVisibility(View.GONE);
				break;
			case 2:
				View view=(View) msg.obj;
				// Looked up inside the clicked row view, not the activity layout, so the years
				// appear under that row.
				ListView row_list=(ListView) view.findViewById(R.id.row_list);
				yearsadapter=new CarYearsAdapter(ChooseModelsActivity.this, caryearlist);
				row_list.setAdapter(yearsadapter);
				// This row's own years and type, kept for its clicks: a later expansion loads other
				// rows into the same fields.
				final ArrayList<HashMap<String, String>> years = caryearlist;
				final String typename = carname;
				row_list.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View view, int position,
							long arg3) {
						//跳转相应列表
						Intent intent=new Intent(ChooseModelsActivity.this, GoodsListActivity.class);
						Bundle bundle1=new Bundle();
						bundle1.putString("id", years.get(position).get("id"));
						bundle1.putString("type", "cartype");
						// With carinfo "A", type "B" and year name "C", the name is "AB C".
						bundle1.putString("name", bundle.getString("carinfo")+typename+" "+years.get(position).get("carYearName"));
						intent.putExtras(bundle1);
						startActivity(intent);
					}
				});
				// Redraws the type rows now that this row's type is "1".
				adapter.notifyDataSetChanged();
				dialog.dismiss();
				break;
			default:
				break;
			}	
		};
	};
	/**
	 * Written by each row click and read by handler case 2.
	 */
	private String carname="";
	

}
