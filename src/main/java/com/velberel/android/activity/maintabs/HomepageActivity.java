/*
 * Home tab screen that fills a brand strip, an ad banner and a product list from a signed POST
 * API, each fetched on its own worker thread. Workers parse the JSON into string maps and report
 * to the main-thread handler by message code, which copies the rows into the lists that adapters
 * and click handlers read. Each resume also checks the server for a newer app version and
 * broadcasts the cart and logistic counts. Pulling the header reloads products. An update download
 * shows a progress dialog that a broadcast later closes.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.adapter.AdvertiseAdapter;
import com.velberel.android.adapter.HorizontalListViewAdapter;
import com.velberel.android.adapter.ImagePagerAdapter;
import com.velberel.android.adapter.SelectProductListAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.Judge;
import com.velberel.android.util.MyApplication;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.util.UpdateService;
import com.velberel.android.view.HorizontalListView;
import com.velberel.android.view.MyDialog;
import com.velberel.android.view.MyListView;
import com.velberel.android.view.MyScrollView;
import com.velberel.android.view.PullToRefreshView1;
import com.velberel.android.widget.AutoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageActivity extends Activity implements PullToRefreshView1.OnHeaderRefreshListener, PullToRefreshView1.OnFooterRefreshListener {
	public static HashMap<String, Bitmap> imgmap = new HashMap<String, Bitmap>();
	private TextView homepage_placename;
	private LinearLayout linear_placename;
	private TextView homepage_location;
	private Typeface iconfont;
	private Bundle bundle;
	private MyApplication myApplication;
	private MyListView homepage_list;
	private AutoScrollViewPager view_pager;
	private HorizontalListView hlv;
	private AdvertiseAdapter adapter;
	private SelectProductListAdapter productAdapter;
	private SharedPreferences preferences;
	private int width;
	private int height;
	private PullToRefreshView1 mPullToRefreshView;
	private MyApplication myApplications;
	private MyScrollView scrollview;
	/**
	 * Registered in onCreate and unregistered in onDestroy; its only job is to close mDialog.
	 */
	private ColseDialogReciver receiver;
	/**
	 * Non-null only while the update progress dialog is showing; showProgressDialog and
	 * closeProgressDialog both rely on that to avoid stacking dialogs.
	 */
	private ProgressDialog mDialog;
	private TextView goodsinfo_tip;

	/**
	 * Request code used when opening GoodsInfoActivity from the product list; its value 1 is
	 * unrelated to handler message 1.
	 */
	int MESSAGE_GOODINFO = 1;
	/**
	 * Banner position advanced by Task, wrapping to 0 after the last ad.
	 */
	int index = 0;

	private ArrayList<HashMap<String, String>> adlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Filled by adRunnable on a worker thread and emptied by handler case 3 once copied into
	 * adlist.
	 */
	private ArrayList<HashMap<String, String>> restlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the rows behind the product list; the item click handler indexes it by list position.
	 */
	private ArrayList<HashMap<String, String>> restlist2 = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> productlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Brands appended by initDatas without clearing first, so each call adds to what is already
	 * here.
	 */
	private ArrayList<HashMap<String, String>> type_brand = new ArrayList<HashMap<String, String>>();

	/**
	 * Sent as pageNo by goodsRunnable; no code in this class changes it, so every fetch asks for
	 * page 1.
	 */
	private int page = 1;
	private boolean isrefresh = false;
	private boolean isloadmore = false;
	Timer timer;
	/**
	 * Loading dialog shown in onCreate; adRunnable and goodsRunnable each dismiss it when they
	 * finish, success or not, so it closes with whichever finishes first.
	 */
	Dialog dialog;
	boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs_homepage);
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");

		// 获取手机屏幕的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// Supplies userId for the cart and logistic count requests; an empty string is sent when
		// none is stored.
		preferences = this.getSharedPreferences("YPT", Context.MODE_PRIVATE);

		linear_placename = (LinearLayout) findViewById(R.id.linear_placename);
		goodsinfo_tip = (TextView) findViewById(R.id.goodsinfo_tip);
		homepage_location = (TextView) findViewById(R.id.homepage_location);
		homepage_placename = (TextView) findViewById(R.id.homepage_placename);
		homepage_list = (MyListView) findViewById(R.id.homepage_list);
		view_pager = (AutoScrollViewPager) findViewById(R.id.view_pager);
		mPullToRefreshView = (PullToRefreshView1) findViewById(R.id.main_pull_refresh_view);
		homepage_placename.setTypeface(iconfont);

		// hlv must be looked up here before its click listener is set below and before handler
		// case 6 sets its adapter.
		intiViews();
		initDatas();

		// Created before adthread and goodsthread start at the end of onCreate, since both call
		// dialog.dismiss().
		dialog = new MyDialog(HomepageActivity.this, R.style.MyDialog);

		dialog.show();

		/** 添加刷新监听  **/
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		/*************** 导航点击事件 ***************/
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each item is a brand map built by initDatas, so brandName, icon and id are
				// forwarded as strings to TypeTabsHomePager.
				HashMap<String, String> item_data = (HashMap<String, String>) parent.getItemAtPosition(position);
				Intent intent = new Intent(HomepageActivity.this, TypeTabsHomePager.class);
				intent.putExtra("brandName", item_data.get("brandName"));
				intent.putExtra("icon", item_data.get("icon"));
				intent.putExtra("id", item_data.get("id"));
				startActivity(intent);
			}
		});

		/*************** 商品点击事件 ***************/
		homepage_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("aaa", "arg2:" + position);

				bundle = new Bundle();
				// The bounds check skips clicks whose position has no row in restlist2, such as
				// one made before handler case 33 filled it.
				if (restlist2 != null && restlist2.size() > 0 && position >= 0 && position < restlist2.size()) {
					// A non-empty promotionId adds type=promotion to the extras; otherwise only id
					// is passed.
					if (restlist2.get(position).get("promotionId") != null && !"".equals(restlist2.get(position).get("promotionId"))) {
						bundle.putString("type", "promotion");
					}
					Intent intent = new Intent(HomepageActivity.this, GoodsInfoActivity.class);
					bundle.putString("id", restlist2.get(position).get("id"));
					intent.putExtras(bundle);
					startActivityForResult(intent, MESSAGE_GOODINFO);
				}
			}
		});
		homepage_list.setFocusable(false);
		// 注册广播接收
		receiver = new ColseDialogReciver();
		IntentFilter initFilter = new IntentFilter();
		initFilter.addAction("com.velberel.closedialog");
		registerReceiver(receiver, initFilter);

		CacheSetting.goodtype = "";

		// Ads and products load on two independent threads; each reports through handler, case 3
		// for ads and 33 for products, or case 0 on failure.
		Thread adthread = new Thread(adRunnable);
		adthread.start();

		Thread goodsthread = new Thread(goodsRunnable);
		goodsthread.start();
	}

	/**
	 * Fetches the brand list on a worker thread, appends each record's brandName, icon and id to
	 * type_brand, then sends message 6 so the main thread installs it. A non-true response sends
	 * nothing and leaves the strip empty.
	 */
	private void initDatas() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "brand.queryBrandList");
				// The token is computed from apiId and functioncode only; it is put into params
				// afterwards, so it is not part of its own input.
				String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
				params.put("token", token);
				String returnValue = HttpUtils.submitPostData(params, "utf-8",HomepageActivity.this);
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONArray json_type = json_data.optJSONArray("record");
						for (int i = 0; i < json_type.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject type_find = json_type.optJSONObject(i);
							map.put("brandName", type_find.optString("brandName"));
							map.put("icon", type_find.optString("icon"));
							map.put("id", type_find.optString("id"));
							type_brand.add(map);
						}
						handler.sendEmptyMessage(6);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void intiViews() {
		myApplications = (MyApplication) getApplication();
		hlv = (HorizontalListView) findViewById(R.id.hlv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopAutoScroll in onPause so the banner only turns while the screen is in
		// front.
		view_pager.startAutoScroll();

		// Each resume asks for the newest version, fills MyApplication's serverVersion,
		// downloadpath and localVersion, then sends message 2 to compare them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "sysapp.getNewestAppVersion");
				String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
				params.put("token", token);
				// appId is put after the token is built, so like userId and pageNo elsewhere it is
				// sent but not covered by the token.
				params.put("appId", "1");
				String returnValue = HttpUtils.submitPostData(params, "utf-8",HomepageActivity.this);
				Log.i("ccc", "getNewestAppVersion:" + returnValue);
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONObject json_record = json_data.optJSONObject("record");
						MyApplication.serverVersion = json_record.optString("version");
						MyApplication.downloadpath = json_record.optString("pkg");
						Log.i("aaa", "pkg:" + json_record.optString("pkg"));
						try {
							PackageInfo packageInfo = HomepageActivity.this.getApplicationContext().getPackageManager()
									.getPackageInfo(HomepageActivity.this.getPackageName(), 0);
							// If the package lookup fails, localVersion keeps its earlier value
							// and message 2 is still sent.
							MyApplication.localVersion = packageInfo.versionName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Runs the cart and logistic count requests one after the other on the same thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "shopCart.selectShoppingCarCount");
				String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
				params.put("token", token);
				params.put("userId", preferences.getString("userId", ""));
				String returnValue = HttpUtils.submitPostData(params, "utf-8",HomepageActivity.this);
				Log.i("ccc", "selectShoppingCarCount:" + returnValue);
				try {
					// Each count is broadcast as the "num" extra: the cart count uses action
					// com.velberel.message and the logistic count uses com.velberel.message1. A
					// failure in the first request does not stop the second.
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						Intent intent = new Intent();
						intent.putExtra("num", json_data.optString("record"));
						intent.setAction("com.velberel.message");
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("apiId", CacheSetting.gen_key);
				params1.put("functioncode", "logistic.selectLogisticStatusNum");
				token = SimpleTokenUtil.buildToken(params1, CacheSetting.gen_secret);
				params1.put("token", token);
				params1.put("userId", preferences.getString("userId", ""));
				returnValue = HttpUtils.submitPostData(params1, "utf-8",HomepageActivity.this);
				Log.i("ccc", "selectLogisticStatusNum:" + returnValue);
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						Intent intent = new Intent();
						intent.putExtra("num", json_data.optString("record"));
						intent.setAction("com.velberel.message1");
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 显示ProgressDialog
	 */
	private void showProgressDialog(String message) {
		// Does nothing if a dialog is already up, so repeated taps on the update button show only
		// one dialog.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage(message);
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			// Clearing mDialog on any dismiss, including a back-press cancel, lets a later call
			// create a new dialog.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	/**
	 * 关闭ProgressDialog
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		view_pager.stopAutoScroll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	/*********************** 退出 ***********************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press shows the dialog; repeats from a held key are
		// ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Lets the Umeng analytics SDK record the session end before
							// System.exit stops the process.
							MobclickAgent.onKillProcess(HomepageActivity.this);
							System.exit(0);
						}
					}).setNegativeButton("否", null).show();
		}
		// false is returned for every key, including back.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MESSAGE_GOODINFO) {
		}
	}

	/**
	 * Created during activity construction on the main thread, so its cases may touch views.
	 * Codes: 0 network error, 1 badge count, 2 version check, 3 ads ready, 6 brands ready, 33
	 * products ready, 34 no more products, 35 relayout.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(HomepageActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;

			case 1:
				// obj must be a numeric string; values above 0 are shown on goodsinfo_tip, while 0
				// or less hides the tip but keeps its space.
				String total = (String) msg.obj;
				if (Integer.valueOf(total).intValue() > 0) {
					goodsinfo_tip.setVisibility(View.VISIBLE);
					goodsinfo_tip.setText(total);
				} else {
					goodsinfo_tip.setVisibility(View.INVISIBLE);
				}
				break;

			case 2:
				try {
					boolean isnew = false;
					// Compares versions of the form d.d.d character by character at positions 0, 2
					// and 4; Integer.valueOf on a char boxes its char code, and digit codes keep
					// digit order. Example: server 1.3.0 against local 1.2.9 match at 0 and '3'
					// beats '2' at 2, so isnew is true; server 1.2.9 against local 1.3.0 sets
					// nothing.
					char[] local = MyApplication.localVersion.toCharArray();
					char[] server = MyApplication.serverVersion.toCharArray();
					// Only five-character server versions are compared; any other length goes to
					// the up-to-date toast below.
					if (MyApplication.serverVersion.length() == 5) {
						if (Integer.valueOf(server[0]).intValue() > Integer.valueOf(local[0]).intValue()) {
							isnew = true;
						} else if (Integer.valueOf(server[2]).intValue() > Integer.valueOf(local[2]).intValue()
								&& server[0] == Integer.valueOf(local[0]).intValue()) {
							isnew = true;
						} else if (Integer.valueOf(server[4]).intValue() > Integer.valueOf(local[4]).intValue()
								&& server[2] == Integer.valueOf(local[2]).intValue() && server[0] == Integer.valueOf(local[0]).intValue()) {
							isnew = true;
						}

						// hasinstall is set before the prompt, so later resumes do not prompt
						// again; only the missing-SD-card path sets it back to false.
						if (isnew && !CacheSetting.hasinstall) {
							CacheSetting.hasinstall = true;
							AlertDialog.Builder alert = new AlertDialog.Builder(HomepageActivity.this);
							alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.").setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (Judge.isSDcardOk(HomepageActivity.this)) {
										Intent updateIntent = new Intent(HomepageActivity.this, UpdateService.class);
										updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
										startService(updateIntent);

										// The progress dialog stays up until a
										// com.velberel.closedialog broadcast reaches the receiver
										// registered in onCreate.
										showProgressDialog("正在下载更新...");
									} else {
										CacheSetting.hasinstall = false;
										Toast.makeText(HomepageActivity.this, "请先插入SD卡！", Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alert.create().show();
						}
					} else {
						Toast.makeText(HomepageActivity.this, "已经是最新版本！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, such as a null or too short localVersion, ends with the
					// unknown-version toast.
					Toast.makeText(HomepageActivity.this, "未知版本！", Toast.LENGTH_SHORT).show();
				}
				break;

			case 3:// 广告
				// Copies restlist into adlist and empties restlist, so the next adRunnable run
				// starts from an empty buffer while the pager keeps its own list.
				adlist.clear();
				for (int i = 0; i < restlist.size(); i++) {
					adlist.add(restlist.get(i));
				}
				restlist.clear();
				ImagePagerAdapter imageadapter = new ImagePagerAdapter(HomepageActivity.this, adlist);
				view_pager.setAdapter(imageadapter);
				view_pager.setInterval(3 * 1000);
				// 0: 到达边界时不做特殊处理
				view_pager.setSlideBorderMode(0);

				view_pager.setCycle(true);
				view_pager.setBorderAnimation(true);
				break;

			case 6:
				// The brand list is also stored on the application object; the strip gets a new
				// adapter on each message.
				myApplications.setType_brand(type_brand);
				HorizontalListViewAdapter adapter = new HorizontalListViewAdapter(type_brand, HomepageActivity.this);
				hlv.setAdapter(adapter);
				break;

			case 33:// 商品
				// restlist2 becomes the list the worker filled, and is copied but not cleared,
				// because the item click handler reads restlist2 by position. The copy keeps the
				// same order, so positions in both lists match.
				restlist2 = (ArrayList<HashMap<String, String>>) msg.obj;
				productlist.clear();
				for (int i = 0; i < restlist2.size(); i++) {
					productlist.add(restlist2.get(i));
				}
				// A new adapter replaces the old one on each load, so a pull refresh shows the
				// fresh rows instead of adding to them.
				productAdapter = new SelectProductListAdapter(HomepageActivity.this, productlist);
				homepage_list.setAdapter(productAdapter);

				break;

			case 34://商品加载完毕
				Toast.makeText(HomepageActivity.this, "没有其他商品啦！", Toast.LENGTH_SHORT).show();
				break;
				
			case 35:
				homepage_list.requestLayout();
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Fetches ad records, copies thirteen fields of each into restlist and sends message 3; a
	 * non-true response or parse error sends 0 instead. Both paths dismiss the loading dialog.
	 */
	Runnable adRunnable = new Runnable() {//广告
		@Override
		public void run() {
			Log.i("ccc", "广告开始加载!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			Map<String, String> params = new HashMap<String, String>();
			params.put("apiId", CacheSetting.gen_key);
			params.put("functioncode", "ad.selectAdInfoByAdCode");
			String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
			params.put("token", token);
			String returnValue = HttpUtils.submitPostData(params, "utf-8",HomepageActivity.this);
			Log.i("ccc", "selectAdInfoByAdCode:" + returnValue);
			try {
				JSONObject json_data = new JSONObject(returnValue);
				if ("true".equals(json_data.optString("isSuccess"))) {
					restlist.clear();
					JSONArray json_record = json_data.optJSONArray("record");
					for (int i = 0; i < json_record.length(); i++) {
						JSONObject json_ad = json_record.optJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("adCode", json_ad.optString("adCode"));
						map.put("adDes", json_ad.optString("adDes"));
						map.put("adHerf", json_ad.optString("adHerf"));
						map.put("adOrder", json_ad.optString("adOrder"));
						map.put("adPic", json_ad.optString("adPic"));
						map.put("adTitle", json_ad.optString("adTitle"));
						map.put("brandId", json_ad.optString("brandId"));
						map.put("categoryId", json_ad.optString("categoryId"));
						map.put("createTime", json_ad.optString("createTime"));
						map.put("deleteFlag", json_ad.optString("deleteFlag"));
						map.put("id", json_ad.optString("id"));
						map.put("promotionId", json_ad.optString("promotionId"));
						map.put("category", json_ad.optString("category"));
						restlist.add(map);
					}
					dialog.dismiss();
					handler.sendEmptyMessage(3);
					// Returning here skips the failure path below, so success sends only message
					// 3.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dialog.dismiss();
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Fetches up to 100 products of the current page into a new list and passes it as message 33's
	 * obj; restlist2 is replaced on the main thread, not here. A non-true response or parse error
	 * sends 0.
	 */
	Runnable goodsRunnable = new Runnable() {//商品
		@Override
		public void run() {

			Log.i("ccc", "商品加载!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			Map<String, String> params = new HashMap<String, String>();
			params.put("apiId", CacheSetting.gen_key);
			params.put("functioncode", "product.selectProductList");
			String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
			params.put("token", token);
			params.put("pageNo", String.valueOf(page));
			params.put("pageSize", "100");
			String returnValue = HttpUtils.submitPostData(params, "utf-8",HomepageActivity.this);
			Log.i("ccc", "product.selectProductList:" + returnValue);
			try {
				JSONObject json_data = new JSONObject(returnValue);
				if ("true".equals(json_data.optString("isSuccess"))) {
					// A fresh list per run means a refresh never changes the list already shown
					// until message 33 swaps it in.
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					JSONArray json_record = json_data.optJSONArray("record");
					for (int i = 0; i < json_record.length(); i++) {
						JSONObject json_ad = json_record.optJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("brandName", json_ad.optString("brandName"));
						map.put("categoryName", json_ad.optString("categoryName"));
						map.put("disPrice", json_ad.optString("disPrice"));
						map.put("id", json_ad.optString("id"));
						map.put("inPrice", json_ad.optString("inPrice"));
						map.put("name", json_ad.optString("name"));
						map.put("normalPrice", json_ad.optString("normalPrice"));
						map.put("priceOff", json_ad.optString("priceOff"));
						map.put("priority", json_ad.optString("priority"));
						map.put("productAlias", json_ad.optString("productAlias"));
						map.put("productCode", json_ad.optString("productCode"));
						map.put("productName", json_ad.optString("productName"));
						map.put("productPic", json_ad.optString("productPic"));
						map.put("productTag", json_ad.optString("productTag"));
						map.put("productVolume", json_ad.optString("productVolume"));
						map.put("promotionId", json_ad.optString("promotionId"));
						map.put("promotionPrice", json_ad.optString("promotionPrice"));
						map.put("saleNum", json_ad.optString("saleNum"));
						map.put("saleType", json_ad.optString("saleType"));
						map.put("title", json_ad.optString("title"));
						map.put("unit", json_ad.optString("unit"));
						map.put("vipPrice", json_ad.optString("vipPrice"));
						map.put("stock", json_ad.optString("stock"));
						map.put("promotionStock", json_ad.optString("promotionStock"));
						map.put("objectType", json_ad.optString("objectType"));
						map.put("promotionIcon", json_ad.optString("promotionIcon"));
						map.put("maxdayQuantity", json_ad.optString("maxdayQuantity"));
						map.put("maximumQuantity", json_ad.optString("maximumQuantity"));
						rows.add(map);
					}
					dialog.dismiss();
					handler.sendMessage(handler.obtainMessage(33, rows));
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dialog.dismiss();
			handler.sendEmptyMessage(0);
		}
	};

	// handler for receiving msgs
	private Handler handlerPic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	/**
	 * Each run advances index and wraps it. Example with 3 ads: 0 becomes 1, 2, then 0 again. With
	 * an empty adlist, length - 1 is -1, so index resets to 0 every time.
	 */
	class Task extends TimerTask {
		@Override
		public void run() {
			int length = adlist.size();
			Message message = new Message();
			message.what = 2;
			index++;
			if (index > length - 1) {
				index = 0;
			}

			message.obj = index;// 第几张图片
			handlerPic.sendMessage(message);
			handlerPic.obtainMessage(message.what, message.obj);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			new Task().cancel();
			timer = null;
		}
	}

	private void startTimer() {
		// Only creates a timer when none exists, so repeated calls do not stack schedules;
		// stopTimer sets timer back to null so this can start again.
		if (timer == null) {
			timer = new Timer();
			// 延时8秒后每8秒执行一次
			timer.schedule(new Task(), 8 * 1000, 8 * 1000);
		}
	}

	// refresh complete
	private void onLoaded() {
		isloadmore = false;
		isrefresh = false;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		// Reloads products on a new thread with the same page; the header closes after a fixed 1
		// second whether or not the fetch has finished, and message 33 redraws the list when it
		// does.
		Thread goodsthread = new Thread(goodsRunnable);
		goodsthread.start();
		
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				homepage_list.requestLayout();
			}

		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		// The footer pull only sets loading and closes after 1 second; it fetches nothing.
		loading = true;
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Closes the update progress dialog when the com.velberel.closedialog broadcast arrives.
	 */
	private class ColseDialogReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeProgressDialog();
		}
	}
}
