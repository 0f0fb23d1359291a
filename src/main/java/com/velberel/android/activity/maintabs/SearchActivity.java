/*
 * Shows a car-maker picker with two tabs: a hot-makers list and a list of all makers grouped by
 * first letter. Tapping a maker row fetches that maker's models into a nested list inside the row,
 * and tapping a model opens ChooseModelsActivity. Worker threads post signed requests through
 * HttpUtils, fill the shared lists, and send numbered messages to the handler, which changes the
 * views on the main thread. Message 1 binds the hot list, 2 starts Poplulate to build the
 * sectioned rows, 3 expands a clicked row and 0 reports a failed step. onCreate, the retry link
 * and onResume run the same load steps, and isloading and isload decide whether onResume reloads.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.adapter.CarModelsAdapter;
import com.velberel.android.adapter.HotCarAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.Judge;
import com.velberel.android.util.MyApplication;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.util.UpdateService;
import com.velberel.android.view.IndexBarView;
import com.velberel.android.view.MyDialog;
import com.velberel.android.view.MyListView;
import com.velberel.android.view.PinnedHeaderAdapter;
import com.velberel.android.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜索
public class SearchActivity extends Activity {
	
	/**
	 * Screen size in pixels, read from the display metrics in onCreate.
	 */
	private int height;
	private int width;
	private MyApplication myApplication;
	private RelativeLayout relative_back, relative_nodata, relative_nowifi;
	private ProgressDialog mDialog;
	/**
	 * Every maker from the all-makers request, one map per maker with carDeptName, carMakerName,
	 * carMakerPy, icon and id. A row index into it, after header rows are skipped, is also the
	 * index into marklist.
	 */
	private ArrayList<HashMap<String, String>> carlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Models of the last maker row expanded on the all-makers tab. Each successful fetch replaces
	 * it with a new list rather than appending to it.
	 */
	private ArrayList<HashMap<String, String>> carmakelist;
	/**
	 * Hot makers, keyed like carlist plus hotType. Positions in hot_list index it directly because
	 * that list has no header rows.
	 */
	private ArrayList<HashMap<String, String>> hotcarlist = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> hotcarmakelist;
	/**
	 * isload turns true only once a maker-list response reports success. isloading starts true and
	 * turns false once a load has passed its maker-list step, whatever the result. onResume
	 * reloads only when both are false.
	 */
	private boolean isload = false;
	private boolean isloading = true;
	private SharedPreferences preferences;
	Dialog dialog;
	PinnedHeaderListView mListView;
	HotCarAdapter hotCarAdapter;
	private ColseDialogReciver receiver;
	private TextView nowifi_text1, nowifi_text2, nodata_text1, order_all, order_receipt, order_back;
	private ImageView nowifi_img;
	private Typeface iconfont, iconfont1;
	/**
	 * Maker name of the row last expanded on each tab, joined with the model name into the carinfo
	 * extra.
	 */
	private String carname="";
	private String hotcarname="";
	private View order_line1, order_line2;
	/**
	 * Parallel lists built by Poplulate. Each section adds the same letter to all three, and each
	 * maker then adds its name, pinyin and icon URL, so equal indexes describe the same row.
	 */
	ArrayList<String> mListItems, mListPinyin, mListImgs;
	/**
	 * Positions of the header rows inside mListPinyin, in increasing order. The item click
	 * listener counts how many of them lie before a tapped position.
	 */
	ArrayList<Integer> mListSectionPos;
	PinnedHeaderAdapter mAdaptor;
	ArrayList<String> mItems;
	/**
	 * Pinyin of each maker in response order. Case 2 copies it into mItems for sectioning and
	 * filtering.
	 */
	private String[] ITEMS;
	/**
	 * Expanded flag per row, static so it is shared by all instances of the activity. Each
	 * successful list load clears it and adds one false per row.
	 */
	public static ArrayList<Boolean> hotmarklist = new ArrayList<Boolean>();
	public static ArrayList<Boolean> marklist = new ArrayList<Boolean>();
	public static HashMap<Integer, Bitmap> imgmap = new HashMap<Integer, Bitmap>();
	public static HashMap<Integer, Bitmap> hotimgmap = new HashMap<Integer, Bitmap>();
	private LinearLayout linear_option, linear_line;
	/**
	 * Set by the tab clicks. Case 3 picks the model list by it, and Poplulate shows mListView only
	 * when it is 1.
	 */
	private int type=0;//0--热门车，1--车系

	private ListView hot_list;
	
	
	/**
	 * Binds the views, shows the blocking MyDialog, wires the tab, row and retry listeners, then
	 * starts the first load on a worker thread. The dialog stays up until that thread dismisses
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs_search);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		iconfont1 = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
		// These preferences supply the userId sent with the cart and logistic count requests.
		preferences=getSharedPreferences("YPT", Context.MODE_PRIVATE);
		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		mListView = (PinnedHeaderListView) findViewById(R.id.search_list);
		relative_nowifi = (RelativeLayout) findViewById(R.id.relative_nowifi);
		relative_nodata = (RelativeLayout) findViewById(R.id.relative_nodata);
		linear_option = (LinearLayout) findViewById(R.id.linear_option);
		linear_line = (LinearLayout) findViewById(R.id.linear_line);
		nowifi_text1 = (TextView) findViewById(R.id.nowifi_text1);
		nowifi_text2 = (TextView) findViewById(R.id.nowifi_text2);
		nodata_text1 = (TextView) findViewById(R.id.nodata_text1);
		order_back = (TextView) findViewById(R.id.order_back);
		nowifi_img = (ImageView) findViewById(R.id.nowifi_img);
		order_line1 = (View) findViewById(R.id.order_line1);
		order_line2 = (View) findViewById(R.id.order_line2);
		order_all = (TextView) findViewById(R.id.order_all);
		order_receipt = (TextView) findViewById(R.id.order_receipt);
		hot_list = (ListView) findViewById(R.id.hot_list);
		nodata_text1.setTypeface(iconfont1);
		order_back.setTypeface(iconfont);
		dialog = new MyDialog(SearchActivity.this,R.style.MyDialog);
		dialog.show();
		relative_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Hot tab: highlights its label and underline, greys the other tab and swaps which list is
		// visible. Type 0 makes later row expansions use hotcarmakelist.
		order_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				order_all.setTextColor(Color.parseColor("#eeb422"));
				order_line1.setBackgroundColor(Color.parseColor("#eeb422"));
				order_receipt.setTextColor(Color.parseColor("#333333"));
				order_line2.setBackgroundColor(Color.parseColor("#eaeaea"));
				hot_list.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				type=0;
			}
		});
		// All-makers tab, the mirror of the hot tab; type 1 makes row expansions use carmakelist.
		order_receipt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				order_receipt.setTextColor(Color.parseColor("#eeb422"));
				order_line2.setBackgroundColor(Color.parseColor("#eeb422"));
				order_all.setTextColor(Color.parseColor("#333333"));
				order_line1.setBackgroundColor(Color.parseColor("#eaeaea"));
				hot_list.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				type=1;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, final View view, int pos,
					long id) {
				// Skip the section header rows to get the index into carlist
				int extranum = 0;
				// With header positions 0 and 3, a tap on position 4 lies after both headers, so
				// extranum becomes 2 and the maker index is 2. A tap on position 2 lies after
				// header 0 only and gives index 1.
				for (int i = 0; i < mListSectionPos.size(); i++) {
					if (pos > mListSectionPos.get(i)) {
						extranum = i + 1;
						continue;
					} else {
						break;
					}
				}
				pos = pos - extranum;
				// A tapped row that is already expanded collapses locally with no request.
				// Otherwise its models are fetched and the row is expanded through message 3.
				if (marklist.get(pos)) {
					marklist.set(pos, false);
					ListView row_list = (ListView) view.findViewById(R.id.row_list);
					TextView row_youjian = (TextView) view.findViewById(R.id.row_youjian);
					row_youjian.setText(R.string.youjian);
					row_list.setVisibility(View.GONE);
				} else {
					dialog.show();
					// Stored before the request so case 3 can prefix the model name with this
					// maker.
					carname=carlist.get(pos).get("carMakerName");
					// Copied into a final local because the anonymous Runnable can only capture
					// final variables.
					final int temp = pos;
					new Thread(new Runnable() {
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode", "product.queryCarModelByMakeId");
							// The token is computed while the map holds only apiId and
							// functioncode; token and carMakerId are added afterwards.
							String token = SimpleTokenUtil.buildToken(params,
									CacheSetting.gen_secret);
							params.put("token", token);
							params.put("carMakerId", carlist.get(temp).get("id"));
							String returnValue = HttpUtils.submitPostData(params,
									"utf-8", SearchActivity.this);
							Log.i("ccc", "queryCarModelByMakeId:" + returnValue);

							JSONObject json_data;
							try {
								json_data = new JSONObject(returnValue);
								// Success means the string true in isSuccess. optString gives no
								// match for an absent key, so a missing flag counts as failure.
								if (("true").equals(json_data.optString("isSuccess"))) {
									JSONArray json_record = json_data
											.optJSONArray("record");
									carmakelist = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < json_record.length(); i++) {
										JSONObject json_ad = json_record
												.optJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("carMakeId", json_ad.optString("carMakeId"));
										map.put("carModelId",
												json_ad.optString("carModelId"));
										map.put("carModelName",
												json_ad.optString("carModelName"));
										map.put("carModelPy",
												json_ad.optString("carModelPy"));
										carmakelist.add(map);
									}
									// The flag is set before the message is sent, so a second tap
									// on the same row collapses it.
									marklist.set(temp, true);
									// The clicked row view travels as msg.obj, so the handler on
									// the main thread can find that row's nested list and arrow
									// text.
									handler.sendMessage(handler.obtainMessage(3, view));
									dialog.dismiss();
									// Returning here skips the failure path below, so message 0 is
									// sent only when parsing fails or isSuccess is not true.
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
		hot_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, final View view, final int position,
					long arg3) {
				// Same expand-or-collapse flow as the all-makers list, but indexed straight by
				// position, and the adapter is refreshed after a collapse.
				if (hotmarklist.get(position)) {
					hotmarklist.set(position, false);
					ListView row_list = (ListView) view.findViewById(R.id.row_list);
					TextView row_youjian = (TextView) view.findViewById(R.id.row_youjian);
					row_youjian.setText(R.string.youjian);
					row_list.setVisibility(View.GONE);
					hotCarAdapter.notifyDataSetChanged();
				} else {
					dialog.show();
					hotcarname=hotcarlist.get(position).get("carMakerName");
					new Thread(new Runnable() {
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode", "product.queryCarModelByMakeId");
							String token = SimpleTokenUtil.buildToken(params,
									CacheSetting.gen_secret);
							params.put("token", token);
							params.put("carMakerId", hotcarlist.get(position).get("id"));
							String returnValue = HttpUtils.submitPostData(params,
									"utf-8", SearchActivity.this);
							Log.i("ccc", "queryCarModelByMakeId:" + returnValue);

							JSONObject json_data;
							try {
								json_data = new JSONObject(returnValue);
								if (("true").equals(json_data.optString("isSuccess"))) {
									JSONArray json_record = json_data
											.optJSONArray("record");
									hotcarmakelist = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < json_record.length(); i++) {
										JSONObject json_ad = json_record
												.optJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("carMakeId", json_ad.optString("carMakeId"));
										map.put("carModelId",
												json_ad.optString("carModelId"));
										map.put("carModelName",
												json_ad.optString("carModelName"));
										map.put("carModelPy",
												json_ad.optString("carModelPy"));
										hotcarmakelist.add(map);
									}
									hotmarklist.set(position, true);
									handler.sendMessage(handler.obtainMessage(3, view));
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

		// Retry link on the no-network panel; it runs the same three-step load as onCreate.
		nowifi_text2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("apiId", CacheSetting.gen_key);
						params.put("functioncode", "product.queryHotCarMakerList");
						String token = SimpleTokenUtil.buildToken(params,
								CacheSetting.gen_secret);
						params.put("token", token);
						String returnValue = HttpUtils.submitPostData(params,
								"utf-8", SearchActivity.this);
						Log.i("ccc", "queryHotCarMakerList:" + returnValue);

						JSONObject json_data;
						try {
							json_data = new JSONObject(returnValue);
							if (("true").equals(json_data.optString("isSuccess"))) {
								// The lists are cleared only after a successful response, so a
								// failed retry keeps the rows already shown.
								hotcarlist.clear();
								hotmarklist.clear();
								JSONArray json_record = json_data
										.optJSONArray("record");
								for (int i = 0; i < json_record.length(); i++) {
									JSONObject json_ad = json_record
											.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("carDeptName",
											json_ad.optString("carDeptName"));
									map.put("carMakerName",
											json_ad.optString("carMakerName"));
									map.put("carMakerPy",
											json_ad.optString("carMakerPy"));
									map.put("icon", json_ad.optString("icon"));
									map.put("id", json_ad.optString("id"));
									map.put("hotType", json_ad.optString("hotType"));
									hotcarlist.add(map);
									hotmarklist.add(false);
								}
								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// A fresh map is used so the previous request's token and functioncode do
						// not carry over.
						params = new HashMap<String, String>();
						params.put("apiId", CacheSetting.gen_key);
						params.put("functioncode", "product.queryCarMakerList");
						token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
						params.put("token", token);
						returnValue = HttpUtils.submitPostData(params, "utf-8",
								SearchActivity.this);
						Log.i("ccc", "queryCarMakerList:" + returnValue);

						try {
							json_data = new JSONObject(returnValue);
							if (("true").equals(json_data.optString("isSuccess"))) {
								isload = true;
								// carlist and marklist are cleared and refilled together so their
								// indexes stay aligned.
								carlist.clear();
								marklist.clear();
								JSONArray json_record = json_data.optJSONArray("record");
								// ITEMS is sized to the record count so that ITEMS[i] pairs with
								// carlist entry i.
								ITEMS =new String[json_record.length()];
								for (int i = 0; i < json_record.length(); i++) {
									JSONObject json_ad = json_record.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("carDeptName",
											json_ad.optString("carDeptName"));
									map.put("carMakerName",
											json_ad.optString("carMakerName"));
									map.put("carMakerPy", json_ad.optString("carMakerPy"));
									map.put("icon", json_ad.optString("icon"));
									map.put("id", json_ad.optString("id"));
									carlist.add(map);
									ITEMS[i]=json_ad.optString("carMakerPy");
									marklist.add(false);
								}
								handler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Cleared after the maker-list step whatever its outcome, which lets
						// onResume retry when that step failed.
						isloading = false;
						params = new HashMap<String, String>();
						params.put("apiId", CacheSetting.gen_key);
						params.put("functioncode", "shopCart.selectShoppingCarCount");
						token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
						params.put("token", token);
						params.put("userId", preferences.getString("userId", ""));
						returnValue = HttpUtils.submitPostData(params, "utf-8",
								SearchActivity.this);
						Log.i("ccc", "selectShoppingCarCount:" + returnValue);
						try {
							json_data = new JSONObject(returnValue);
							if (("true").equals(json_data.optString("isSuccess"))) {
								Intent intent = new Intent();
								intent.putExtra("num", json_data.optString("record"));
								intent.setAction("com.velberel.message");
								// The cart count is broadcast as a string extra "num" under action
								// com.velberel.message.
								sendBroadcast(intent);
								// The cart-count step is last, so its result alone decides whether
								// message 0 follows, even when both lists loaded. Case 0 then
								// keeps the list visible if carlist has rows.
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
		
		// First load: hot makers (message 1), then all makers (message 2), then the cart-count
		// broadcast. Each step runs even if the one before it failed.
		new Thread(
		new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "product.queryHotCarMakerList");
				String token = SimpleTokenUtil.buildToken(params,
						CacheSetting.gen_secret);
				params.put("token", token);
				String returnValue = HttpUtils.submitPostData(params,
						"utf-8", SearchActivity.this);
				Log.i("ccc", "queryHotCarMakerList:" + returnValue);

				JSONObject json_data;
				try {
					json_data = new JSONObject(returnValue);
					if (("true").equals(json_data.optString("isSuccess"))) {
						hotcarlist.clear();
						hotmarklist.clear();
						JSONArray json_record = json_data
								.optJSONArray("record");
						for (int i = 0; i < json_record.length(); i++) {
							JSONObject json_ad = json_record
									.optJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("carDeptName",
									json_ad.optString("carDeptName"));
							map.put("carMakerName",
									json_ad.optString("carMakerName"));
							map.put("carMakerPy",
									json_ad.optString("carMakerPy"));
							map.put("icon", json_ad.optString("icon"));
							map.put("id", json_ad.optString("id"));
							map.put("hotType", json_ad.optString("hotType"));
							hotcarlist.add(map);
							hotmarklist.add(false);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "product.queryCarMakerList");
				token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
				params.put("token", token);
				returnValue = HttpUtils.submitPostData(params, "utf-8",
						SearchActivity.this);
				Log.i("ccc", "queryCarMakerList:" + returnValue);

				try {
					json_data = new JSONObject(returnValue);
					if (("true").equals(json_data.optString("isSuccess"))) {
						isload = true;
						carlist.clear();
						marklist.clear();
						JSONArray json_record = json_data.optJSONArray("record");
						ITEMS =new String[json_record.length()];
						for (int i = 0; i < json_record.length(); i++) {
							JSONObject json_ad = json_record.optJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("carDeptName",
									json_ad.optString("carDeptName"));
							map.put("carMakerName",
									json_ad.optString("carMakerName"));
							map.put("carMakerPy", json_ad.optString("carMakerPy"));
							map.put("icon", json_ad.optString("icon"));
							map.put("id", json_ad.optString("id"));
							carlist.add(map);
							ITEMS[i]=json_ad.optString("carMakerPy");
							marklist.add(false);
						}
						// Message 2 hands ITEMS to the main thread, which copies it into mItems
						// before Poplulate runs.
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				isloading = false;
				params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "shopCart.selectShoppingCarCount");
				token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
				params.put("token", token);
				params.put("userId", preferences.getString("userId", ""));
				returnValue = HttpUtils.submitPostData(params, "utf-8",
						SearchActivity.this);
				Log.i("ccc", "selectShoppingCarCount:" + returnValue);
				try {
					json_data = new JSONObject(returnValue);
					if (("true").equals(json_data.optString("isSuccess"))) {
						Intent intent = new Intent();
						intent.putExtra("num", json_data.optString("record"));
						intent.setAction("com.velberel.message");
						sendBroadcast(intent);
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

	/**
	 * Created on the main thread together with the activity, so every message from the worker
	 * threads is handled on the UI thread, where views may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 没有网络
				Toast.makeText(SearchActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
				// The no-network panel replaces the list only when no maker was ever loaded. With
				// data on hand, the list stays and only the toast shows.
				if (carlist == null || carlist.size() <= 0) {
					relative_nowifi.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					relative_nowifi.setVisibility(View.GONE);
				}
				break;
			case 1:
				// A successful hot list brings the hot tab to the front and reveals the tab bar,
				// whatever value type holds.
				hot_list.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				linear_line.setVisibility(View.VISIBLE);
				linear_option.setVisibility(View.VISIBLE);
				relative_nodata.setVisibility(View.GONE);
				relative_nowifi.setVisibility(View.GONE);
				// A new HotCarAdapter over the same hotcarlist object is set on each load.
				hotCarAdapter = new HotCarAdapter(SearchActivity.this, hotcarlist);
				hot_list.setAdapter(hotCarAdapter);
				break;

			case 2:// 全部车系：按拼音分组
				// mItems gets its own copy of ITEMS, so ListFilter always searches the full set
				// while Poplulate sorts the list it is handed.
				mItems = new ArrayList<String>(Arrays.asList(ITEMS));
				// The target lists are recreated here, then cleared and refilled by Poplulate.
				mListItems = new ArrayList<String>();
				mListPinyin = new ArrayList<String>();
				mListImgs = new ArrayList<String>();
				mListSectionPos = new ArrayList<Integer>();
				new Poplulate().execute(mItems);
				break;

			case 3:
				final View rowView = (View) msg.obj;
				final MyListView row_list = (MyListView) rowView
						.findViewById(R.id.row_list);
				final TextView row_youjian = (TextView) rowView
						.findViewById(R.id.row_youjian);
				row_youjian.setText(R.string.xiajian);
				row_list.setVisibility(View.VISIBLE);
				CarModelsAdapter carModelsAdapter;
				// type selects which tab's model list feeds the nested list.
				if (type==0) {
					carModelsAdapter = new CarModelsAdapter(
							SearchActivity.this, hotcarmakelist);
				} else{
					carModelsAdapter = new CarModelsAdapter(
							SearchActivity.this, carmakelist);
				}
				row_list.setAdapter(carModelsAdapter);
				// This row's own models and maker, kept for its clicks: a later expansion loads
				// other rows into the same fields.
				final ArrayList<HashMap<String, String>> models = type == 0 ? hotcarmakelist : carmakelist;
				final String maker = type == 0 ? hotcarname : carname;
				row_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// A click on an empty model list does nothing.
						if (models != null && models.size() > 0) {
								Intent intent = new Intent(SearchActivity.this,
										ChooseModelsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("carModelId", models.get(arg2).get(
										"carModelId"));
								// carinfo is the maker name, a space, then the model name; maker A
								// and model B give A B.
								bundle.putString("carinfo", maker+" "+models.get(arg2).get(
										"carModelName"));
								intent.putExtras(bundle);
								startActivity(intent);
						}
					}
				});
				break;

			case 4:
				// Any exception in this block, such as a local version shorter than five
				// characters, ends in the unknown-version toast.
				try {
					char[] localVersion = MyApplication.localVersion.toCharArray();
					char[] serverVersion = MyApplication.serverVersion.toCharArray();
					// A server version of any other length than five is treated as no update.
					if (MyApplication.serverVersion.length() != 5) {
						Toast.makeText(SearchActivity.this, "已经是最新版本！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					boolean isnew = false;
					// Characters 0, 2 and 4 are compared in that order, each later one only when
					// the earlier ones are equal. Integer.valueOf on a char boxes its code, and
					// digit codes keep digit order. For example, local 1.2.3 against server 1.3.0
					// has equal first characters and 3 over 2 in the middle, so isnew is true.
					if (Integer.valueOf(serverVersion[0]) > Integer.valueOf(localVersion[0])) {
						isnew = true;
					} else if (Integer.valueOf(serverVersion[2]) > Integer
							.valueOf(localVersion[2]) && serverVersion[0] == Integer.valueOf(localVersion[0])) {
						isnew = true;
					} else if (Integer.valueOf(serverVersion[4]) > Integer
							.valueOf(localVersion[4]) && serverVersion[2] == Integer.valueOf(localVersion[2])
							&& serverVersion[0] == Integer.valueOf(localVersion[0])) {
						isnew = true;
					}
					if (isnew) {
						// The download starts only when Judge.isSDcardOk passes. UpdateService
						// receives the app name, and the spinner stays until the progress dialog
						// is closed.
						if (Judge.isSDcardOk(SearchActivity.this)) {
							Intent updateIntent = new Intent(SearchActivity.this,
									UpdateService.class);
							updateIntent.putExtra("app_name", getResources()
									.getString(R.string.app_name));
							startService(updateIntent);
							showProgressDialog("发现新版本，正在下载更新...");
						} else {
							Toast.makeText(SearchActivity.this, "请先插入SD卡！",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SearchActivity.this, "未知版本！",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Forwards each finished edit to the adapter's filter. Nothing happens until Poplulate has
	 * created mAdaptor.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (mAdaptor != null && str != null) {
				mAdaptor.getFilter().filter(str);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	/**
	 * The lists are reloaded only after the first load has finished (isloading false) and the
	 * maker list has never succeeded (isload false). This pass also broadcasts the logistic count
	 * under com.velberel.message1.
	 */
	protected void onResume() {
		super.onResume();
		// If the first onResume comes while the onCreate load is still running, isloading is still
		// true and nothing is started.
		if (!isload && !isloading) {
			dialog.show();
			new Thread(
					new Runnable() {
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode",
									"product.queryHotCarMakerList");
							String token = SimpleTokenUtil.buildToken(params,
									CacheSetting.gen_secret);
							params.put("token", token);
							String returnValue = HttpUtils.submitPostData(
									params, "utf-8", SearchActivity.this);
							Log.i("ccc", "queryHotCarMakerList:" + returnValue);

							JSONObject json_data;
							try {
								json_data = new JSONObject(returnValue);
								if (("true").equals(json_data
										.optString("isSuccess"))) {
									hotcarlist.clear();
									hotmarklist.clear();
									JSONArray json_record = json_data
											.optJSONArray("record");
									for (int i = 0; i < json_record.length(); i++) {
										JSONObject json_ad = json_record
												.optJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("carDeptName",
												json_ad.optString("carDeptName"));
										map.put("carMakerName",
												json_ad.optString("carMakerName"));
										map.put("carMakerPy",
												json_ad.optString("carMakerPy"));
										map.put("icon", json_ad.optString("icon"));
										map.put("id", json_ad.optString("id"));
										map.put("hotType", json_ad.optString("hotType"));
										hotcarlist.add(map);
										hotmarklist.add(false);
									}
									handler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode", "product.queryCarMakerList");
							token = SimpleTokenUtil.buildToken(params,
									CacheSetting.gen_secret);
							params.put("token", token);
							returnValue = HttpUtils.submitPostData(params,
									"utf-8", SearchActivity.this);
							Log.i("ccc", "queryCarMakerList:" + returnValue);

							try {
								json_data = new JSONObject(returnValue);
								if (("true").equals(json_data.optString("isSuccess"))) {
									isload = true;
									carlist.clear();
									marklist.clear();
									JSONArray json_record = json_data
											.optJSONArray("record");
									ITEMS =new String[json_record.length()];
									for (int i = 0; i < json_record.length(); i++) {
										JSONObject json_ad = json_record.optJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("carDeptName",
												json_ad.optString("carDeptName"));
										map.put("carMakerName",
												json_ad.optString("carMakerName"));
										map.put("carMakerPy", json_ad.optString("carMakerPy"));
										map.put("icon", json_ad.optString("icon"));
										map.put("id", json_ad.optString("id"));
										carlist.add(map);
										ITEMS[i]=json_ad.optString("carMakerPy");
										marklist.add(false);
									}
									handler.sendEmptyMessage(2);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// A failed logistic count is ignored here, and the sequence continues
							// to the cart count.
							params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode", "logistic.selectLogisticStatusNum");
							token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
							params.put("token", token);
							params.put("userId", preferences.getString("userId", ""));
							returnValue = HttpUtils.submitPostData(params, "utf-8", SearchActivity.this);
							Log.i("ccc", "selectLogisticStatusNum:" + returnValue);
							try {
								json_data = new JSONObject(returnValue);
								if (("true").equals(json_data.optString("isSuccess"))) {
									Intent intent = new Intent();
									intent.putExtra("num", json_data.optString("record"));
									intent.setAction("com.velberel.message1");
									sendBroadcast(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode", "shopCart.selectShoppingCarCount");
							token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
							params.put("token", token);
							params.put("userId", preferences.getString("userId", ""));
							returnValue = HttpUtils.submitPostData(params, "utf-8",
									SearchActivity.this);
							Log.i("ccc", "selectShoppingCarCount:" + returnValue);
							try {
								json_data = new JSONObject(returnValue);
								if (("true").equals(json_data.optString("isSuccess"))) {
									Intent intent = new Intent();
									intent.putExtra("num", json_data.optString("record"));
									intent.setAction("com.velberel.message");
									sendBroadcast(intent);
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
	
	/**
	 * Creates and shows the spinner only when none is showing, so repeated calls keep the first
	 * message. The dismiss listener clears mDialog so a later call can show a new one.
	 */
	private void showProgressDialog(String message) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage(message);
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	/**
	 * mDialog is cleared here as well, so the field is null right after the call.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Closes the update progress spinner on any broadcast it receives, whatever the intent holds.
	 */
	private class ColseDialogReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			closeProgressDialog();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Measures each row with unspecified size specs (measure(0, 0)) and sums the heights, plus one
	 * divider between each pair of rows. Three rows of 100 px with 2 px dividers give 304.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter, the layout is left unchanged.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/** Set IndexBarView's visibility */
	private void setIndexBarViewVisibility(String str) {
		// A null or empty filter shows the index bar; any filter text hides it.
		if (str == null || str.length() <= 0) {
			mListView.setIndexBarVisibility(true);
		} else {
			mListView.setIndexBarVisibility(false);
		}
	}
	
	/** Set up the adaptor for the listview */
	private void setListAdaptor() {
		// Each rebuild makes a new PinnedHeaderAdapter and a new index bar over the same list
		// objects, so the bar's letters and section positions match the rows just built.
		mAdaptor = new PinnedHeaderAdapter(this, mListItems, mListPinyin,
				mListImgs, mListSectionPos);
		mListView.setAdapter(mAdaptor);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/* Set pinned header view */
		View pinnedHeaderView = inflater.inflate(R.layout.section_row_view,
				mListView, false);
		// The views are inflated with the list as parent only for their layout params; passing
		// false leaves them unattached.
		mListView.setPinnedHeaderView(pinnedHeaderView);

		/* Set index bar view */
		IndexBarView indexBarView = (IndexBarView) inflater.inflate(
				R.layout.index_bar_view, mListView, false);
		indexBarView.setData(mListView, mListPinyin, mListSectionPos);
		mListView.setIndexBarView(indexBarView);

		/* Set preview text view */
		View previewTextView = inflater.inflate(R.layout.preview_view, mListView,
				false);
		mListView.setPreviewView(previewTextView);

		/* Let the adapter follow scrolling */
		mListView.setOnScrollListener(mAdaptor);
	}

	/**
	 * Case-insensitive prefix match over mItems, the full pinyin list, using the default locale.
	 * The results rebuild the sectioned rows through a new Poplulate.
	 */
	public class ListFilter extends Filter {

		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {
			String prefix = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults results = new FilterResults();

			// An empty constraint returns mItems itself, so every maker is shown again.
			if (constraint == null || constraint.toString().length() <= 0) {
				synchronized (this) {
					results.count = mItems.size();
					results.values = mItems;
				}
			} else {
				final ArrayList<String> list = new ArrayList<String>();

				synchronized (this) {
					for (int i = 0; i < mItems.size(); i++) {
						final String value = mItems.get(i);
						final String valueText = value.toLowerCase(Locale
								.getDefault());

						// For example, the text AB keeps abc and drops xab.
						if (valueText.startsWith(prefix)) {
							list.add(value);
						}
					}

					results.count = list.size();
					results.values = list;
				}
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				Filter.FilterResults results) {
			ArrayList<String> matches = (ArrayList<String>) results.values;
			setIndexBarViewVisibility(constraint.toString());
			
			// Matches are rebuilt in the background rather than filtered in place; that task
			// refills the adapter's lists.
			new Poplulate().execute(matches);
		}
	}

	/**
	 * Turns a list of pinyin strings into the flat row lists for PinnedHeaderListView.
	 * onPreExecute hides the list, doInBackground fills the lists, and onPostExecute binds them or
	 * leaves the list hidden.
	 */
	private class Poplulate extends AsyncTask<ArrayList<String>, Void, Void> {

		private void showLoading(View contentView) {
			contentView.setVisibility(View.GONE);
		}

		private void showContent(View contentView) {
			// Shown only on the all-makers tab; the hot tab keeps its own list in front.
			contentView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		}

		private void showEmptyText(View contentView) {
			contentView.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			showLoading(mListView);
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(ArrayList<String>... params) {

			// Clear the lists
			mListItems.clear();
			mListPinyin.clear();
			mListImgs.clear();
			mListSectionPos.clear();
			
			ArrayList<String> items = params[0];

			// Nothing is added when mItems is empty, so onPostExecute sees an empty mListPinyin
			// and keeps the list hidden.
			if (mItems.size() > 0) {

				// Sorting reorders the given list in place. The section letter of row i is the
				// upper-cased first character of the sorted string at i.
				Collections.sort(items);
				String prev_section = "";
				for (int i = 0; i < items.size(); i++) {
					String current_item = carlist.get(i).get("carMakerName");
					String current_pinyin = carlist.get(i).get("carMakerPy");
					// Icon URLs are CacheSetting.img_url followed by the icon field.
					String current_img = CacheSetting.img_url+carlist.get(i).get("icon");
					String current_section = items.get(i).toString()
							.substring(0, 1).toUpperCase(Locale.getDefault());

					// A new first letter adds a header row, the letter itself, to all three lists
					// before the item. Sorted pinyin starting a, b, b makes the pinyin list A,
					// item, B, item, item and mListSectionPos 0, 2.
					if (!prev_section.equals(current_section)) {
						mListItems.add(current_section);
						mListItems.add(current_item);

						mListPinyin.add(current_section);
						mListPinyin.add(current_pinyin);

						mListImgs.add(current_section);
						mListImgs.add(current_img);

						// indexOf returns the first position holding the letter. That is the
						// header just added, unless an earlier entry equals the same letter.
						mListSectionPos.add(mListPinyin.indexOf(current_section));

						prev_section = current_section;

					} else {
						mListItems.add(current_item);
						mListPinyin.add(current_pinyin);
						mListImgs.add(current_img);
					}

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task leaves the list as onPreExecute left it.
			if (!isCancelled()) {
				// An empty result leaves the list hidden. Otherwise the adapter, pinned header and
				// index bar are rebuilt from the new lists.
				if (mListPinyin.size() <= 0) {
					showEmptyText(mListView);

				} else {
					setListAdaptor();
					showContent(mListView);
				}
			}
			super.onPostExecute(result);
		}
	}

}
