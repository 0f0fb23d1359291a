/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list, with totals, a discount tip,
 * all-check, per-row check, quantity editing, delete and checkout. Each server call runs on a new
 * worker thread that builds a parameter map, signs it with SimpleTokenUtil, posts it through
 * HttpUtils, stores the parsed JSON in shared fields and then sends a numbered message to the
 * handler, which redraws the views. The rows live in the static trlist, and oldnum holds each
 * row's last confirmed quantity at the same index, so the two lists are changed together. onCreate
 * must run before onResume, because it builds the list, the dialog and the receivers that the
 * loads use.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.adapter.TrolleyAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.Judge;
import com.velberel.android.util.MyApplication;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.util.UpdateService;
import com.velberel.android.view.MyDialog;
import com.velberel.android.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XListView.IXListViewListener so the list's pull gestures call onRefresh and
 * onLoadMore. The listener and load-more are attached only in handler message 1, so pulls do
 * nothing until the first full load has succeeded.
 */
public class TrolleyActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Panels switched by the handler. relative_bottom holds the totals and checkout bar.
	 * relative_nodata is shown after a successful load that returns no rows. relative_nowifi is
	 * shown after a failed load while trlist is empty. Every handler branch that sets these panels
	 * leaves at most one of relative_nodata and relative_nowifi visible.
	 */
	private RelativeLayout relative_back, relative_bottom, relative_nodata,
			trolley_allchoose, trolley_buy;
	private SharedPreferences preferences;
	/**
	 * Footer texts: trolley_num shows num in brackets, trolley_oldprice shows allprice,
	 * trolley_newprice shows price, trolley_diference shows difference only when it is above zero,
	 * and trolley_discounttip shows the text chosen by message.
	 */
	private TextView goodsinfo_back, trolley_edit, trolley_num, nodata_text1,
			nodata_text2, nodata_text3, nodata_text4, trolley_oldprice,
			trolley_newprice, trolley_discounttip, nowifi_text1,
			nowifi_text2, trolley_diference;
	private XListView trolley_list;
	/**
	 * Loaded from the assets in onCreate and applied to goodsinfo_back and nodata_text1, so those
	 * two texts render with this font.
	 */
	private Typeface iconfont;
	private TrolleyAdapter adapter;
	/**
	 * Cart rows, one map per row. Its string values are copied from the server, plus an "edited"
	 * flag that is "0" normally and "1" while the quantity is being edited. The field is static,
	 * so one list is shared by every instance and other classes can reach it. onCreate gives it a
	 * new empty list, while the loads clear and refill it in place, so an adapter built over it
	 * keeps pointing at the same object.
	 */
	public static ArrayList<HashMap<String, String>> trlist;
	/**
	 * Staging list for pull-to-refresh (message 2) and load-more (message 3). The worker fills it,
	 * then the runnable run by message 12 or 13 moves its rows into trlist and clears it again.
	 */
	private ArrayList<HashMap<String, String>> restlist = new ArrayList<HashMap<String, String>>();
	public static boolean isEdit = false, hasNum = false;
	/**
	 * Last quantity the server confirmed for each row, kept at the same index as trlist. A row's
	 * proNum may be typed over while the row is being edited. The value here is put back when an
	 * update fails, when the server confirms "0", at checkout, and in message 10. Like trlist it
	 * is static and shared.
	 */
	public static ArrayList<String> oldnum = new ArrayList<String>();
	private ColseDialogReciver receiver;
	private RelativeLayout relative_nowifi;
	private ImageView nowifi_img, img;
	private Button trolley_sure;
	private MyApplication myApplication;
	/**
	 * Figures from the latest reply's record: num (proNum), allnum (allProNum), price
	 * (discountPrice), allprice (totalPrice) and difference. Each is read with optInt, so a
	 * missing key gives 0. message is the first entry of the messages array, or 0 when that array
	 * is absent or empty. page is the next page number to request: each full load sets it to 1,
	 * sends it, and moves it to 2 on success.
	 */
	private int allnum = 0, num = 0, price = 0, allprice = 0, difference = 0,
			message = 0, page = 1;
	/**
	 * Set to true when a load-more reply has an empty record object (message 4). Each successful
	 * flush or pull-to-refresh load sets it back to false.
	 */
	private boolean nogoods=false;
	private Bundle bundle;
	/**
	 * Cart item count parsed from selectShoppingCarCount. A successful delete lowers it by one and
	 * broadcasts the new value under com.velberel.message, the same action used for the count that
	 * comes from the server.
	 */
	private int trolleynum = 0;
	/**
	 * isrefresh and isloadmore mark a pull in progress, and onLoad clears them. allchoose starts
	 * true. The all-choose button sends the opposite of allchoose as isCheck, and message 15 flips
	 * it only after the server agrees, so the first tap asks the server to uncheck every row.
	 */
	private boolean isrefresh = false, isloadmore = false, allchoose = true;
	private Handler mHandler;
	// 刷新、加载更多的数据到达后（消息12、13）替换或追加列表
	private Runnable refreshed, loadedmore;
	private TrolleyReceiver trolleyreceiver;
	private FlushReceiver flushreceiver;
	/**
	 * Spinner for the update download. showProgressDialog creates it only when needed, and its
	 * dismiss listener resets it to null.
	 */
	private ProgressDialog mDialog;
	/**
	 * Blocking dialog shown before a request starts. The worker that runs that request dismisses
	 * it on both its success path and its failure path.
	 */
	Dialog dialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the views, the empty shared trlist, the dialog and the click handlers, and
		// registers the two receivers that onDestroy unregisters. No data is fetched here, because
		// onResume loads the cart each time the screen comes to the front.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs_trolley);
		// The "userId" kept in these preferences is sent with every request. When it is absent, an
		// empty string is sent in its place.
		preferences = this.getSharedPreferences("YPT", MODE_PRIVATE);
		// The extras choose the mode. With "type" equal to "jump", the back button is shown, the
		// empty-cart link returns RESULT_OK and finishes, any key press finishes, and onResume
		// leaves CacheSetting.goodtype untouched. With any other value, or no extras at all, the
		// back button is hidden and the back key broadcasts com.velberel.homepage.
		bundle = this.getIntent().getExtras();

		iconfont = Typeface.createFromAsset(this.getAssets(),
				"iconfont/iconfont.ttf"); // 通过Typeface类创建一个字体

		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		relative_bottom = (RelativeLayout) findViewById(R.id.relative_bottom);
		relative_nodata = (RelativeLayout) findViewById(R.id.relative_nodata);
		relative_nowifi = (RelativeLayout) findViewById(R.id.relative_nowifi);
		trolley_allchoose = (RelativeLayout) findViewById(R.id.trolley_allchoose);
		trolley_buy = (RelativeLayout) findViewById(R.id.trolley_buy);
		goodsinfo_back = (TextView) findViewById(R.id.goodsinfo_back);
		trolley_list = (XListView) findViewById(R.id.trolley_list);
		trolley_edit = (TextView) findViewById(R.id.trolley_edit);
		trolley_num = (TextView) findViewById(R.id.trolley_num);
		nodata_text1 = (TextView) findViewById(R.id.nodata_text1);
		nodata_text2 = (TextView) findViewById(R.id.nodata_text2);
		nodata_text3 = (TextView) findViewById(R.id.nodata_text3);
		nodata_text4 = (TextView) findViewById(R.id.nodata_text4);
		nowifi_text1 = (TextView) findViewById(R.id.nowifi_text1);
		nowifi_text2 = (TextView) findViewById(R.id.nowifi_text2);
		trolley_oldprice = (TextView) findViewById(R.id.trolley_oldprice);
		trolley_newprice = (TextView) findViewById(R.id.trolley_newprice);
		trolley_diference = (TextView) findViewById(R.id.trolley_diference);
		trolley_discounttip = (TextView) findViewById(R.id.trolley_discounttip);
		nowifi_img = (ImageView) findViewById(R.id.nowifi_img);
		img = (ImageView) findViewById(R.id.img);
		trolley_sure = (Button) findViewById(R.id.trolley_sure);

		goodsinfo_back.setTypeface(iconfont);
		nodata_text1.setTypeface(iconfont);

		mHandler = new Handler();
		// A ColorDrawable with the colour value 0 is fully transparent, so touched rows get no
		// highlight.
		trolley_list.setSelector(new ColorDrawable(0));
		dialog = new MyDialog(this, R.style.MyDialog);
		// A new list is made on each onCreate. Because trlist is static, this also empties the
		// list seen by any other instance or class.
		trlist = new ArrayList<HashMap<String, String>>();
		// 点击返回事件
		if (bundle == null || !"jump".equals(bundle.getString("type"))) {
			relative_back.setVisibility(View.INVISIBLE);
		}
		relative_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Link on the empty-cart panel. It always broadcasts com.velberel.homepage, and in jump
		// mode it also returns RESULT_OK to the caller and closes the screen.
		nodata_text4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction("com.velberel.homepage");
				sendBroadcast(intent);
				if (bundle != null && "jump".equals(bundle.getString("type"))) {
					setResult(RESULT_OK);
					finish();// 关闭此activity
				}
			}
		});
		// All-choose button. It sends updateShoppingCartCheck with no row id and with isCheck set
		// to the opposite of allchoose, for example "0" while allchoose is true. When isSuccess is
		// "true", the new totals are stored and message 15 flips allchoose and every row's
		// isCheck. Any other reply, or unparsable JSON, shows the network toast through message
		// 14.
		trolley_allchoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrolleyActivity.this.dialog.show();
				// The tap itself only shows the dialog. The request and the parsing happen on this
				// thread, and the visible change waits for message 15.
				new Thread(new Runnable() {
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("apiId", CacheSetting.gen_key);
						params.put("functioncode",
								"shopCart.updateShoppingCartCheck");
						String token1 = SimpleTokenUtil.buildToken(params,
								CacheSetting.gen_secret);
						params.put("token", token1);
						params.put("userId",
								preferences.getString("userId", ""));
						if (!allchoose) {
							params.put("isCheck", "1");
						} else {
							params.put("isCheck", "0");
						}
						String returnValue = HttpUtils.submitPostData(params,
								"utf-8", TrolleyActivity.this);
						Log.i("ccc", "updateShoppingCartCheck:" + returnValue);
						try {
							JSONObject json_data = new JSONObject(returnValue);
							if ("true".equals(json_data.optString("isSuccess"))) {
								JSONObject json_record = json_data
										.optJSONObject("record");
								num = json_record.optInt("proNum");
								allnum = json_record.optInt("allProNum");
								price = json_record.optInt("discountPrice");
								allprice = json_record.optInt("totalPrice");
								difference = json_record.optInt("difference");
								// messages may be missing or empty. Only its first integer is
								// kept, and that value drives the discount tip: 0 hides it, while
								// 1, 2 or 3 pick its text.
								if (json_record.optJSONArray("messages") != null
										&& json_record.optJSONArray("messages")
												.length() > 0) {
									message = json_record.optJSONArray(
											"messages").getInt(0);
								} else {
									message = 0;
								}
								// Message 15 is sent before the dialog is dismissed, and the
								// return skips the failure message below.
								handler.sendEmptyMessage(15);
								TrolleyActivity.this.dialog.dismiss();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(14);
						dialog.dismiss();
					}
				}).start();
			}
		});
		// Retry link on the network-error panel. It repeats onResume's cart count and page-1 load,
		// but leaves out the logistics count.
		nowifi_text2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("apiId", CacheSetting.gen_key);
						params.put("functioncode",
								"shopCart.selectShoppingCarCount");
						String token1 = SimpleTokenUtil.buildToken(params,
								CacheSetting.gen_secret);
						params.put("token", token1);
						params.put("userId",
								preferences.getString("userId", ""));
						String returnValue = HttpUtils.submitPostData(params,
								"utf-8", TrolleyActivity.this);
						Log.i("ccc", "selectShoppingCarCount:" + returnValue);
						try {
							JSONObject json_data = new JSONObject(returnValue);
							if ("true".equals(json_data.optString("isSuccess"))) {
								// record is a plain number in this reply. It is parsed into
								// trolleynum and passed on unchanged as a string in the broadcast.
								trolleynum = Integer.valueOf(json_data
										.optString("record"));// 更新购物车数量
								Intent intent = new Intent();
								intent.putExtra("num",
										json_data.optString("record"));
								intent.setAction("com.velberel.message");
								sendBroadcast(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Map<String, String> params1 = new HashMap<String, String>();
						params1.put("apiId", CacheSetting.gen_key);
						params1.put("functioncode",
								"shopCart.queryOrderShoppingCartList");
						token1 = SimpleTokenUtil.buildToken(params1,
								CacheSetting.gen_secret);
						params1.put("token", token1);
						params1.put("userId",
								preferences.getString("userId", ""));
						// page restarts at 1 for a full reload and becomes 2 when the reply
						// succeeds, so the next load-more asks for page 2.
						page = 1;
						params1.put("pageNo", String.valueOf(page));
						params1.put("pageSize", "10");
						returnValue = HttpUtils.submitPostData(params1, "utf-8",
								TrolleyActivity.this);
						Log.i("ccc", "queryOrderShoppingCartList:"
								+ returnValue);
						try {
							JSONObject json_data = new JSONObject(returnValue);
							if ("true".equals(json_data.optString("isSuccess"))) {
								page++;
								// trlist and oldnum are cleared together and then filled in the
								// same loop, so index i of one always matches index i of the
								// other.
								trlist.clear();
								oldnum.clear();
								JSONObject json_record = json_data
										.optJSONObject("record");
								num = json_record.optInt("proNum");
								allnum = json_record.optInt("allProNum");
								price = json_record.optInt("discountPrice");
								allprice = json_record.optInt("totalPrice");
								difference = json_record.optInt("difference");
								if (json_record.optJSONArray("messages") != null
										&& json_record.optJSONArray("messages")
												.length() > 0) {
									message = json_record.optJSONArray(
											"messages").getInt(0);
								} else {
									message = 0;
								}

								JSONArray json_list = json_record
										.optJSONArray("shoppingCartPoList");
								// Each server row becomes a map of strings read with optString, so
								// any absent key reads as an empty string. "edited" starts at "0",
								// so every freshly loaded row begins outside edit mode.
								for (int i = 0; i < json_list.length(); i++) {
									JSONObject json_ad = json_list
											.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("datetime",
											json_ad.optString("datetime"));
									map.put("emerLever",
											json_ad.optString("emerLever"));
									map.put("emerName",
											json_ad.optString("emerName"));
									map.put("emerPrice",
											json_ad.optString("emerPrice"));
									map.put("id", json_ad.optString("id"));
									map.put("proId", json_ad.optString("proId"));
									map.put("proName",
											json_ad.optString("proName"));
									map.put("proNum",
											json_ad.optString("proNum"));
									map.put("proPic",
											json_ad.optString("proPic"));
									map.put("proPrice",
											json_ad.optString("proPrice"));
									map.put("normalPrice",
											json_ad.optString("normalPrice"));
									map.put("state",
											json_ad.optString("state"));
									map.put("userId",
											json_ad.optString("userId"));
									map.put("promotionCategory",
											json_ad.optString("promotionCategory"));
									map.put("promotionPrice",
											json_ad.optString("promotionPrice"));
									map.put("promotionTitle",
											json_ad.optString("promotionTitle"));
									map.put("promotionName",
											json_ad.optString("promotionName"));
									map.put("promotionIcon",
											json_ad.optString("promotionIcon"));
									map.put("promotionId",
											json_ad.optString("promotionId"));
									map.put("isCheck",
											json_ad.optString("isCheck"));
									map.put("promotionName",
											json_ad.optString("promotionName"));
									map.put("promotionTitle",
											json_ad.optString("promotionTitle"));
									
									map.put("edited", "0");
									trlist.add(map);
									oldnum.add(json_ad.optString("proNum"));
								}
								dialog.dismiss();
								// Message 1 builds a new adapter over trlist and shows either the
								// list or the empty-cart panel.
								handler.sendEmptyMessage(1);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached when isSuccess is anything other than "true" or the reply is not
						// JSON. Message 0 shows a toast, keeps the current list if it has rows,
						// and otherwise shows the network panel.
						dialog.dismiss();
						handler.sendEmptyMessage(0);
					}
				}).start();

			}
		});
		// Checkout. A checked row that is still in edit mode blocks checkout with a toast.
		// Otherwise every row's quantity goes back to oldnum, and the order screen starts if at
		// least one row is checked. Example: row A is checked with edited "0", and row B is
		// unchecked with 5 typed over a confirmed 2. B returns to 2, and SubmitOrderActivity
		// starts with totalPrice set from price.
		trolley_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				for (int j = 0; j < trlist.size(); j++) {
					if ("1".equals(trlist.get(j).get("isCheck"))
							&& "1".equals(trlist.get(j).get("edited"))) {
						Toast.makeText(TrolleyActivity.this, "您还有未修改的商品没完成！",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Every row, checked or not, drops any unsubmitted quantity text, so trlist holds
				// only server-confirmed quantities when the order screen starts.
				for (int i = 0; i < trlist.size(); i++) {
					trlist.get(i).put("proNum", oldnum.get(i));
				}
				for (int i = 0; i < trlist.size(); i++) {
					if ("1".equals(trlist.get(i).get("isCheck"))) {
						Intent intent = new Intent(TrolleyActivity.this,
								SubmitOrderActivity.class);
						// The total passed on is price, which is discountPrice from the latest
						// reply, sent as a whole-number string.
						intent.putExtra("totalPrice", String.valueOf(price));
						startActivity(intent);
						return;
					}
				}
				Toast.makeText(TrolleyActivity.this, "您还没有选择商品哦！",
						Toast.LENGTH_SHORT).show();
			}
		});
		/**
		 * 注册广播
		 */
		trolleyreceiver = new TrolleyReceiver();
		// TrolleyReceiver handles a single row's check change (com.velberel.trolley), and
		// FlushReceiver reloads page 1 (com.velberel.flush). Both stay registered until onDestroy.
		IntentFilter initFilter = new IntentFilter();
		initFilter.addAction("com.velberel.trolley");
		registerReceiver(trolleyreceiver, initFilter);
		flushreceiver = new FlushReceiver();
		IntentFilter initFilter1 = new IntentFilter();
		initFilter1.addAction("com.velberel.flush");
		registerReceiver(flushreceiver, initFilter1);
	}

	/**
	 * Converts a non-negative int to lowercase hex without padding. Each pass takes the lowest
	 * digit and puts it in front of the result. Zero returns an empty string, because the loop
	 * test fails at once. Example: 175 gives digit 15 ("f") with 10 left, then digit 10 ("a"), for
	 * a result of "af"; 9 gives "9". The fade loops pad the result to two characters.
	 */
	private String intToHex(int n) {
		String s = "";
		// For n ≥ 0 this test is the same as n != 0, so the loop stops once every digit has been
		// taken.
		while (n % 16 != 0 || n / 16 != 0) {
			int quotient = n / 16;
			int digit = n % 16;

			switch (digit) {
			case 10:
				s = "a" + s;
				break;
			case 11:
				s = "b" + s;
				break;
			case 12:
				s = "c" + s;
				break;
			case 13:
				s = "d" + s;
				break;
			case 14:
				s = "e" + s;
				break;
			case 15:
				s = "f" + s;
				break;
			// Digits 0–9 are added as their decimal text through string concatenation with the
			// int.
			default:
				s = digit + s;
			}
			n = quotient;
		}
		return s;
	}

	/**
	 * Creates and shows the spinner only when none is open, so a second call while one is showing
	 * keeps the first message. The spinner can be cancelled, but not by touching outside it.
	 * Either way, the dismiss listener clears mDialog, so the next call builds a new one.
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

				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});

			mDialog.show();
		}
	}

	/**
	 * Dismisses and forgets the spinner, and does nothing when none is open.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Shows the blocking dialog and fetches the cart again each time the screen returns to the
	 * front. Outside jump mode it first empties CacheSetting.goodtype.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dialog.show();
		if (bundle == null || !"jump".equals(bundle.getString("type"))) {
			CacheSetting.goodtype = "";
		}
		// Three requests run in order on one worker thread: the cart count (broadcast as
		// com.velberel.message), the logistics count (com.velberel.message1), then page 1 of the
		// cart. A failed or unparsable reply to either count does not stop the list load.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "shopCart.selectShoppingCarCount");
				String token = SimpleTokenUtil.buildToken(params,
						CacheSetting.gen_secret);
				params.put("token", token);
				params.put("userId", preferences.getString("userId", ""));
				String returnValue = HttpUtils.submitPostData(params, "utf-8",
						TrolleyActivity.this);
				Log.i("ccc", "selectShoppingCarCount:" + returnValue);
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						trolleynum = Integer.valueOf(json_data
								.optString("record"));// 更新购物车数量
						Intent intent = new Intent();
						intent.putExtra("num", json_data.optString("record"));
						intent.setAction("com.velberel.message");
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The logistics count has its own request and token. Its record string is
				// broadcast unchanged and not stored in any field.
				Map<String, String> params22 = new HashMap<String, String>();
				params22.put("apiId", CacheSetting.gen_key);
				params22.put("functioncode", "logistic.selectLogisticStatusNum");
				token = SimpleTokenUtil.buildToken(params22,CacheSetting.gen_secret);
				params22.put("token", token);
				params22.put("userId", preferences.getString("userId", ""));
				String returnValue22 = HttpUtils.submitPostData(params22,"utf-8",TrolleyActivity.this);
				Log.i("ccc", "selectLogisticStatusNum:" + returnValue22);
				try {
					JSONObject json_data = new JSONObject(returnValue22);
					if ("true".equals(json_data.optString("isSuccess"))) {
						Intent intent = new Intent();
						intent.putExtra("num", json_data.optString("record"));
						intent.setAction("com.velberel.message1");
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("apiId", CacheSetting.gen_key);
				params1.put("functioncode", "shopCart.queryOrderShoppingCartList");
				token = SimpleTokenUtil.buildToken(params1,
						CacheSetting.gen_secret);
				params1.put("token", token);
				params1.put("userId", preferences.getString("userId", ""));
				// page is reset to 1 before the request and moves to 2 only on success, so a
				// failed load leaves page at 1.
				page = 1;
				params1.put("pageNo", String.valueOf(page));
				params1.put("pageSize", "10");
				returnValue = HttpUtils.submitPostData(params1, "utf-8",
						TrolleyActivity.this);
				Log.i("ccc", "queryOrderShoppingCartList:" + returnValue);
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						page++;
						trlist.clear();
						oldnum.clear();
						JSONObject json_record = json_data
								.optJSONObject("record");
						num = json_record.optInt("proNum");
						allnum = json_record.optInt("allProNum");
						price = json_record.optInt("discountPrice");
						allprice = json_record.optInt("totalPrice");
						difference = json_record.optInt("difference");
						if (json_record.optJSONArray("messages") != null
								&& json_record.optJSONArray("messages")
										.length() > 0) {
							message = json_record.optJSONArray("messages")
									.getInt(0);
						} else {
							message = 0;
						}

						JSONArray json_list = json_record
								.optJSONArray("shoppingCartPoList");
						for (int i = 0; i < json_list.length(); i++) {
							JSONObject json_ad = json_list.optJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("datetime", json_ad.optString("datetime"));
							map.put("emerLever", json_ad.optString("emerLever"));
							map.put("emerName", json_ad.optString("emerName"));
							map.put("emerPrice", json_ad.optString("emerPrice"));
							map.put("id", json_ad.optString("id"));
							map.put("proId", json_ad.optString("proId"));
							map.put("proName", json_ad.optString("proName"));
							map.put("proNum", json_ad.optString("proNum"));
							map.put("proPic", json_ad.optString("proPic"));
							map.put("proPrice", json_ad.optString("proPrice"));
							map.put("normalPrice",
									json_ad.optString("normalPrice"));
							map.put("state", json_ad.optString("state"));
							map.put("userId", json_ad.optString("userId"));
							map.put("promotionCategory",
									json_ad.optString("promotionCategory"));
							map.put("promotionPrice",
									json_ad.optString("promotionPrice"));
							map.put("promotionTitle",
									json_ad.optString("promotionTitle"));
							map.put("promotionName",
									json_ad.optString("promotionName"));
							map.put("promotionIcon",
									json_ad.optString("promotionIcon"));
							map.put("promotionId",
									json_ad.optString("promotionId"));
							map.put("isCheck",
									json_ad.optString("isCheck"));
							map.put("promotionName",
									json_ad.optString("promotionName"));
							map.put("promotionTitle",
									json_ad.optString("promotionTitle"));

							map.put("edited", "0");
							trlist.add(map);
							oldnum.add(json_ad.optString("proNum"));
						}
						dialog.dismiss();
						handler.sendEmptyMessage(1);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Failure path, reached when isSuccess is not "true" or the reply cannot be parsed
				// as JSON.
				dialog.dismiss();
				handler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * Dismisses the shared dialog and unregisters the two receivers that onCreate registered. Each
	 * must be unregistered exactly once, because unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
		unregisterReceiver(trolleyreceiver);
		unregisterReceiver(flushreceiver);
	}

	/**
	 * Ends the list's refresh and load-more indicators and clears both busy flags. The refresh and
	 * load-more runnables call it, and so do messages 0 and 4, so a pull ends whether it succeeds,
	 * fails or finds nothing new.
	 */
	private void onLoad() {
		trolley_list.stopRefresh();
		trolley_list.stopLoadMore();
		isloadmore = false;
		isrefresh = false;
	}

	// 下拉刷新
	public void onRefresh() {
		// isrefresh and isloadmore exclude each other, so a pull while either one is running is
		// ignored. onLoad clears both when the page has come or the request has failed.
		if (!isrefresh && !isloadmore) {
			isrefresh = true;
		} else {
			return;
		}
		// Message 2 fetches page 1 into restlist on a worker thread. The runnable below replaces
		// trlist with restlist once the page has arrived (message 12).
		handler.sendEmptyMessage(2);
		// The runnable is stored here and run later by message 12 on the handler's thread. It
		// builds a new adapter instead of notifying the old one. It then sets up the discount tip
		// the same way message 1 does, and finally calls onLoad.
		refreshed = new Runnable() {

			@Override
			public void run() {
				trlist.clear();
				for (int i = 0; i < restlist.size(); i++) {
					trlist.add(restlist.get(i));
				}
				restlist.clear();
				trolley_num.setText("(" + String.valueOf(num) + ")");
				trolley_oldprice.setText("合计:￥" + allprice);
				trolley_newprice.setText("应付: ￥" + price);
				String dif = String.valueOf(difference);
				// difference is an int, so the round trip through a string is exact. For example,
				// 0 hides the label and 5 shows "折现:￥5".
				if (Double.valueOf(dif) > 0.0) {
					trolley_diference.setVisibility(View.VISIBLE);
					trolley_diference.setText("折现:￥" + dif);
				} else {
					trolley_diference.setVisibility(View.GONE);
				}

				adapter = new TrolleyAdapter(TrolleyActivity.this, trlist,
						handler);
				trolley_list.setAdapter(adapter);
				// The tip is hidden when message is 0. Otherwise it is shown. Its background fades
				// in only while its text is still empty, and its text is chosen for message 1, 2
				// or 3; any other value keeps the old text. The text colour starts fully
				// transparent and then fades in.
				if (message == 0) {
					trolley_discounttip.setVisibility(View.GONE);
				} else {
					trolley_discounttip.setVisibility(View.VISIBLE);
					if (trolley_discounttip.getText().toString().trim() == null
							|| "".equals(trolley_discounttip.getText()
									.toString().trim())) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Steps the alpha byte from 0 to 175, sending one message 16 every
								// 20 ms, so the fade takes about 3.5 s. intToHex gives "" for 0
								// and a single digit below 16, so the code pads the value. For
								// example, 0 gives "#00FFDEAD", 5 gives "#05FFDEAD" and 175 gives
								// "#afFFDEAD".
								for (int i = 0; i <= 175; i++) {
									String s = null;
									if (intToHex(i).length() == 0) {
										s = "#00FFDEAD";
									} else if (intToHex(i).length() == 1) {
										s = "#0" + intToHex(i) + "FFDEAD";
									} else {
										s = "#" + intToHex(i) + "FFDEAD";
									}
									handler.sendMessage(handler
											.obtainMessage(16, s));
									SystemClock.sleep(20);
								}
							}
						}).start();
					}
					if (message == 1) {
						trolley_discounttip.setText("您正享受首单折扣");
					} else if (message == 2) {
						trolley_discounttip.setText("您购买的商品多于两件，无法享受首单折扣！");
					} else if (message == 3) {
						trolley_discounttip.setText("您正享受其他促销，无法享受首单折扣！");
					}
					// Reset to transparent so the text fade below starts from nothing, even on
					// redraws where the background fade is skipped.
					trolley_discounttip.setTextColor(Color.parseColor("#00000000"));
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Same stepping for the text colour through message 17, once every 5
							// ms, about 0.9 s in all.
							for (int i = 0; i <= 175; i++) {
								String s = null;
								if (intToHex(i).length() == 0) {
									s = "#00ea0000";
								} else if (intToHex(i).length() == 1) {
									s = "#0" + intToHex(i) + "ea0000";
								} else {
									s = "#" + intToHex(i) + "ea0000";
								}
								handler.sendMessage(handler.obtainMessage(17, s));
								SystemClock.sleep(5);
							}
						}
					}).start();
				}
				onLoad();
			}
		};
	}

	// 上拉加载更多
	public void onLoadMore() {
		// Guarded by the same two flags as onRefresh. Message 3 fetches page number page into
		// restlist. The runnable below is run by message 13; it appends those rows to trlist and
		// notifies the existing adapter, which message 1 creates before it attaches this listener.
		if (!isloadmore && !isrefresh) {
			isloadmore = true;
		} else {
			return;
		}
		handler.sendEmptyMessage(3);
		loadedmore = new Runnable() {

			@Override
			public void run() {
				// The newest page goes after the rows already shown. Message 3 has already
				// extended oldnum in the same order, so the indexes of the two lists still match.
				for (int i = 0; i < restlist.size(); i++) {
					trlist.add(restlist.get(i));
				}
				restlist.clear();
				trolley_num.setText("(" + String.valueOf(num) + ")");
				trolley_oldprice.setText("合计:￥" + allprice);
				trolley_newprice.setText("应付: ￥" + price);
				String dif = String.valueOf(difference);
				if (Double.valueOf(dif) > 0.0) {
					trolley_diference.setVisibility(View.VISIBLE);
					trolley_diference.setText("折现:￥" + dif);
				} else {
					trolley_diference.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();
				if (message == 0) {
					trolley_discounttip.setVisibility(View.GONE);
				} else {
					trolley_discounttip.setVisibility(View.VISIBLE);
					if (trolley_discounttip.getText().toString().trim() == null
							|| "".equals(trolley_discounttip.getText()
									.toString().trim())) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i <= 175; i++) {
									String s = null;
									if (intToHex(i).length() == 0) {
										s = "#00FFDEAD";
									} else if (intToHex(i).length() == 1) {
										s = "#0" + intToHex(i) + "FFDEAD";
									} else {
										s = "#" + intToHex(i) + "FFDEAD";
									}
									handler.sendMessage(handler
											.obtainMessage(16, s));
									SystemClock.sleep(20);
								}
							}
						}).start();
					}
					if (message == 1) {
						trolley_discounttip.setText("您正享受首单折扣");
					} else if (message == 2) {
						trolley_discounttip.setText("您购买的商品多于两件，无法享受首单折扣！");
					} else if (message == 3) {
						trolley_discounttip.setText("您正享受其他促销，无法享受首单折扣！");
					}
					trolley_discounttip.setTextColor(Color.parseColor("#00000000"));
					new Thread(new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i <= 175; i++) {
								String s = null;
								if (intToHex(i).length() == 0) {
									s = "#00ea0000";
								} else if (intToHex(i).length() == 1) {
									s = "#0" + intToHex(i) + "ea0000";
								} else {
									s = "#" + intToHex(i) + "ea0000";
								}
								handler.sendMessage(handler.obtainMessage(17, s));
								SystemClock.sleep(5);
							}
						}
					}).start();
				}
				onLoad();
			}
		};

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When opened with type "jump", any key press finishes the activity. Otherwise a first
		// back press, ignoring repeats, broadcasts com.velberel.homepage. The method always
		// reports the key as not consumed.
		if (bundle != null && "jump".equals(bundle.getString("type"))) {
			finish();// 关闭此activity
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {

				Intent intent = new Intent();
				intent.setAction("com.velberel.homepage");
				sendBroadcast(intent);
			}
		}

		return false;
	}

	/**
	 * 广播接收器
	 */
	private class ColseDialogReciver extends BroadcastReceiver {
		/**
		 * Closes the update spinner whenever it receives a broadcast, whatever the broadcast's
		 * action.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			closeProgressDialog();
		}
	}

	/**
	 * Reloads page 1 straight into trlist when com.velberel.flush arrives, then message 5 rebuilds
	 * the adapter and the panels. The dialog is shown only when the action matches, but the reload
	 * runs for any intent delivered here; the filter in onCreate admits only that action.
	 */
	private class FlushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.velberel.flush".equals(intent.getAction())) {
				TrolleyActivity.this.dialog.show();
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					page = 1;
					Map<String, String> params = new HashMap<String, String>();
					params.put("apiId", CacheSetting.gen_key);
					params.put("functioncode",
							"shopCart.queryOrderShoppingCartList");
					String token = SimpleTokenUtil.buildToken(params,
							CacheSetting.gen_secret);
					params.put("token", token);
					params.put("userId", preferences.getString("userId", ""));
					params.put("pageNo", String.valueOf(page));
					params.put("pageSize", "10");
					String returnValue = HttpUtils.submitPostData(params,
							"utf-8", TrolleyActivity.this);
					Log.i("ccc", "queryOrderShoppingCartList:" + returnValue);
					try {
						JSONObject json_data = new JSONObject(returnValue);
						if ("true".equals(json_data.optString("isSuccess"))) {
							// Every successful full reload resets nogoods.
							nogoods=false;
							page++;
							trlist.clear();
							oldnum.clear();
							JSONObject json_record = json_data
									.optJSONObject("record");
							num = json_record.optInt("proNum");
							allnum = json_record.optInt("allProNum");
							price = json_record.optInt("discountPrice");
							allprice = json_record.optInt("totalPrice");
							difference = json_record.optInt("difference");
							if (json_record.optJSONArray("messages") != null
									&& json_record.optJSONArray("messages")
											.length() > 0) {
								message = json_record.optJSONArray("messages")
										.getInt(0);
							} else {
								message = 0;
							}

							JSONArray json_list = json_record
									.optJSONArray("shoppingCartPoList");
							for (int i = 0; i < json_list.length(); i++) {
								JSONObject json_ad = json_list.optJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("datetime",
										json_ad.optString("datetime"));
								map.put("emerLever",
										json_ad.optString("emerLever"));
								map.put("emerName",
										json_ad.optString("emerName"));
								map.put("emerPrice",
										json_ad.optString("emerPrice"));
								map.put("id", json_ad.optString("id"));
								map.put("proId", json_ad.optString("proId"));
								map.put("proName", json_ad.optString("proName"));
								map.put("proNum", json_ad.optString("proNum"));
								map.put("proPic", json_ad.optString("proPic"));
								map.put("proPrice",
										json_ad.optString("proPrice"));
								map.put("normalPrice",
										json_ad.optString("normalPrice"));
								map.put("state", json_ad.optString("state"));
								map.put("userId", json_ad.optString("userId"));
								map.put("promotionCategory",
										json_ad.optString("promotionCategory"));
								map.put("promotionPrice",
										json_ad.optString("promotionPrice"));
								map.put("promotionTitle",
										json_ad.optString("promotionTitle"));
								map.put("promotionName",
										json_ad.optString("promotionName"));
								map.put("promotionIcon",
										json_ad.optString("promotionIcon"));
								map.put("promotionId",
										json_ad.optString("promotionId"));
								map.put("isCheck",
										json_ad.optString("isCheck"));
								map.put("promotionName",
										json_ad.optString("promotionName"));
								map.put("promotionTitle",
										json_ad.optString("promotionTitle"));

								map.put("edited", "0");
								trlist.add(map);
								oldnum.add(json_ad.optString("proNum"));
							}

							// Message 5 is sent before the dialog is dismissed. It rebuilds the
							// adapter like message 1, but leaves the list's pull settings as they
							// were.
							handler.sendEmptyMessage(5);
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
	 * Applies one row's check change. It sends updateShoppingCartCheck for that row id with
	 * isCheck "1" or "0". Only after the server succeeds does it write the same flag into trlist
	 * at position, and then message 18 redraws the totals. On failure the row's flag in trlist
	 * stays as it was, and message 14 shows a toast.
	 */
	private class TrolleyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			dialog.show();
			// The "com.velberel.trolley" broadcast must carry extras: boolean "mark" for checked,
			// int "position" into trlist, and String "id" of the cart row.
			final boolean mark = intent.getExtras().getBoolean("mark");
			int num1 = intent.getExtras().getInt("num");
			double price1 = intent.getExtras().getDouble("price");
			final int position = intent.getExtras().getInt("position");
			final String id = intent.getExtras().getString("id");
			new Thread(new Runnable() {

				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("apiId", CacheSetting.gen_key);
					params.put("functioncode",
							"shopCart.updateShoppingCartCheck");
					String token = SimpleTokenUtil.buildToken(params,
							CacheSetting.gen_secret);
					params.put("token", token);
					params.put("userId", preferences.getString("userId", ""));
					params.put("id", id);
					if (mark) {
						params.put("isCheck", "1");
					} else {
						params.put("isCheck", "0");
					}
					String returnValue = HttpUtils.submitPostData(params,
							"utf-8", TrolleyActivity.this);
					Log.i("ccc", "updateShoppingCartCheck:" + returnValue);
					try {
						JSONObject json_data = new JSONObject(returnValue);
						if ("true".equals(json_data.optString("isSuccess"))) {
							JSONObject json_record = json_data
									.optJSONObject("record");
							// The flag is written only after the server has accepted the change.
							if (mark) {
								trlist.get(position).put("isCheck", "1");
							} else {
								trlist.get(position).put("isCheck", "0");
							}
							num = json_record.optInt("proNum");
							allnum = json_record.optInt("allProNum");
							price = json_record.optInt("discountPrice");
							allprice = json_record.optInt("totalPrice");
							difference = json_record.optInt("difference");
							if (json_record.optJSONArray("messages") != null
									&& json_record.optJSONArray("messages")
											.length() > 0) {
								message = json_record.optJSONArray("messages")
										.getInt(0);
							} else {
								message = 0;
							}
							handler.sendEmptyMessage(18);
							dialog.dismiss();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(14);
					dialog.dismiss();
				}
			}).start();
		}

	}

	/** 通过hanlder跟人UI进行交互 **/
	private Handler handler = new Handler() {
		@Override
		// 通过的handleMessage 接受子线程发送过来的消息,根据子线程的消息更新UI
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 0 and 14 report a failed request. 1 and 5 show a full load. 2 and 3
			// start the refresh and load-more fetches, and 12 and 13 finish them. 4 ends a
			// load-more with nothing new. 6 deletes a row after a prompt. 7, 8 and 18 redraw the
			// totals. 9 edits or submits a quantity. 10 restores the quantities of checked rows.
			// 11 checks the app version. 15 applies all-choose. 16 and 17 step the tip's fade
			// colours. No code in this class sends 6, 7, 9, 10 or 11.
			switch (msg.what) {
			// Unlike message 14, this also ends any pull through onLoad and switches the panels.
			// Rows already shown stay visible, while an empty list shows the network-error panel
			// with its retry link.
			case 0:
				Toast.makeText(TrolleyActivity.this, "网络异常，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				onLoad();
				if (trlist != null && trlist.size() > 0) {
					relative_bottom.setVisibility(View.VISIBLE);
					trolley_list.setVisibility(View.VISIBLE);
					relative_nodata.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
				} else {
					relative_bottom.setVisibility(View.GONE);
					trolley_list.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.VISIBLE);
					relative_nodata.setVisibility(View.GONE);
				}
				break;
			// Runs after onResume or the retry link has refilled trlist. Load-more and the
			// XListView listener are switched on only here.
			case 1:// 初始化数据
				trolley_num.setText("(" + String.valueOf(num) + ")");
				trolley_oldprice.setText("合计:￥" + allprice);
				trolley_newprice.setText("应付:￥" + price);
				String dif = String.valueOf(difference);
				if (Double.valueOf(dif) > 0.0) {
					trolley_diference.setVisibility(View.VISIBLE);
					trolley_diference.setText("折现:￥" + dif);
				} else {
					trolley_diference.setVisibility(View.GONE);
				}
				adapter = new TrolleyAdapter(TrolleyActivity.this, trlist,
						handler);
				trolley_list.setAdapter(adapter);
				trolley_list.setPullLoadEnable(true);
				trolley_list.setXListViewListener(TrolleyActivity.this);
				// A successful load that returns no rows shows the empty-cart panel, whereas
				// message 0 shows the network panel instead.
				if (trlist != null && trlist.size() > 0) {
					relative_bottom.setVisibility(View.VISIBLE);
					trolley_list.setVisibility(View.VISIBLE);
					relative_nodata.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
				} else {
					relative_bottom.setVisibility(View.GONE);
					trolley_list.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
					relative_nodata.setVisibility(View.VISIBLE);
				}
				if (message == 0) {
					trolley_discounttip.setVisibility(View.GONE);
				} else {
					trolley_discounttip.setVisibility(View.VISIBLE);
					// The background fade runs only while the tip text is empty, that is, until
					// one of the three texts has been set. Later redraws fade only the text.
					if (trolley_discounttip.getText().toString().trim() == null
							|| "".equals(trolley_discounttip.getText()
									.toString().trim())) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i <= 175; i++) {
									String s = null;
									if (intToHex(i).length() == 0) {
										s = "#00FFDEAD";
									} else if (intToHex(i).length() == 1) {
										s = "#0" + intToHex(i) + "FFDEAD";
									} else {
										s = "#" + intToHex(i) + "FFDEAD";
									}
									handler.sendMessage(handler
											.obtainMessage(16, s));
									SystemClock.sleep(20);
								}
							}
						}).start();
					}
					if (message == 1) {
						trolley_discounttip.setText("您正享受首单折扣");
					} else if (message == 2) {
						trolley_discounttip.setText("您购买的商品多于两件，无法享受首单折扣！");
					} else if (message == 3) {
						trolley_discounttip.setText("您正享受其他促销，无法享受首单折扣！");
					}
					trolley_discounttip.setTextColor(Color.parseColor("#00000000"));
					new Thread(new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i <= 175; i++) {
								String s = null;
								if (intToHex(i).length() == 0) {
									s = "#00ea0000";
								} else if (intToHex(i).length() == 1) {
									s = "#0" + intToHex(i) + "ea0000";
								} else {
									s = "#" + intToHex(i) + "ea0000";
								}
								handler.sendMessage(handler.obtainMessage(17, s));
								SystemClock.sleep(5);
							}
						}
					}).start();
				}
				break;
			// Fetches page 1 for pull-to-refresh on a worker thread, without showing the blocking
			// dialog. Success sends 12 and failure sends 0, and both paths end the pull through
			// onLoad.
			case 2:// 刷新中
				new Thread(new Runnable() {

					@Override
					public void run() {
						page = 1;
						Map<String, String> params = new HashMap<String, String>();
						params.put("apiId", CacheSetting.gen_key);
						params.put("functioncode",
								"shopCart.queryOrderShoppingCartList");
						String token = SimpleTokenUtil.buildToken(params,
								CacheSetting.gen_secret);
						params.put("token", token);
						params.put("userId", preferences.getString("userId", ""));
						params.put("pageNo", String.valueOf(page));
						params.put("pageSize", "10");
						String returnValue = HttpUtils.submitPostData(params,
								"utf-8", TrolleyActivity.this);
						Log.i("ccc", "queryOrderShoppingCartList:" + returnValue);
						try {
							JSONObject json_data = new JSONObject(returnValue);
							if ("true".equals(json_data.optString("isSuccess"))) {
								nogoods=false;
								page++;
								// Rows go into restlist rather than trlist, so the visible list
								// stays as it is until onRefresh's runnable (message 12) copies them
								// over.
								restlist.clear();
								// oldnum is rebuilt here alongside restlist, so the two lists line
								// up again once message 12 copies restlist into trlist.
								oldnum.clear();
								JSONObject json_record = json_data
										.optJSONObject("record");
								num = json_record.optInt("proNum");
								allnum = json_record.optInt("allProNum");
								price = json_record.optInt("discountPrice");
								allprice = json_record.optInt("totalPrice");
								difference = json_record.optInt("difference");
								if (json_record.optJSONArray("messages") != null
										&& json_record.optJSONArray("messages")
												.length() > 0) {
									message = json_record.optJSONArray(
											"messages").getInt(0);
								} else {
									message = 0;
								}

								JSONArray json_list = json_record
										.optJSONArray("shoppingCartPoList");
								for (int i = 0; i < json_list.length(); i++) {
									JSONObject json_ad = json_list
											.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("datetime",
											json_ad.optString("datetime"));
									map.put("emerLever",
											json_ad.optString("emerLever"));
									map.put("emerName",
											json_ad.optString("emerName"));
									map.put("emerPrice",
											json_ad.optString("emerPrice"));
									map.put("id", json_ad.optString("id"));
									map.put("proId", json_ad.optString("proId"));
									map.put("proName",
											json_ad.optString("proName"));
									map.put("proNum",
											json_ad.optString("proNum"));
									map.put("proPic",
											json_ad.optString("proPic"));
									map.put("proPrice",
											json_ad.optString("proPrice"));
									map.put("normalPrice",
											json_ad.optString("normalPrice"));
									map.put("state", json_ad.optString("state"));
									map.put("userId",
											json_ad.optString("userId"));
									map.put("promotionCategory",
											json_ad.optString("promotionCategory"));
									map.put("promotionPrice",
											json_ad.optString("promotionPrice"));
									map.put("promotionTitle",
											json_ad.optString("promotionTitle"));
									map.put("promotionName",
											json_ad.optString("promotionName"));
									map.put("promotionIcon",
											json_ad.optString("promotionIcon"));
									map.put("promotionId",
											json_ad.optString("promotionId"));
									map.put("isCheck",
											json_ad.optString("isCheck"));
									map.put("promotionName",
											json_ad.optString("promotionName"));
									map.put("promotionTitle",
											json_ad.optString("promotionTitle"));
									
									map.put("edited", "0");
									restlist.add(map);
									oldnum.add(json_ad.optString("proNum"));
								}

								handler.sendEmptyMessage(12);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(0);
					}
				}).start();

				break;
			// Requests the page number held in page (2 right after a full load) without resetting
			// it first. oldnum is extended rather than cleared, because these rows are appended to
			// trlist.
			case 3:// 加载更多
				new Thread(new Runnable() {

					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("apiId", CacheSetting.gen_key);
						params.put("functioncode",
								"shopCart.queryOrderShoppingCartList");
						String token = SimpleTokenUtil.buildToken(params,
								CacheSetting.gen_secret);
						params.put("token", token);
						params.put("userId", preferences.getString("userId", ""));
						params.put("pageNo", String.valueOf(page));
						params.put("pageSize", "10");
						String returnValue = HttpUtils.submitPostData(params,
								"utf-8", TrolleyActivity.this);
						Log.i("ccc", "queryOrderShoppingCartList:" + returnValue);
						try {
							JSONObject json_data = new JSONObject(returnValue);
							if ("true".equals(json_data.optString("isSuccess"))) {
								// restlist holds only the newest page, and onLoadMore's runnable
								// appends it to trlist (message 13).
								restlist.clear();
								JSONObject json_record = json_data
										.optJSONObject("record");
								num = json_record.optInt("proNum");
								allnum = json_record.optInt("allProNum");
								price = json_record.optInt("discountPrice");
								allprice = json_record.optInt("totalPrice");
								difference = json_record.optInt("difference");
								if (json_record.optJSONArray("messages") != null
										&& json_record.optJSONArray("messages")
												.length() > 0) {
									message = json_record.optJSONArray(
											"messages").getInt(0);
								} else {
									message = 0;
								}

								JSONArray json_list = json_record
										.optJSONArray("shoppingCartPoList");
								for (int i = 0; i < json_list.length(); i++) {
									JSONObject json_ad = json_list
											.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("datetime",
											json_ad.optString("datetime"));
									map.put("emerLever",
											json_ad.optString("emerLever"));
									map.put("emerName",
											json_ad.optString("emerName"));
									map.put("emerPrice",
											json_ad.optString("emerPrice"));
									map.put("id", json_ad.optString("id"));
									map.put("proId", json_ad.optString("proId"));
									map.put("proName",
											json_ad.optString("proName"));
									map.put("proNum",
											json_ad.optString("proNum"));
									map.put("proPic",
											json_ad.optString("proPic"));
									map.put("proPrice",
											json_ad.optString("proPrice"));
									map.put("normalPrice",
											json_ad.optString("normalPrice"));
									map.put("state", json_ad.optString("state"));
									map.put("userId",
											json_ad.optString("userId"));
									map.put("promotionCategory",
											json_ad.optString("promotionCategory"));
									map.put("promotionPrice",
											json_ad.optString("promotionPrice"));
									map.put("promotionTitle",
											json_ad.optString("promotionTitle"));
									map.put("promotionName",
											json_ad.optString("promotionName"));
									map.put("promotionIcon",
											json_ad.optString("promotionIcon"));
									map.put("promotionId",
											json_ad.optString("promotionId"));
									map.put("isCheck",
											json_ad.optString("isCheck"));
									map.put("promotionName",
											json_ad.optString("promotionName"));
									map.put("promotionTitle",
											json_ad.optString("promotionTitle"));
									
									map.put("edited", "0");
									restlist.add(map);
									oldnum.add(json_ad.optString("proNum"));
								}
								// length() counts the keys of record, not the rows. Any record
								// with keys goes to message 13 and advances page, and only an
								// empty record object ends with message 4.
								if (json_record.length() > 0) {
									page++;
									handler.sendEmptyMessage(13);
									return;
								} else {
									nogoods = true;
									handler.sendEmptyMessage(4);
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(0);
					}
				}).start();
				break;
			// Shows a toast saying there are no more goods, then ends the pull. Rows already shown
			// are kept.
			case 4:// 没有更多商品
				Toast.makeText(TrolleyActivity.this, "没有其他商品啦！",
						Toast.LENGTH_SHORT).show();
				onLoad();
				break;
			// Same redraw as message 1, but without touching the pull settings. It follows a
			// reload triggered by the flush broadcast.
			case 5:// 监听广播后的
				trolley_num.setText("(" + String.valueOf(num) + ")");
				trolley_oldprice.setText("合计:￥" + allprice);
				trolley_newprice.setText("应付: ￥" + price);
				String dif1 = String.valueOf(difference);
				if (Double.valueOf(dif1) > 0.0) {
					trolley_diference.setVisibility(View.VISIBLE);
					trolley_diference.setText("折现:￥" + dif1);
				} else {
					trolley_diference.setVisibility(View.GONE);
				}
				adapter = new TrolleyAdapter(TrolleyActivity.this, trlist,
						handler);
				trolley_list.setAdapter(adapter);

				if (message == 0) {
					trolley_discounttip.setVisibility(View.GONE);
				} else {
					trolley_discounttip.setVisibility(View.VISIBLE);
					if (trolley_discounttip.getText().toString().trim() == null
							|| "".equals(trolley_discounttip.getText()
									.toString().trim())) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i <= 175; i++) {
									String s = null;
									if (intToHex(i).length() == 0) {
										s = "#00FFDEAD";
									} else if (intToHex(i).length() == 1) {
										s = "#0" + intToHex(i) + "FFDEAD";
									} else {
										s = "#" + intToHex(i) + "FFDEAD";
									}
									handler.sendMessage(handler
											.obtainMessage(16, s));
									SystemClock.sleep(20);
								}
							}
						}).start();
					}
					if (message == 1) {
						trolley_discounttip.setText("您正享受首单折扣");
					} else if (message == 2) {
						trolley_discounttip.setText("您购买的商品多于两件，无法享受首单折扣！");
					} else if (message == 3) {
						trolley_discounttip.setText("您正享受其他促销，无法享受首单折扣！");
					}
					trolley_discounttip.setTextColor(Color.parseColor("#00000000"));
					new Thread(new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i <= 175; i++) {
								String s = null;
								if (intToHex(i).length() == 0) {
									s = "#00ea0000";
								} else if (intToHex(i).length() == 1) {
									s = "#0" + intToHex(i) + "ea0000";
								} else {
									s = "#" + intToHex(i) + "ea0000";
								}
								handler.sendMessage(handler.obtainMessage(17, s));
								SystemClock.sleep(5);
							}
						}
					}).start();
				}
				if (trlist != null && trlist.size() > 0) {
					relative_bottom.setVisibility(View.VISIBLE);
					trolley_list.setVisibility(View.VISIBLE);
					relative_nodata.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
				} else {
					relative_bottom.setVisibility(View.GONE);
					trolley_list.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
					relative_nodata.setVisibility(View.VISIBLE);
				}
				break;
			// obj must be a HashMap with string entries "id", "cartId" and "position". position is
			// parsed with Integer.valueOf and must be a valid index into trlist. Nothing is sent
			// until the user confirms with 是; choosing 否 just closes the prompt.
			case 6:// 删除商品
				final HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				final String id = map.get("id");
				final String cartId = map.get("cartId");
				final int position = Integer.valueOf(map.get("position"));
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TrolleyActivity.this);
				builder.setTitle("提示")
						.setMessage("您确认要删除此订单吗？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										dialog.show();
										new Thread(new Runnable() {

											@Override
											public void run() {
												Map<String, String> params = new HashMap<String, String>();
												params.put("apiId",
														CacheSetting.gen_key);
												params.put("functioncode",
														"shopCart.deleteShoppingCart");
												String token = SimpleTokenUtil
														.buildToken(
																params,
																CacheSetting.gen_secret);
												params.put("token", token);
												params.put(
														"userId",
														preferences.getString(
																"userId", ""));
												// The row map's "id" entry is sent as proId, next to
												// cartId.
												params.put("proId", id);
												params.put("cartId", cartId);
												String returnValue = HttpUtils
														.submitPostData(
																params,
																"utf-8",
																TrolleyActivity.this);
												Log.i("ccc",
														"deleteShoppingCart:"
																+ returnValue);
												try {
													JSONObject json_data = new JSONObject(
															returnValue);
													if ("true".equals(json_data
															.optString("isSuccess"))) {
														// The local count is lowered and broadcast instead
														// of being fetched again.
														trolleynum = trolleynum - 1;// 更新购物车数量
														Intent intent = new Intent();
														intent.putExtra(
																"num",
																String.valueOf(trolleynum));
														intent.setAction("com.velberel.message");
														sendBroadcast(intent);
														// trlist and oldnum lose the same index so their
														// rows stay paired. Message 18 then notifies the
														// adapter of the shorter list.
														trlist.remove(position);
														oldnum.remove(position);
														JSONObject json_record = json_data
																.optJSONObject("record");
														num = json_record
																.optInt("proNum");
														allnum = json_record
																.optInt("allProNum");
														price = json_record
																.optInt("discountPrice");
														allprice = json_record
																.optInt("totalPrice");
														difference = json_record
																.optInt("difference");
														if (json_record
																.optJSONArray("messages") != null
																&& json_record
																		.optJSONArray(
																				"messages")
																		.length() > 0) {
															message = json_record
																	.optJSONArray(
																			"messages")
																	.getInt(0);
														} else {
															message = 0;
														}
														handler.sendEmptyMessage(18);
														TrolleyActivity.this.dialog
																.dismiss();
														return;
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												// A failed delete sends message 0, which also
												// switches the panels, whereas a failed check update
												// sends 14.
												handler.sendEmptyMessage(0);
												dialog.dismiss();
											}
										}).start();
									}
								}).setNegativeButton("否", null).show();
				break;
			// Redraws the totals, notifies the adapter and switches the panels like message 18,
			// but leaves the discount tip untouched.
			case 7:
				trolley_num.setText("(" + String.valueOf(num) + ")");
				trolley_oldprice.setText("合计:￥" + allprice);
				trolley_newprice.setText("应付: ￥" + price);
				String dif2 = String.valueOf(difference);
				if (Double.valueOf(dif2) > 0.0) {
					trolley_diference.setVisibility(View.VISIBLE);
					trolley_diference.setText("折现:￥" + dif2);
				} else {
					trolley_diference.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				if (trlist != null && trlist.size() > 0) {
					relative_bottom.setVisibility(View.VISIBLE);
					trolley_list.setVisibility(View.VISIBLE);
					relative_nodata.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
				} else {
					relative_bottom.setVisibility(View.GONE);
					trolley_list.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
					relative_nodata.setVisibility(View.VISIBLE);
				}
				break;
			// obj is the server's msg text, and only the exact text 成功 counts as success. Any
			// other text is shown as a toast and the adapter is notified, so a rejected row shows
			// its restored quantity.
			case 8:// 修改数量
				String mess = (String) msg.obj;
				if ("成功".equals(mess)) {
					trolley_num.setText("(" + String.valueOf(num) + ")");
					trolley_oldprice.setText("合计:￥" + allprice);
					trolley_newprice.setText("应付: ￥" + price);
					String dif3 = String.valueOf(difference);
					if (Double.valueOf(dif3) > 0.0) {
						trolley_diference.setVisibility(View.VISIBLE);
						trolley_diference.setText("折现:￥" + dif3);
					} else {
						trolley_diference.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();

					if (message == 0) {
						trolley_discounttip.setVisibility(View.GONE);
					} else {
						trolley_discounttip.setVisibility(View.VISIBLE);
						if (trolley_discounttip.getText().toString().trim() == null
								|| "".equals(trolley_discounttip.getText()
										.toString().trim())) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									for (int i = 0; i <= 175; i++) {
										String s = null;
										if (intToHex(i).length() == 0) {
											s = "#00FFDEAD";
										} else if (intToHex(i).length() == 1) {
											s = "#0" + intToHex(i) + "FFDEAD";
										} else {
											s = "#" + intToHex(i) + "FFDEAD";
										}
										handler.sendMessage(handler
												.obtainMessage(16, s));
										SystemClock.sleep(20);
									}
								}
							}).start();
						}
						if (message == 1) {
							trolley_discounttip.setText("您正享受首单折扣");
						} else if (message == 2) {
							trolley_discounttip.setText("您购买的商品多于两件，无法享受首单折扣！");
						} else if (message == 3) {
							trolley_discounttip.setText("您正享受其他促销，无法享受首单折扣！");
						}
						trolley_discounttip.setTextColor(Color
								.parseColor("#00000000"));
						new Thread(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i <= 175; i++) {
									String s = null;
									if (intToHex(i).length() == 0) {
										s = "#00ea0000";
									} else if (intToHex(i).length() == 1) {
										s = "#0" + intToHex(i) + "ea0000";
									} else {
										s = "#" + intToHex(i) + "ea0000";
									}
									handler.sendMessage(handler.obtainMessage(
											17, s));
									SystemClock.sleep(5);
								}
							}
						}).start();
					}
					if (trlist != null && trlist.size() > 0) {
						relative_bottom.setVisibility(View.VISIBLE);
						trolley_list.setVisibility(View.VISIBLE);
						relative_nodata.setVisibility(View.GONE);
						relative_nowifi.setVisibility(View.GONE);
					} else {
						relative_bottom.setVisibility(View.GONE);
						trolley_list.setVisibility(View.GONE);
						relative_nowifi.setVisibility(View.GONE);
						relative_nodata.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(TrolleyActivity.this, mess,
							Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
				}
				break;
			// The first press on a row turns on its edit mode by setting "edited" to "1"; the
			// second press submits proNum. A quantity longer than four characters is replaced by
			// "999" before sending. For example, "12345" is sent as "999", while "1234" is sent
			// unchanged.
			case 9:// 编辑或提交数量，obj为列表位置
				final int number = (Integer) msg.obj;
				if ("0".equals(trlist.get(number).get("edited"))) {
					trlist.get(number).put("edited", "1");
					adapter.notifyDataSetChanged();
				} else {
					if (trlist.get(number).get("proNum").length() > 4) {
						trlist.get(number).put("proNum", "999");
					}
					TrolleyActivity.this.dialog.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode",
									"shopCart.updateOrderShoppingCartProNum");
							String token = SimpleTokenUtil.buildToken(params,
									CacheSetting.gen_secret);
							params.put("token", token);
							params.put("id", trlist.get(number).get("id"));
							params.put("proId", trlist.get(number)
									.get("proId"));
							params.put("userId",
									preferences.getString("userId", ""));
							params.put("proNum", trlist.get(number).get(
									"proNum"));

							String returnValue = HttpUtils.submitPostData(
									params, "utf-8", TrolleyActivity.this);
							Log.i("ccc",
									"updateOrderShoppingCartProNum:"
											+ returnValue);
							try {
								JSONObject json_data = new JSONObject(
										returnValue);
								// Success is judged here by code "0000", not by isSuccess. If the
								// server confirms a quantity of "0", the row keeps its old
								// quantity; any other confirmed value becomes the new oldnum
								// entry. Example: with oldnum 2, typing 5 makes oldnum 5, while
								// typing 0 puts the row back to 2.
								if ("0000"
										.equals(json_data.optString("code"))) {
									JSONObject json_record = json_data
											.optJSONObject("record");
									num = json_record.optInt("proNum");
									allnum = json_record.optInt("allProNum");
									price = json_record.optInt("discountPrice");
									allprice = json_record.optInt("totalPrice");
									difference = json_record.optInt("difference");
									if (json_record.optJSONArray("messages") != null
											&& json_record.optJSONArray(
													"messages").length() > 0) {
										message = json_record.optJSONArray(
												"messages").getInt(0);
									} else {
										message = 0;
									}
									trlist.get(number).put("edited", "0");
									if ("0".equals(trlist.get(number).get(
											"proNum"))) {
										trlist.get(number).put("proNum",
												oldnum.get(number));
									} else {
										oldnum.set(number,
												trlist.get(number).get("proNum"));
									}
									handler.sendMessage(handler.obtainMessage(
											8, json_data.optString("msg")));
								} else {
									trlist.get(number).put("proNum",
											oldnum.get(number));
									handler.sendMessage(handler.obtainMessage(
											8, json_data.optString("msg")));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								trlist.get(number).put("proNum", oldnum.get(number));
								// A reply that is not JSON also restores the quantity and reports
								// the network message through message 8.
								handler.sendMessage(handler.obtainMessage(8, "网络异常，请稍后再试！"));
							}
							dialog.dismiss();
						}
					}).start();
				}
				break;
			// obj is the text to show as a toast. Quantities of checked rows go back to oldnum,
			// while unchecked rows keep any typed value.
			case 10:
				String mess1 = (String) msg.obj;
				Toast.makeText(TrolleyActivity.this, mess1, Toast.LENGTH_SHORT)
						.show();
				for (int i = 0; i < trlist.size(); i++) {
					if ("1".equals(trlist.get(i).get("isCheck"))) {
						trlist.get(i).put("proNum", oldnum.get(i));
					}
				}
				adapter.notifyDataSetChanged();
				break;
			// Compares the version strings digit by digit at indexes 0, 2 and 4, so both are
			// expected to have five characters, such as "1.2.3". A server string of any other
			// length counts as already current. The chars are compared as char codes, which orders
			// the digits 0–9 correctly. Example: with local "1.2.3" and server "1.3.0", index 0
			// ties and index 2 has '3' > '2', so the server version is newer. A local string
			// shorter than five characters throws, and the catch shows 未知版本.
			case 11:
				try {
					char[] local = MyApplication.localVersion.toCharArray();
					char[] server = MyApplication.serverVersion.toCharArray();
					if (MyApplication.serverVersion.length() != 5) {
						Toast.makeText(TrolleyActivity.this, "已经是最新版本！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					boolean isnew = false;
					if (Integer.valueOf(server[0]) > Integer.valueOf(local[0])) {
						isnew = true;
					} else if (Integer.valueOf(server[2]) > Integer.valueOf(local[2])
							&& server[0] == Integer.valueOf(local[0])) {
						isnew = true;
					} else if (Integer.valueOf(server[4]) > Integer.valueOf(local[4])
							&& server[2] == Integer.valueOf(local[2])
							&& server[0] == Integer.valueOf(local[0])) {
						isnew = true;
					}
					if (isnew) {
						// hasinstall is set before the SD card check. Once it is true, this screen
						// starts no further download; a missing card clears it again.
						if (!CacheSetting.hasinstall) {
							CacheSetting.hasinstall = true;
							if (Judge.isSDcardOk(TrolleyActivity.this)) {
								Intent updateIntent = new Intent(
										TrolleyActivity.this,
										UpdateService.class);
								updateIntent
										.putExtra(
												"app_name",
												getResources().getString(
														R.string.app_name));
								startService(updateIntent);
								// The spinner stays open until the user dismisses it or
								// closeProgressDialog is called.
								showProgressDialog("发现新版本，正在下载更新...");
							} else {
								CacheSetting.hasinstall = false;
								Toast.makeText(TrolleyActivity.this,
										"请先插入SD卡！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TrolleyActivity.this, "未知版本！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// onRefresh stores refreshed right after sending message 2. When onRefresh runs on the
			// main thread, message 2 cannot be handled before onRefresh returns, so refreshed is
			// in place before the fetch even starts.
			case 12:// 刷新数据
				refreshed.run();
				break;
			case 13:// 加载更多
				loadedmore.run();
				break;
			// Shows a toast only. No pull is ended and no panel changes.
			case 14:// 网络异常
				Toast.makeText(TrolleyActivity.this, "网络异常，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				
				break;
			// obj is an #AARRGGBB string from a fade thread, and parseColor turns it into the
			// tip's background colour here (16) or its text colour below (17).
			case 16:
				String s = (String) msg.obj;
				trolley_discounttip.setBackgroundColor(Color.parseColor(s));
				break;
			case 17:
				String s1 = (String) msg.obj;
				trolley_discounttip.setTextColor(Color.parseColor(s1));
				break;
			// Applies the all-choose result. If allchoose was false, it becomes true, every row is
			// checked and the choosed image is shown. If it was true, it becomes false, every row
			// is unchecked and the choose image is shown. The totals and the tip are then redrawn
			// as in message 18, but the panels are not switched.
			case 15:
				if (!allchoose) {
					allchoose = true;
					img.setBackgroundResource(R.drawable.choosed);
					for (int i = 0; i < trlist.size(); i++) {
						trlist.get(i).put("isCheck", "1");
					}
				} else {
					for (int i = 0; i < trlist.size(); i++) {
						trlist.get(i).put("isCheck", "0");
					}
					allchoose = false;
					img.setBackgroundResource(R.drawable.choose);
				}
				trolley_num.setText("(" + String.valueOf(num) + ")");
				trolley_oldprice.setText("合计:￥" + allprice);
				trolley_newprice.setText("应付: ￥" + price);
				String dif4 = String.valueOf(difference);
				if (Double.valueOf(dif4) > 0.0) {
					trolley_diference.setVisibility(View.VISIBLE);
					trolley_diference.setText("折现:￥" + dif4);
				} else {
					trolley_diference.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				if (message == 0) {
					trolley_discounttip.setVisibility(View.GONE);
				} else {
					trolley_discounttip.setVisibility(View.VISIBLE);
					if (trolley_discounttip.getText().toString().trim() == null
							|| "".equals(trolley_discounttip.getText()
									.toString().trim())) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i <= 175; i++) {
									String s = null;
									if (intToHex(i).length() == 0) {
										s = "#00FFDEAD";
									} else if (intToHex(i).length() == 1) {
										s = "#0" + intToHex(i) + "FFDEAD";
									} else {
										s = "#" + intToHex(i) + "FFDEAD";
									}
									handler.sendMessage(handler
											.obtainMessage(16, s));
									SystemClock.sleep(20);
								}
							}
						}).start();
					}
					if (message == 1) {
						trolley_discounttip.setText("您正享受首单折扣");
					} else if (message == 2) {
						trolley_discounttip.setText("您购买的商品多于两件，无法享受首单折扣！");
					} else if (message == 3) {
						trolley_discounttip.setText("您正享受其他促销，无法享受首单折扣！");
					}
					trolley_discounttip.setTextColor(Color.parseColor("#00000000"));
					new Thread(new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i <= 175; i++) {
								String s = null;
								if (intToHex(i).length() == 0) {
									s = "#00ea0000";
								} else if (intToHex(i).length() == 1) {
									s = "#0" + intToHex(i) + "ea0000";
								} else {
									s = "#" + intToHex(i) + "ea0000";
								}
								handler.sendMessage(handler.obtainMessage(17, s));
								SystemClock.sleep(5);
							}
						}
					}).start();
				}
				break;
			// Redraw after a single check change or a delete: totals, adapter, discount tip and
			// panels. Deleting the last row lands here with an empty trlist, which shows the
			// empty-cart panel.
			case 18:
				trolley_num.setText("(" + String.valueOf(num) + ")");
				trolley_oldprice.setText("合计:￥" + allprice);
				trolley_newprice.setText("应付: ￥" + price);
				String dif5 = String.valueOf(difference);
				if (Double.valueOf(dif5) > 0.0) {
					trolley_diference.setVisibility(View.VISIBLE);
					trolley_diference.setText("折现:￥" + dif5);
				} else {
					trolley_diference.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();

				if (message == 0) {
					trolley_discounttip.setVisibility(View.GONE);
				} else {
					trolley_discounttip.setVisibility(View.VISIBLE);
					if (trolley_discounttip.getText().toString().trim() == null
							|| "".equals(trolley_discounttip.getText()
									.toString().trim())) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i <= 175; i++) {
									String s = null;
									if (intToHex(i).length() == 0) {
										s = "#00FFDEAD";
									} else if (intToHex(i).length() == 1) {
										s = "#0" + intToHex(i) + "FFDEAD";
									} else {
										s = "#" + intToHex(i) + "FFDEAD";
									}
									handler.sendMessage(handler
											.obtainMessage(16, s));
									SystemClock.sleep(20);
								}
							}
						}).start();
					}
					if (message == 1) {
						trolley_discounttip.setText("您正享受首单折扣");
					} else if (message == 2) {
						trolley_discounttip.setText("您购买的商品多于两件，无法享受首单折扣！");
					} else if (message == 3) {
						trolley_discounttip.setText("您正享受其他促销，无法享受首单折扣！");
					}
					trolley_discounttip.setTextColor(Color.parseColor("#00000000"));
					new Thread(new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i <= 175; i++) {
								String s = null;
								if (intToHex(i).length() == 0) {
									s = "#00ea0000";
								} else if (intToHex(i).length() == 1) {
									s = "#0" + intToHex(i) + "ea0000";
								} else {
									s = "#" + intToHex(i) + "ea0000";
								}
								handler.sendMessage(handler.obtainMessage(17, s));
								SystemClock.sleep(5);
							}
						}
					}).start();
				}
				if (trlist != null && trlist.size() > 0) {
					relative_bottom.setVisibility(View.VISIBLE);
					trolley_list.setVisibility(View.VISIBLE);
					relative_nodata.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
				} else {
					relative_bottom.setVisibility(View.GONE);
					trolley_list.setVisibility(View.GONE);
					relative_nowifi.setVisibility(View.GONE);
					relative_nodata.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

}
