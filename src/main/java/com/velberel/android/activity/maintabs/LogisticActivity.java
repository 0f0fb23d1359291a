/*
 * Shows shipment tracking either for one order, when the launching intent carries extras with an
 * order id, or for every order of the user whose userId is stored in the "YPT" preferences. On
 * each onResume, and on each tap of the retry text, a worker thread posts a signed request through
 * HttpUtils. It parses the JSON reply into Logisticdata objects, each holding an order map, a list
 * of status entries and a list of goods, and stores them in datas or logisticdata. The thread then
 * sends the handler what 1 (list), 2 (single order) or 0 (failure). The handler runs on the main
 * thread and shows one of four panels while hiding the rest: the order pager with its dots, the
 * single-order layout in1, the no-data layout or the no-network layout. In list mode each order
 * becomes a ViewPager page, and a row of dots in ll follows the selected page through
 * onPageSelected and changePointView.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.adapter.LogisticAdapter;
import com.velberel.android.adapter.ViewPagerAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.data.Logisticdata;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.AsyncTaskImageLoad;
import com.velberel.android.view.MyDialog;
import com.velberel.android.view.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流
 * 
 */
public class LogisticActivity extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * Pager holding one inflated logistic_item page per order in list mode; hidden in single-order
	 * mode and on failure.
	 */
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	/**
	 * Pages handed to ViewPagerAdapter; rebuilt from scratch on every what 1 message, so a reload
	 * replaces the pages rather than appending to them.
	 */
	private List<View> views;
	/**
	 * Intent extras. Non-null selects single-order mode, where its "id" string is sent as orderId;
	 * null selects the per-user list and hides the back button.
	 */
	private Bundle bundle;

	private TextView logistic_back;
	private TextView nodata_text1;
	private TextView nowifi_text1, nowifi_text2;
	private RelativeLayout relative_back;
	private RelativeLayout relative_nodata;
	private RelativeLayout relative_nowifi;
	/**
	 * Single-order layout whose order_text1/2 and two MyListViews are filled in place on what 2,
	 * without inflating anything.
	 */
	private LinearLayout in1;
	/**
	 * Filled by the list-mode worker thread and read by the handler and getList(int). It is only
	 * reassigned when the reply's record array is non-empty, so an empty reply leaves the earlier
	 * value, which is null on the first load.
	 */
	private ArrayList<Logisticdata> datas;
	/**
	 * Filled by the single-order worker thread when the record object is non-empty; otherwise it
	 * keeps its earlier value, which is null on the first load.
	 */
	private Logisticdata logisticdata;

	/**
	 * Icon fonts from assets, applied in onCreate to the back arrow and the no-data icon text so
	 * their glyphs render.
	 */
	private Typeface iconfont;
	private Typeface iconfont1;
	private SharedPreferences preferences;
	Dialog dialog;

	// 底部小点数量
	private ImageView[] dots;

	// 记录当前选中位置
	private int currentIndex;
	/**
	 * Index of the dot currently drawn with feature_point_cur. changePointView reads it to find
	 * the dot to unhighlight, and what 1 resets it to 0 along with the first dot.
	 */
	private int positon = 0;

	/**
	 * Container for the page dots; it stays empty when there is only one order.
	 */
	private LinearLayout ll;

	LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Created during field initialisation, so it is bound to the main thread's looper. Worker
	 * threads only send it a what code and leave all view changes to it. The data it renders
	 * travels through the datas and logisticdata fields, not inside the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure: the reply was not parseable JSON or isSuccess was not "true". Shows the
			// no-network panel, whose nowifi_text2 retries the request.
			case 0:
				Toast.makeText(LogisticActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				vp.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
				relative_nowifi.setVisibility(View.VISIBLE);
				relative_nodata.setVisibility(View.GONE);
				in1.setVisibility(View.GONE);
				break;
			// List mode.
			case 1:
				// A null or empty datas falls through to the no-data panel in the else branch.
				if (datas != null && datas.size() > 0) {
					vp.setVisibility(View.VISIBLE);
					ll.setVisibility(View.VISIBLE);
					relative_nodata.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
					in1.setVisibility(View.GONE);
					// removeAllViews keeps repeated reloads from stacking extra dots, and positon
					// goes back to 0 to match the first dot, which is drawn as current.
					views = new ArrayList<View>();
					ll.removeAllViews();
					positon = 0;
					// Example: three orders give three pages and three dots, with dot 0
					// highlighted.
					for (int i = 0; i < datas.size(); i++) {
						View view = LayoutInflater.from(LogisticActivity.this)
								.inflate(R.layout.logistic_item, null);
						TextView order_text1 = (TextView) view
								.findViewById(R.id.order_text1);
						TextView order_text2 = (TextView) view
								.findViewById(R.id.order_text2);
						MyListView logistic_listgoods = (MyListView) view
								.findViewById(R.id.logistic_listgoods);
						MyListView logistic_listroute = (MyListView) view
								.findViewById(R.id.logistic_listroute);
						// orderCode is shown after the label; orderDate is a millisecond string
						// that getDate1 reduces to year-month-day.
						order_text1.setText("订单号："
								+ datas.get(i).getMap().get("orderCode"));
						order_text2.setText(getDate1(datas.get(i).getMap()
								.get("orderDate")));
						// Goods rows map each goods entry's productName to goods_text1 and
						// proOrderNum to goods_text2.
						logistic_listgoods
								.setAdapter(new SimpleAdapter(
										LogisticActivity.this, datas.get(i)
												.getGoodslist(),
										R.layout.simple_list_logisticgoods,
										new String[] { "productName",
												"proOrderNum" }, new int[] {
												R.id.goods_text1,
												R.id.goods_text2 }));
						// Route rows come from getList(i), which pairs each status's formatted
						// time with its description.
						logistic_listroute
								.setAdapter(new LogisticAdapter(
										LogisticActivity.this, getList(i)));
						views.add(view);

						// Dots are added only for two or more orders. With a single order ll stays
						// empty, so changePointView finds no children and does nothing.
						if (datas.size() > 1) {
							// 实例化小圆点
							ImageView pointView = new ImageView(
									LogisticActivity.this);
							// The first dot starts as the selected one, which matches positon,
							// reset to 0 above.
							if (i == 0) {
								pointView
										.setBackgroundResource(R.drawable.feature_point_cur);
							} else {
								pointView
										.setBackgroundResource(R.drawable.feature_point);
							}
							// 添加小圆点
							ll.addView(pointView);
						}
					}
					// 初始化Adapter
					vpAdapter = new ViewPagerAdapter(views);
					// The listener is attached after the adapter. setCurView(0) passes its bounds
					// check here because datas has at least one entry.
					vp.setAdapter(vpAdapter);
					// 绑定页面切换监听
					vp.setOnPageChangeListener(LogisticActivity.this);
					// 设置当前的页面
					setCurView(0);
				} else {
					vp.setVisibility(View.GONE);
					ll.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
					relative_nodata.setVisibility(View.VISIBLE);
					in1.setVisibility(View.GONE);
				}
				break;
			// Single-order mode; a null logisticdata means no record has been parsed yet.
			case 2:
				if (logisticdata == null) {
					vp.setVisibility(View.GONE);
					ll.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
					relative_nodata.setVisibility(View.VISIBLE);
					in1.setVisibility(View.GONE);
				} else {
					vp.setVisibility(View.GONE);
					ll.setVisibility(View.GONE);
					relative_nodata.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
					in1.setVisibility(View.VISIBLE);
					// Views are looked up inside in1, so these ids refer to the single-order copy
					// and not to a pager page.
					TextView order_text1 = (TextView) in1
							.findViewById(R.id.order_text1);
					TextView order_text2 = (TextView) in1
							.findViewById(R.id.order_text2);
					MyListView logistic_listgoods = (MyListView) in1
							.findViewById(R.id.logistic_listgoods);
					MyListView logistic_listroute = (MyListView) in1
							.findViewById(R.id.logistic_listroute);
					order_text1.setText("订单号："
							+ logisticdata.getMap().get("orderCode"));
					order_text2.setText(getDate1(logisticdata.getMap().get(
							"orderDate")));
					logistic_listgoods.setAdapter(new SimpleAdapter(
							LogisticActivity.this, logisticdata.getGoodslist(),
							R.layout.simple_list_logisticgoods, new String[] {
									"productName", "proOrderNum" }, new int[] {
									R.id.goods_text1, R.id.goods_text2 }));
					// The no-argument getList reads logisticdata instead of an entry of datas.
					logistic_listroute.setAdapter(new LogisticAdapter(
							LogisticActivity.this, getList()));
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Binds views and the back and retry listeners, then shows the loading dialog. Loading itself
	 * starts in onResume, which runs after onCreate and again each time the activity returns to
	 * the foreground, and the worker thread dismisses the dialog on both outcomes. Later onResume
	 * reloads run without the dialog being shown again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs_logistic);

		// userId for list mode is read from this "YPT" file; a missing key sends an empty userId.
		preferences = getSharedPreferences("YPT", Context.MODE_PRIVATE);
		iconfont = Typeface.createFromAsset(getAssets(),
				"iconfont/iconfont.ttf");
		iconfont1 = Typeface.createFromAsset(getAssets(),
				"iconfont/iconfont1.ttf");
		bundle = getIntent().getExtras();

		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		relative_nodata = (RelativeLayout) findViewById(R.id.relative_nodata);
		relative_nowifi = (RelativeLayout) findViewById(R.id.relative_nowifi);
		in1 = (LinearLayout) findViewById(R.id.in1);
		logistic_back = (TextView) findViewById(R.id.logistic_back);
		nodata_text1 = (TextView) findViewById(R.id.nodata_text1);
		nowifi_text1 = (TextView) findViewById(R.id.nowifi_text1);
		nowifi_text2 = (TextView) findViewById(R.id.nowifi_text2);
		vp = (ViewPager) findViewById(R.id.viewpager);
		ll = (LinearLayout) findViewById(R.id.ll);
		logistic_back.setTypeface(iconfont);
		nodata_text1.setTypeface(iconfont1);

		dialog = new MyDialog(this, R.style.MyDialog);
		dialog.show();

		relative_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogisticActivity.this.finish();
			}
		});

		// 判断是否显示返回按钮
		if (bundle == null) {
			relative_back.setVisibility(View.INVISIBLE);
		}

		// Retry from the no-network panel: shows the dialog again and repeats the request that
		// onResume makes for the current mode.
		nowifi_text2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.show();
				if (bundle != null) {// 查询某一个订单的物流
					new Thread(new Runnable() {

						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode",
									"logistic.selectLogisticStatus");
							// The token is built while the map holds only apiId and functioncode;
							// orderId is put in afterwards, so it is not among the entries
							// buildToken receives.
							String token = SimpleTokenUtil.buildToken(params,
									CacheSetting.gen_secret);
							params.put("token", token);
							params.put("orderId", bundle.getString("id"));

							// Blocking network call, which is why it runs on this worker thread
							// rather than the main thread.
							String returnValue = HttpUtils.submitPostData(
									params, "utf-8", LogisticActivity.this);
							Log.i("ccc", "selectLogisticStatus:" + returnValue);
							try {
								JSONObject json_data = new JSONObject(
										returnValue);
								// optString also turns a JSON boolean true into "true", so either
								// form passes. Anything else, including a missing key, skips to
								// the failure path at the end.
								if ("true".equals(json_data
										.optString("isSuccess"))) {
									JSONObject json_record = json_data
											.optJSONObject("record");
									// A missing or empty record still counts as success:
									// logisticdata is left unchanged and what 2 is still sent.
									if (json_record != null
											&& json_record.length() != 0) {
										ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();// 物流状态
										ArrayList<HashMap<String, String>> goodslist = new ArrayList<HashMap<String, String>>();// 订单商品
										HashMap<String, String> map = new HashMap<String, String>();
										// optString yields an empty string for a missing key, so
										// every listed key is present in the map.
										map.put("completeDate",
												json_record
														.optString("completeDate"));
										map.put("id",
												json_record.optString("id"));
										map.put("orderCode",
												json_record
														.optString("orderCode"));
										map.put("orderDate",
												json_record
														.optString("orderDate"));
										map.put("orderState",
												json_record
														.optString("orderState"));
										map.put("proNum",
												json_record.optString("proNum"));
										// 获取物流状态列表
										JSONArray json_status = json_record
												.optJSONArray("logisticStatusList");
										// A missing or empty status array leaves list empty, and
										// the route list then shows no rows.
										if (json_status != null
												&& json_status.length() > 0) {
											for (int j = 0; j < json_status
													.length(); j++) {
												JSONObject json_object = json_status
														.optJSONObject(j);
												HashMap<String, String> map1 = new HashMap<String, String>();
												map1.put("createTime",
														json_object
																.optString("createTime"));
												map1.put("id",
														json_object.optString("id"));
												map1.put("orderId",
														json_object
																.optString("orderId"));
												map1.put("state",
														json_object
																.optString("state"));
												map1.put("logisticDesc",
														json_object
																.optString("logisticDesc"));
												list.add(map1);
											}
										}
										// 获取订单商品列表
										JSONArray json_goods = json_record
												.optJSONArray("proOrders");
										if (json_goods != null
												&& json_goods.length() > 0) {
											for (int j = 0; j < json_goods
													.length(); j++) {
												JSONObject json_object = json_goods
														.optJSONObject(j);
												HashMap<String, String> map1 = new HashMap<String, String>();
												map1.put("createTime",
														json_object
																.optString("createTime"));
												map1.put("id",
														json_object.optString("id"));
												map1.put("orderId",
														json_object
																.optString("orderId"));
												map1.put("proOrderNum",
														json_object
																.optString("proOrderNum"));
												map1.put("proState",
														json_object
																.optString("proState"));
												map1.put("productId",
														json_object
																.optString("productId"));
												map1.put("productName",
														json_object
																.optString("productName"));
												map1.put("productPrice",
														json_object
																.optString("productPrice"));
												goodslist.add(map1);
											}
										}
										logisticdata = new Logisticdata(map,
												list, goodslist);
									}
									// The success path returns early, so the failure message below
									// is only reached when isSuccess is not "true" or parsing
									// throws.
									handler.sendEmptyMessage(2);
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
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode",
									"logistic.selectLogisticStatusList");
							String token = SimpleTokenUtil.buildToken(params,
									CacheSetting.gen_secret);
							params.put("token", token);
							// Same token ordering as the single-order request: userId is added
							// after buildToken.
							params.put("userId",
									preferences.getString("userId", ""));

							String returnValue = HttpUtils.submitPostData(
									params, "utf-8", LogisticActivity.this);
							Log.i("ccc", "selectLogisticStatusList:"
									+ returnValue);
							try {
								JSONObject json_data = new JSONObject(
										returnValue);
								if ("true".equals(json_data
										.optString("isSuccess"))) {
									JSONArray json_record = json_data
											.optJSONArray("record");
									// A missing or empty array still sends what 1; the handler
									// then chooses between pages and the no-data panel from datas.
									if (json_record != null
											&& json_record.length() != 0) {
										datas = new ArrayList<Logisticdata>();
										for (int i = 0; i < json_record
												.length(); i++) {
											JSONObject json_object = json_record
													.optJSONObject(i);
											ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();// 物流状态
											ArrayList<HashMap<String, String>> goodslist = new ArrayList<HashMap<String, String>>();// 订单商品
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("completeDate",
													json_object
															.optString("completeDate"));
											map.put("id",
													json_object.optString("id"));
											map.put("orderCode",
													json_object
															.optString("orderCode"));
											map.put("orderDate",
													json_object
															.optString("orderDate"));
											map.put("orderState",
													json_object
															.optString("orderState"));
											map.put("proNum",
													json_object
															.optString("proNum"));

											// 获取物流状态列表
											JSONArray json_status = json_object
													.optJSONArray("logisticStatusList");
											if (json_status != null
													&& json_status.length() > 0) {
												for (int j = 0; j < json_status
														.length(); j++) {
													JSONObject json_object1 = json_status
															.optJSONObject(j);
													HashMap<String, String> map1 = new HashMap<String, String>();
													map1.put("createTime",
															json_object1
																	.optString("createTime"));
													map1.put("id",
															json_object1
																	.optString("id"));
													map1.put("orderId",
															json_object1
																	.optString("orderId"));
													map1.put("state",
															json_object1
																	.optString("state"));
													map1.put("logisticDesc",
															json_object1
																	.optString("logisticDesc"));
													list.add(map1);
												}
											}
											// 获取订单商品列表
											JSONArray json_goods = json_object
													.optJSONArray("proOrders");
											if (json_goods != null
													&& json_goods.length() > 0) {
												for (int j = 0; j < json_goods
														.length(); j++) {
													JSONObject json_object1 = json_goods
															.optJSONObject(j);
													HashMap<String, String> map1 = new HashMap<String, String>();
													map1.put("createTime",
															json_object1
																	.optString("createTime"));
													map1.put("id",
															json_object1
																	.optString("id"));
													map1.put("orderId",
															json_object1
																	.optString("orderId"));
													map1.put("proOrderNum",
															json_object1
																	.optString("proOrderNum"));
													map1.put("proState",
															json_object1
																	.optString("proState"));
													map1.put("productId",
															json_object1
																	.optString("productId"));
													map1.put("productName",
															json_object1
																	.optString("productName"));
													map1.put("productPrice",
															json_object1
																	.optString("productPrice"));
													goodslist.add(map1);
												}
											}

											// This local shadows the logisticdata field, so list
											// mode never touches the single-order field.
											Logisticdata logisticdata = new Logisticdata(
													map, list, goodslist);
											datas.add(logisticdata);
										}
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

			}
		});

	}

	/**
	 * Turns a millisecond timestamp string into "year-month-day hour:minute" in the default time
	 * zone. Calendar.MONTH is zero-based, hence the +1. Month and day are not padded while hour
	 * and minute are, so month index 2, day 7, hour 9 and minute 5 give the tail "-3-7 09:05". A
	 * string Long.valueOf cannot parse, such as the empty string optString returns for a missing
	 * key, throws NumberFormatException, which nothing here catches.
	 */
	private String getDate(String createTime) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.valueOf(createTime));
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = null;
		// The "0" prefix is added only below 10, so hours are always two digits wide: 9 becomes
		// "09" and 14 stays "14".
		if (c.get(Calendar.HOUR_OF_DAY) < 10) {
			hour = String.valueOf("0" + c.get(Calendar.HOUR_OF_DAY));
		} else {
			hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		}
		String mins = null;
		if (c.get(Calendar.MINUTE) < 10) {
			mins = String.valueOf("0" + c.get(Calendar.MINUTE));
		} else {
			mins = String.valueOf(c.get(Calendar.MINUTE));
		}
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
				+ mins);
		return sbBuffer.toString();
	}

	/**
	 * Same conversion as getDate, but the returned text stops at year-month-day; for example,
	 * month index 0 and day 1 give the tail "-1-1".
	 */
	private String getDate1(String createTime) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.valueOf(createTime));
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = null;
		if (c.get(Calendar.HOUR_OF_DAY) < 10) {
			hour = String.valueOf("0" + c.get(Calendar.HOUR_OF_DAY));
		} else {
			hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		}
		String mins = null;
		if (c.get(Calendar.MINUTE) < 10) {
			mins = String.valueOf("0" + c.get(Calendar.MINUTE));
		} else {
			mins = String.valueOf(c.get(Calendar.MINUTE));
		}
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day);
		return sbBuffer.toString();
	}

	/**
	 * Builds the rows LogisticAdapter shows for the order at this index of datas. Each status
	 * becomes a map whose "logistic" value is getDate(createTime), two spaces, then logisticDesc,
	 * and whose "state" is copied unchanged. Rows keep the server's order, and an order with no
	 * statuses yields an empty list. The parameter shadows the dot-index field of the same name.
	 */
	private ArrayList<HashMap<String, String>> getList(int positon) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < datas.get(positon).getList().size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("logistic",
					getDate(datas.get(positon).getList().get(i)
							.get("createTime"))
							+ "  "
							+ datas.get(positon).getList().get(i)
									.get("logisticDesc"));
			map.put("state", datas.get(positon).getList().get(i).get("state"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Same rows for the single-order logisticdata; the handler calls it only after checking that
	 * logisticdata is non-null.
	 */
	private ArrayList<HashMap<String, String>> getList() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < logisticdata.getList().size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("logistic",
					getDate(logisticdata.getList().get(i).get("createTime"))
							+ "  "
							+ logisticdata.getList().get(i).get("logisticDesc"));
			map.put("state", logisticdata.getList().get(i).get("state"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Called only from what 1, where datas is non-empty; an index outside datas is ignored.
	 */
	private void setCurView(int position) {
		if (position < 0 || position >= datas.size()) {
			return;
		}
		vp.setCurrentItem(position);
	}

	/**
	 * 切换当前选中的小圆点
	 * 
	 * @param cur
	 */
	public void changePointView(int cur) {

		// Unhighlights the dot at positon, highlights dot cur, then records cur. If either index
		// has no child, as with a single order where no dots exist, nothing changes and positon
		// keeps its value. Example: with positon 0, swiping to page 2 gives dot 0 feature_point
		// and dot 2 feature_point_cur, and positon becomes 2.
		View view = ll.getChildAt(positon);
		View curview = ll.getChildAt(cur);
		if (view != null && curview != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curview;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			positon = cur;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	// 当前引导小点的选中
	@Override
	public void onPageSelected(int position) {
		// Keeps the highlighted dot in step with the page the user swipes to.
		changePointView(position);
	}

	/**
	 * 当前页面滑动时的事件
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	private void LoadImage(ImageView img, String imgURL) {
		AsyncTaskImageLoad async = new AsyncTaskImageLoad(img);
		async.execute(new String[] { imgURL });
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a fresh load on every resume. A null bundle selects the list request; otherwise
		// the single-order request is made, as in the retry handler.
		if (bundle != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("apiId", CacheSetting.gen_key);
					params.put("functioncode",
							"logistic.selectLogisticStatus");
					String token = SimpleTokenUtil.buildToken(params,
							CacheSetting.gen_secret);
					params.put("token", token);
					// The order id comes from the "id" extra that also switched this activity into
					// single-order mode.
					params.put("orderId", bundle.getString("id"));

					String returnValue = HttpUtils.submitPostData(params,
							"utf-8", LogisticActivity.this);
					Log.i("ccc", "selectLogisticStatus:" + returnValue);
					try {
						JSONObject json_data = new JSONObject(returnValue);
						// Same success test as the retry path: a JSON boolean or the string "true"
						// both pass.
						if ("true".equals(json_data.optString("isSuccess"))) {
							JSONObject json_record = json_data
									.optJSONObject("record");
							// An empty record object skips parsing but still reaches what 2, which
							// then decides from the old logisticdata.
							if (json_record != null
									&& json_record.length() != 0) {
								ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();// 物流状态
								ArrayList<HashMap<String, String>> goodslist = new ArrayList<HashMap<String, String>>();// 订单商品
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("completeDate",
										json_record.optString("completeDate"));
								map.put("id", json_record.optString("id"));
								map.put("orderCode",
										json_record.optString("orderCode"));
								map.put("orderDate",
										json_record.optString("orderDate"));
								map.put("orderState",
										json_record.optString("orderState"));
								map.put("proNum",
										json_record.optString("proNum"));
								// 获取物流状态列表
								JSONArray json_status = json_record
										.optJSONArray("logisticStatusList");
								if (json_status != null
										&& json_status.length() > 0) {
									for (int j = 0; j < json_status.length(); j++) {
										JSONObject json_object = json_status
												.optJSONObject(j);
										HashMap<String, String> map1 = new HashMap<String, String>();
										map1.put("createTime",
												json_object
														.optString("createTime"));
										map1.put("id",
												json_object.optString("id"));
										map1.put("orderId",
												json_object
														.optString("orderId"));
										map1.put("state",
												json_object
														.optString("state"));
										map1.put("logisticDesc",
												json_object
														.optString("logisticDesc"));
										list.add(map1);
									}
								}
								// 获取订单商品列表
								JSONArray json_goods = json_record
										.optJSONArray("proOrders");
								if (json_goods != null && json_goods.length() > 0) {
									for (int j = 0; j < json_goods.length(); j++) {
										JSONObject json_object = json_goods
												.optJSONObject(j);
										HashMap<String, String> map1 = new HashMap<String, String>();
										map1.put("createTime",
												json_object
														.optString("createTime"));
										map1.put("id",
												json_object.optString("id"));
										map1.put("orderId",
												json_object
														.optString("orderId"));
										map1.put("proOrderNum",
												json_object
														.optString("proOrderNum"));
										map1.put("proState",
												json_object
														.optString("proState"));
										map1.put("productId",
												json_object
														.optString("productId"));
										map1.put("productName",
												json_object
														.optString("productName"));
										map1.put("productPrice",
												json_object
														.optString("productPrice"));
										goodslist.add(map1);
									}
								}
								// Written from this worker thread and read by the handler after
								// the what 2 message sent next.
								logisticdata = new Logisticdata(map, list,
										goodslist);
							}
							// Reaching here means isSuccess was "true", whether or not a record
							// was parsed.
							handler.sendEmptyMessage(2);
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
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("apiId", CacheSetting.gen_key);
					params.put("functioncode",
							"logistic.selectLogisticStatusList");
					String token = SimpleTokenUtil.buildToken(params,
							CacheSetting.gen_secret);
					params.put("token", token);
					// An empty userId is sent when the preference was never stored.
					params.put("userId", preferences.getString("userId", ""));

					String returnValue = HttpUtils.submitPostData(params,
							"utf-8", LogisticActivity.this);
					Log.i("ccc", "selectLogisticStatusList:" + returnValue);
					try {
						JSONObject json_data = new JSONObject(returnValue);
						if ("true".equals(json_data.optString("isSuccess"))) {
							JSONArray json_record = json_data
									.optJSONArray("record");
							// Replaces datas only when the array has entries; what 1 is sent
							// either way.
							if (json_record != null && json_record.length() != 0) {
								datas = new ArrayList<Logisticdata>();
								for (int i = 0; i < json_record.length(); i++) {
									JSONObject json_object = json_record
											.optJSONObject(i);
									ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();// 物流状态
									ArrayList<HashMap<String, String>> goodslist = new ArrayList<HashMap<String, String>>();// 订单商品
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("completeDate",
											json_object
													.optString("completeDate"));
									map.put("id", json_object.optString("id"));
									map.put("orderCode",
											json_object.optString("orderCode"));
									map.put("orderDate",
											json_object.optString("orderDate"));
									map.put("orderState",
											json_object.optString("orderState"));
									map.put("proNum",
											json_object.optString("proNum"));

									// 获取物流状态列表
									JSONArray json_status = json_object
											.optJSONArray("logisticStatusList");
									// A missing or empty status array leaves this order's route
									// list empty.
									if (json_status != null
											&& json_status.length() > 0) {
										for (int j = 0; j < json_status.length(); j++) {
											JSONObject json_object1 = json_status
													.optJSONObject(j);
											HashMap<String, String> map1 = new HashMap<String, String>();
											map1.put("createTime",
													json_object1
															.optString("createTime"));
											map1.put("id",
													json_object1.optString("id"));
											map1.put("orderId",
													json_object1
															.optString("orderId"));
											map1.put("state",
													json_object1
															.optString("state"));
											map1.put("logisticDesc",
													json_object1
															.optString("logisticDesc"));
											list.add(map1);
										}
									}
									// 获取订单商品列表
									JSONArray json_goods = json_object
											.optJSONArray("proOrders");
									if (json_goods != null
											&& json_goods.length() > 0) {
										for (int j = 0; j < json_goods.length(); j++) {
											JSONObject json_object1 = json_goods
													.optJSONObject(j);
											HashMap<String, String> map1 = new HashMap<String, String>();
											map1.put("createTime",
													json_object1
															.optString("createTime"));
											map1.put("id",
													json_object1.optString("id"));
											map1.put("orderId",
													json_object1
															.optString("orderId"));
											map1.put("proOrderNum",
													json_object1
															.optString("proOrderNum"));
											map1.put("proState",
													json_object1
															.optString("proState"));
											map1.put("productId",
													json_object1
															.optString("productId"));
											map1.put("productName",
													json_object1
															.optString("productName"));
											map1.put("productPrice",
													json_object1
															.optString("productPrice"));
											goodslist.add(map1);
										}
									}

									// This local shadows the field of the same name, so
									// single-order data is never overwritten from list mode.
									Logisticdata logisticdata = new Logisticdata(
											map, list, goodslist);
									datas.add(logisticdata);
								}
							}
							// datas is complete at this point, so the handler can build every page
							// from it.
							handler.sendEmptyMessage(1);
							dialog.dismiss();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached when isSuccess is not "true" or JSON parsing throws; the no-network
					// panel offers a retry.
					dialog.dismiss();
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

}
