/*
 * Shows one product's detail page and lets the user add it to the shopping cart, or submit a
 * reservation when it is out of stock. onCreate starts a worker thread that posts two signed
 * requests: one for the product record and one for its promotions. The results go into the shared
 * goodsinfo map and the prolist list, and the thread then sends message codes to the handler,
 * which updates the views on the main thread. Message 3 renders the header from goodsinfo, message
 * 2 renders the promotion list and the HTML description, and message 0 switches to the no-network
 * layout. The confirm button re-reads goodsinfo to choose between the cart request and the
 * reservation request, onResume refreshes the cart count badge, and tapping a category "2"
 * promotion reloads goodsinfo through getPromotionData.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.adapter.GoodsinfoAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.AsyncTaskImageLoad;
import com.velberel.android.view.MyDialog;
import com.velberel.android.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads "id", and optionally "promotionId" and "type", from the intent extras; bundle is used
 * without a null check, so the activity must be started with extras.
 */
public class GoodsInfoActivity extends Activity{
	private RelativeLayout relative_back, relative_nowifi, relative_goodinfo,
			relative_gouwuche;
	private TextView goodsinfo_back, goodsinfo_name, goodsinfo_type,
			goodsinfo_price, goodsinfo_promote, nowifi_text1, nowifi_text2,
			goodsinfo_normalprice, goodsinfo_trolley, goodsinfo_tip;
	private Button goodsinfo_sure;
	private ScrollView scrollview;
	private Typeface iconfont;
	private WebView webview;
	private Thread timeThread = null;
	public boolean timeFlag = true;
	Dialog dialog;
	private Bundle bundle;
	private SharedPreferences preferences;
	private boolean isExit = false;
	private LinearLayout linear_promotion;
	private MyListView goodsinfo_list;

	int gallerypisition = 0;
	private ImageView goodsadv_img, imageView1;
	/**
	 * Request code used when opening TrolleyActivity; onActivityResult compares against it to
	 * close this page when the cart screen returns RESULT_OK.
	 */
	private int MESSAGE_TROLLEY = 0;
	/**
	 * Promotions of this product, each a map with category, id, name and title; filled by the
	 * loading threads, then read by message 2 and by the list's item clicks.
	 */
	private ArrayList<HashMap<String, String>> prolist = new ArrayList<HashMap<String, String>>();// 活动
	/**
	 * String copy of the product record's fields, written by the loading threads and read by the
	 * handler and the confirm button; a field absent from the JSON is stored as an empty string
	 * because optString returns "" for missing keys.
	 */
	private HashMap<String, String> goodsinfo = new HashMap<String, String>();// 详情

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsinfo);
		// Holds the logged-in user's id under "userId", sent with the cart, count and reservation
		// requests; if no id is stored, an empty string is sent.
		preferences = getSharedPreferences("YPT", Context.MODE_PRIVATE);
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		bundle = this.getIntent().getExtras();
		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		relative_nowifi = (RelativeLayout) findViewById(R.id.relative_nowifi);
		relative_goodinfo = (RelativeLayout) findViewById(R.id.relative_goodinfo);
		relative_gouwuche = (RelativeLayout) findViewById(R.id.relative_gouwuche);
		linear_promotion = (LinearLayout) findViewById(R.id.linear_promotion);
		goodsinfo_back = (TextView) findViewById(R.id.goodsinfo_back);
		goodsinfo_name = (TextView) findViewById(R.id.goodsinfo_name);
		goodsinfo_type = (TextView) findViewById(R.id.goodsinfo_type);
		goodsinfo_price = (TextView) findViewById(R.id.goodsinfo_price);
		goodsinfo_promote = (TextView) findViewById(R.id.goodsinfo_promote);
		nowifi_text1 = (TextView) findViewById(R.id.nowifi_text1);
		nowifi_text2 = (TextView) findViewById(R.id.nowifi_text2);
		goodsinfo_normalprice = (TextView) findViewById(R.id.goodsinfo_normalprice);
		goodsinfo_sure = (Button) findViewById(R.id.goodsinfo_sure);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		webview = (WebView) findViewById(R.id.webview);
		goodsadv_img = (ImageView) findViewById(R.id.goodsadv_img);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		goodsinfo_trolley = (TextView) findViewById(R.id.goodsinfo_trolley);
		goodsinfo_tip = (TextView) findViewById(R.id.goodsinfo_tip);
		goodsinfo_list = (MyListView) findViewById(R.id.goodsinfo_list);
		goodsinfo_back.setTypeface(iconfont);
		goodsinfo_trolley.setTypeface(iconfont);

		// Shown before the first load starts; the loading thread dismisses it once the promotion
		// request has finished, whether it succeeded or not.
		dialog = new MyDialog(GoodsInfoActivity.this, R.style.MyDialog);
		dialog.show();

		relative_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Retry action on the no-network layout: shows the dialog again and reruns the same
		// product-then-promotion request sequence as the initial load further down.
		nowifi_text2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.show();

				new Thread(new Runnable() {

					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("apiId", CacheSetting.gen_key);
						params.put("functioncode", "product.selectProductById");
						// The token is built while params holds only apiId and functioncode, so id
						// and promotionId, added afterwards, are not among the values passed to
						// buildToken.
						String token = SimpleTokenUtil.buildToken(params,
								CacheSetting.gen_secret);
						params.put("token", token);
						params.put("id", bundle.getString("id"));
						// The promotion id from the intent is forwarded only when it is present
						// and non-empty; otherwise the product is requested without it.
						if (bundle.getString("promotionId")!=null&&!"".equals(bundle.getString("promotionId"))) {
							params.put("promotionId", bundle.getString("promotionId"));
						}
						String returnValue = HttpUtils.submitPostData(params,
								"utf-8", GoodsInfoActivity.this);
						Log.i("ccc", "selectProductById:" + returnValue);
						// 解析
						try {
							JSONObject json_data = new JSONObject(returnValue);
							if ("true".equals(json_data.optString("isSuccess"))) {
								JSONObject json_record = json_data
										.optJSONObject("record");
								if (json_record != null) {
									goodsinfo.put("brandName",
											json_record.optString("brandName"));
									goodsinfo.put("categoryName",
											json_record.optString("categoryName"));
									goodsinfo.put("disPrice",
											json_record.optString("disPrice"));
									goodsinfo.put("id",
											json_record.optString("id"));
									goodsinfo.put("inPrice",
											json_record.optString("inPrice"));
									goodsinfo.put("name",
											json_record.optString("name"));
									goodsinfo.put("normalPrice",
											json_record.optString("normalPrice"));
									goodsinfo.put("priceOff",
											json_record.optString("priceOff"));
									goodsinfo.put("priority",
											json_record.optString("priority"));
									goodsinfo.put("productAlias", json_record.optString("productAlias"));
									goodsinfo.put("productCode", json_record.optString("productCode"));
									goodsinfo.put("productDesc", json_record.optString("productDesc"));
									goodsinfo.put("productName", json_record.optString("productName"));
									goodsinfo.put("productPic", json_record.optString("productPic"));
									goodsinfo.put("productTag", json_record.optString("productTag"));
									goodsinfo.put("productVolume", json_record.optString("productVolume"));
									goodsinfo.put("promotionId", json_record.optString("promotionId"));
									goodsinfo.put("promotionPrice", json_record.optString("promotionPrice"));
									goodsinfo.put("saleNum", json_record.optString("saleNum"));
									goodsinfo.put("saleType", json_record.optString("saleType"));
									goodsinfo.put("title", json_record.optString("title"));									
									goodsinfo.put("unit", json_record.optString("unit"));
									goodsinfo.put("vipPrice", json_record.optString("vipPrice"));									
									goodsinfo.put("stock", json_record.optString("stock"));									
									goodsinfo.put("promotionStock", json_record.optString("promotionStock"));									
									goodsinfo.put("objectType", json_record.optString("objectType"));									
									goodsinfo.put("promotionIcon", json_record.optString("promotionIcon"));									

									// Message 3 is sent only when isSuccess is "true" and record
									// is an object; if this request fails, nothing is shown for it
									// unless the promotion request below also fails.
									handler.sendEmptyMessage(3);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}

						// The promotion list is requested even if the product request failed, and
						// its outcome alone decides between message 2 and message 0.
						Map<String, String> params1 = new HashMap<String, String>();
						params1.put("apiId", CacheSetting.gen_key);
						params1.put("functioncode", "product.selectPromotionsByProductId");
						token = SimpleTokenUtil.buildToken(params1,
								CacheSetting.gen_secret);
						params1.put("token", token);
						params1.put("id", bundle.getString("id"));
						returnValue = HttpUtils.submitPostData(params1,
								"utf-8", GoodsInfoActivity.this);
						Log.i("ccc", "selectPromotionsByProductId:" + returnValue);
						// 解析
						try {
							JSONObject json_data = new JSONObject(returnValue);
							if ("true".equals(json_data.optString("isSuccess"))) {
				                    JSONArray json_record = json_data.optJSONArray("record");
				                    for (int i = 0; json_record != null && i < json_record.length(); i++) {
										JSONObject json_ad = json_record.optJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("category",	json_ad.optString("category"));
										map.put("id", json_ad.optString("id"));
										map.put("name",json_ad.optString("name"));
										map.put("title",json_ad.optString("title"));
										prolist.add(map);
									}
									// Message 2 is sent even when record is missing or empty, in
									// which case the handler hides the promotion block; the return
									// skips the failure path below.
									handler.sendEmptyMessage(2);
									dialog.dismiss();
									return;
								
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
						// Reached when isSuccess is not "true" or the promotion response cannot be
						// parsed as JSON.
						dialog.dismiss();
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		});

		// Hides the count badge before opening the cart; onResume asks for the count again when
		// the user comes back.
		goodsinfo_trolley.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goodsinfo_tip.setVisibility(View.INVISIBLE);// 点击后隐藏购物车数量提示
				Intent intent = new Intent(GoodsInfoActivity.this,
						TrolleyActivity.class);
				intent.putExtra("type", "jump");
				startActivityForResult(intent, MESSAGE_TROLLEY);
			}
		});
		// The cart entry point is visible only to VIP users and removed from the layout for
		// everyone else.
		if (CacheSetting.isVip) {
			relative_gouwuche.setVisibility(View.VISIBLE);
		} else {
			relative_gouwuche.setVisibility(View.GONE);
		}

		goodsinfo_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.show();
				new Thread(new Runnable() {

					// Chooses the action from goodsinfo: a non-empty promotionId or a positive
					// stock leads to the cart branch, otherwise the product is reserved. Example:
					// promotionId "" with stock "0" fails both tests and posts
					// bespeak.insertBespeak, while promotionId "" with stock "5" goes to the cart
					// branch.
					@Override
					public void run() {
						// 先做库存和活动的判断
						if (((goodsinfo.get("promotionId")!=null&&!"".equals(goodsinfo.get("promotionId"))) || (goodsinfo.get("stock")!=null&&!"".equals(goodsinfo.get("stock"))&&Integer.valueOf(goodsinfo.get("stock"))>0))) {
							// 判断是否有货（库存或活动库存），有货就加入购物车
							if (goodsinfo.get("stock")!=null&&!"".equals(goodsinfo.get("stock"))&&Integer.valueOf(goodsinfo.get("stock")) > 0
									|| goodsinfo.get("promotionStock")!=null&&!"".equals(goodsinfo.get("promotionStock"))&&Integer.valueOf(goodsinfo.get("promotionStock")) > 0) {
								// The cart request is sent only when stock or promotionStock is
								// above zero, so a promotion whose two stocks are both zero drops
								// to the toast branch below.
								HashMap<String, String> map = new HashMap<String, String>();
								Map<String, String> params = new HashMap<String, String>();
								params.put("apiId", CacheSetting.gen_key);
								params.put("functioncode", "shopCart.insertOrderShoppingCart");
								String token = SimpleTokenUtil.buildToken(params,
										CacheSetting.gen_secret);
								params.put("token", token);
								params.put("proId", bundle.getString("id"));//产品id
								params.put("proName", goodsinfo.get("productName"));//产品名
								params.put("proPic", goodsinfo.get("productPic"));//产品图片
								params.put("promotionId",goodsinfo.get("promotionId"));//活动id
								// VIP users are charged vipPrice and others disPrice; each tap
								// adds a quantity of exactly one.
								if (CacheSetting.isVip) {
									params.put("proPrice", goodsinfo.get("vipPrice"));//会员价
								}else {
									params.put("proPrice", goodsinfo.get("disPrice"));
								}
								

								params.put("proNum", "1");
								params.put("userId",
										preferences.getString("userId", ""));//用户id
								String returnValue = HttpUtils.submitPostData(
										params, "utf-8",
										GoodsInfoActivity.this);
								Log.i("ccc", "insertOrderShoppingCart:" + returnValue);
								Log.i("aaa", "params:" + params.toString());
								// 解析
								try {
									JSONObject json_data = new JSONObject(
											returnValue);
									// Code "0000" counts as success and leads to message 4, which
									// opens the cart; any other code shows the server's msg text
									// through message 5.
									if ("0000".equals(json_data
											.optString("code"))) {
										// 加入购物车成功，跳转到购物车
										handler.sendEmptyMessage(4);
										dialog.dismiss();
									} else {
										// 加入购物车失败,提示原因
										handler.sendMessage(handler.obtainMessage(5, json_data.optString("msg")));
										dialog.dismiss();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									dialog.dismiss();
									handler.sendEmptyMessage(7);
								}
							} else {
								// The toast carries the button's current text, which message 3 set
								// for this sold-out promotion state.
								dialog.dismiss();
								handler.sendMessage(handler.obtainMessage(5, goodsinfo_sure.getText().toString()));
							}
						} else {
							// 没有活动也没货时提交预约
							Map<String, String> params = new HashMap<String, String>();
							// Reservation request for a product with neither a promotion nor
							// stock; code "0000" sends message 8, which shows a toast and closes
							// this page.
							params.put("apiId", CacheSetting.gen_key);
							params.put("functioncode", "bespeak.insertBespeak");
							String token = SimpleTokenUtil.buildToken(params,
									CacheSetting.gen_secret);
							params.put("token", token);
							params.put("userId", preferences.getString("userId", ""));
							params.put("productId", bundle.getString("id"));
							String returnValue = HttpUtils.submitPostData(params,
									"utf-8", GoodsInfoActivity.this);
							Log.i("ccc", "insertBespeak:" + returnValue);
							// 解析
							try {
								JSONObject json_data = new JSONObject(returnValue);
								if ("0000".equals(json_data.optString("code"))) {
									handler.sendEmptyMessage(8);
									dialog.dismiss();
								} else {
									handler.sendMessage(handler.obtainMessage(5, json_data.optString("msg")));
									dialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								dialog.dismiss();
								handler.sendEmptyMessage(7);
							}
						}

						
					}
				}).start();

			}
		});

		// 首次进入时加载商品详情和活动列表
		new Thread(new Runnable() {

			// First load, following the same sequence as the retry handler: the product record,
			// then its promotions; the dialog is dismissed on both the success and failure paths
			// of the second request.
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "product.selectProductById");
				String token = SimpleTokenUtil.buildToken(params,
						CacheSetting.gen_secret);
				params.put("token", token);
				params.put("id", bundle.getString("id"));
				if (bundle.getString("promotionId")!=null&&!"".equals(bundle.getString("promotionId"))) {
					params.put("promotionId", bundle.getString("promotionId"));
				}
				String returnValue = HttpUtils.submitPostData(params,
						"utf-8", GoodsInfoActivity.this);
				Log.i("ccc", "selectProductById:" + returnValue);
				// 解析
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONObject json_record = json_data
								.optJSONObject("record");
						if (json_record != null) {
							goodsinfo.put("brandName", json_record.optString("brandName"));
							goodsinfo.put("categoryName", json_record.optString("categoryName"));
							goodsinfo.put("disPrice", json_record.optString("disPrice"));
							goodsinfo.put("id", json_record.optString("id"));
							goodsinfo.put("inPrice", json_record.optString("inPrice"));
							goodsinfo.put("name", json_record.optString("name"));
							goodsinfo.put("normalPrice", json_record.optString("normalPrice"));
							goodsinfo.put("priceOff", json_record.optString("priceOff"));
							goodsinfo.put("priority", json_record.optString("priority"));
							goodsinfo.put("productAlias", json_record.optString("productAlias"));
							goodsinfo.put("productCode", json_record.optString("productCode"));
							goodsinfo.put("productDesc", json_record.optString("productDesc"));
							goodsinfo.put("productName", json_record.optString("productName"));
							goodsinfo.put("productPic", json_record.optString("productPic"));
							goodsinfo.put("productTag", json_record.optString("productTag"));
							goodsinfo.put("productVolume", json_record.optString("productVolume"));
							goodsinfo.put("promotionId", json_record.optString("promotionId"));
							goodsinfo.put("promotionPrice", json_record.optString("promotionPrice"));
							goodsinfo.put("saleNum", json_record.optString("saleNum"));
							goodsinfo.put("saleType", json_record.optString("saleType"));
							goodsinfo.put("title", json_record.optString("title"));
							goodsinfo.put("unit", json_record.optString("unit"));
							goodsinfo.put("vipPrice", json_record.optString("vipPrice"));
							goodsinfo.put("stock", json_record.optString("stock"));
							goodsinfo.put("promotionStock", json_record.optString("promotionStock"));
							goodsinfo.put("objectType", json_record.optString("objectType"));
							goodsinfo.put("promotionIcon", json_record.optString("promotionIcon"));

							// Posting 3 before the promotion request lets the product header
							// render while the second request is still pending.
							handler.sendEmptyMessage(3);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("apiId", CacheSetting.gen_key);
				params1.put("functioncode", "product.selectPromotionsByProductId");
				token = SimpleTokenUtil.buildToken(params1,
						CacheSetting.gen_secret);
				params1.put("token", token);
				params1.put("id", bundle.getString("id"));
				returnValue = HttpUtils.submitPostData(params1,
						"utf-8", GoodsInfoActivity.this);
				Log.i("ccc", "selectPromotionsByProductId:" + returnValue);
				// 解析
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONArray json_record = json_data.optJSONArray("record");
						for (int i = 0; json_record != null && i < json_record.length(); i++) {
							JSONObject json_ad = json_record.optJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("category", json_ad.optString("category"));
							map.put("id", json_ad.optString("id"));
							map.put("name", json_ad.optString("name"));
							map.put("title", json_ad.optString("title"));
							prolist.add(map);
						}
						handler.sendEmptyMessage(2);
						dialog.dismiss();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Any failure of the promotion request brings up the no-network layout, even when
				// message 3 has already rendered the product.
				dialog.dismiss();
				handler.sendEmptyMessage(0);
			}
		}).start();

	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the cart screen ends with RESULT_OK, this page passes RESULT_OK to its own caller
		// and closes, so the result travels back through both screens.
		if (requestCode == MESSAGE_TROLLEY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the first one right after onCreate, so the badge
		// reflects changes made in the cart screen; the count arrives as the record string in
		// message 1.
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
						GoodsInfoActivity.this);
				Log.i("ccc", "selectShoppingCarCount:" + returnValue);
				// 解析
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						// 购物车商品数量

						handler.sendMessage(handler.obtainMessage(1, json_data.optString("record")));

					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}).start();
	}

	/**
	 * Built as a field initializer on the main thread, so it is bound to the main looper, and
	 * every view change from the worker threads goes through it. Codes: 0 request failure, 1 cart
	 * count, 2 promotions and description, 3 product header, 4 added to cart, 5 text toast, 7
	 * unparsable response, 8 reservation done.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Replaces the detail layout with the no-network layout, whose nowifi_text2 starts the
			// retry.
			case 0:
				Toast.makeText(GoodsInfoActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				relative_nowifi.setVisibility(View.VISIBLE);
				relative_goodinfo.setVisibility(View.GONE);
				break;
			case 1:
				String total = (String) msg.obj;
				// The badge appears only for a positive count: "3" shows it with the text 3, while
				// "0" makes it invisible but keeps its space.
				if (Integer.valueOf(total) > 0) {
					goodsinfo_tip.setVisibility(View.VISIBLE);
					goodsinfo_tip.setText(total);
				} else {
					goodsinfo_tip.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				// The list is hidden when there are no promotions or when the intent's type extra
				// is "promotion".
				if (prolist != null && prolist.size() > 0
						&& (!"promotion".equals(bundle.getString("type")))) {

					linear_promotion.setVisibility(View.VISIBLE);
					GoodsinfoAdapter adapter = new GoodsinfoAdapter(
							GoodsInfoActivity.this, prolist);
					goodsinfo_list.setAdapter(adapter);
					
					goodsinfo_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Only category "2" entries react to a tap: they hide the list and
							// reload goodsinfo with that promotion's id, which re-renders through
							// message 3; taps on other categories do nothing.
							if ("2".equals(prolist.get(position).get("category"))) {
								linear_promotion.setVisibility(View.GONE);
								String newPromotionid = ((HashMap<String, String>) parent
										.getItemAtPosition(position)).get("id");
								getPromotionData(newPromotionid);// 点击部分广告从接口重新拿一次数据
							}
						}
						
					});

				} else {
					linear_promotion.setVisibility(View.GONE);

				}

				if (goodsinfo.get("productDesc")  != null&&!"".equals(goodsinfo.get("productDesc") )) {
					// Wraps the description HTML with a mobile viewport and a rule that forces
					// every image to full width with automatic height, so wide product images fit
					// the screen.
					String imgHeader = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=0\"><meta name=\"apple-mobile-web-app-capable\" content=\"yes\"><meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\"><meta name=\"format-detection\" content=\"telephone=no\"></head><style>img{width: 100%!important; height: auto!important;}</style><body>";
					webview.loadDataWithBaseURL(null, imgHeader
							+ goodsinfo.get("productDesc") + "</body></html>",
							"text/html", "utf-8", null);
					// The name "imagelistner" must match window.imagelistner in the script that
					// addImageClickListner injects, or image taps reach nothing.
					webview.addJavascriptInterface(new JavascriptInterface(
							GoodsInfoActivity.this), "imagelistner");
					webview.setWebViewClient(new MyWebViewClient());
				} else {
					System.out
							.println("goodsinfo.get(productDesc) == null");
					webview.setVisibility(View.GONE);
				}
				// Scrolls back to the top after the content changes, so the header is in view.
				scrollview.smoothScrollTo(0, 0);
				break;
			// Picks labels and button state by user type, then by promotion, then by stock. For a
			// VIP user, promotionId "p" with objectType "1" and promotionStock "0" shows the
			// rob_white image and a grey button; promotionId "" with stock "0" shows sellout_white
			// and a reservation label, which matches the confirm button's reservation branch.
			case 3:
				relative_nowifi.setVisibility(View.GONE);
				relative_goodinfo.setVisibility(View.VISIBLE);
				if (CacheSetting.isVip) {//如果是会员则进入此判断
					if (goodsinfo.get("promotionId")!=null&&!"".equals(goodsinfo.get("promotionId"))) {//如果活动id不为空
						// objectType "1" judges availability by promotionStock; any other value
						// judges it by the regular stock.
						if ("1".equals(goodsinfo.get("objectType"))) {
							if (goodsinfo.get("promotionStock")!=null&&!"".equals(goodsinfo.get("promotionStock"))&&Integer.valueOf(goodsinfo.get("promotionStock"))>0) {
								goodsinfo_sure.setText("加入购物车");
								goodsinfo_sure.setBackgroundResource(R.drawable.btn_surebar);
								imageView1.setVisibility(View.VISIBLE);
								LoadImage(imageView1,CacheSetting.img_url+goodsinfo.get("promotionIcon"));
							}else {
								imageView1.setVisibility(View.VISIBLE);
								imageView1.setBackgroundResource(R.drawable.rob_white);
								goodsinfo_sure.setText("抢光了！");
								goodsinfo_sure.setBackgroundResource(R.color.huisepress);
							}
						}else {
							if (goodsinfo.get("stock")!=null&&!"".equals(goodsinfo.get("stock"))&&Integer.valueOf(goodsinfo.get("stock"))>0) {
								goodsinfo_sure.setText("加入购物车");
								goodsinfo_sure.setBackgroundResource(R.drawable.btn_surebar);
								imageView1.setVisibility(View.VISIBLE);
								LoadImage(imageView1,CacheSetting.img_url+goodsinfo.get("promotionIcon"));
							}else {
								imageView1.setVisibility(View.VISIBLE);
								imageView1.setBackgroundResource(R.drawable.sellout_white);
								goodsinfo_sure.setText("卖光了！");
								goodsinfo_sure.setBackgroundResource(R.color.huisepress);
							}
						}						
						// The promotion name fills the promote label; an empty name makes the
						// label invisible but keeps its space.
						if (goodsinfo.get("name")!=null&&!"".equals(goodsinfo.get("name"))) {
							goodsinfo_promote.setText(goodsinfo.get("name"));	
						}else {
							goodsinfo_promote.setVisibility(View.INVISIBLE);	
						}
						goodsinfo_name.setText(goodsinfo.get("productName"));
						goodsinfo_type.setText("折后价:");
						goodsinfo_price.setText("￥"+goodsinfo.get("promotionPrice"));
					}else {//如果活动id为空
						if (goodsinfo.get("stock")!=null&&!"".equals(goodsinfo.get("stock"))&&Integer.valueOf(goodsinfo.get("stock"))>0) {//判断有货
							goodsinfo_sure.setText("加入购物车");
							goodsinfo_sure.setBackgroundResource(R.drawable.btn_surebar);
							imageView1.setVisibility(View.GONE);
						}else {//判断没货
							imageView1.setVisibility(View.VISIBLE);
							imageView1.setBackgroundResource(R.drawable.sellout_white);
							goodsinfo_sure.setText("库存不足，点击预约");
							goodsinfo_sure.setBackgroundResource(R.drawable.btn_surebar);
						}
						goodsinfo_name.setText(goodsinfo.get("productName"));
						goodsinfo_type.setText("拿货价:");
						goodsinfo_price.setText("￥"+goodsinfo.get("vipPrice"));
					}					
					goodsinfo_normalprice.setVisibility(View.VISIBLE);
					goodsinfo_normalprice.setText("价格：￥"+goodsinfo.get("normalPrice"));
				}else {//如果是普通用户则进入此判断
					imageView1.setVisibility(View.GONE);
					goodsinfo_name.setText(goodsinfo.get("productName"));
					goodsinfo_type.setText("价格：");
					goodsinfo_price.setText("￥"+goodsinfo.get("normalPrice"));
					goodsinfo_normalprice.setVisibility(View.INVISIBLE);
				}

				// Draws the list price with a line through it; the label is visible only in the
				// VIP branches.
				goodsinfo_normalprice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				// productPic is appended to CacheSetting.img_url to form the image address.
				LoadImage(goodsadv_img,CacheSetting.img_url+goodsinfo.get("productPic"));
				scrollview.smoothScrollTo(0, 0);
				break;

			// Opens the cart after a successful add with a plain start, so onActivityResult is not
			// involved in this path.
			case 4:
				Toast.makeText(GoodsInfoActivity.this,"已成功加入购物车！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(GoodsInfoActivity.this, TrolleyActivity.class);
				intent.putExtra("type", "jump");
				startActivity(intent);
				break;
			// Shows the string carried in msg.obj, which is either the server's msg or the confirm
			// button's text.
			case 5:
				String mess = (String) msg.obj;
				Toast.makeText(GoodsInfoActivity.this, mess, Toast.LENGTH_SHORT).show();
				break;
			// Sent when a cart or reservation response cannot be parsed as JSON.
			case 7:
				Toast.makeText(GoodsInfoActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			// The reservation went through, and the page closes right after the toast.
			case 8:
				Toast.makeText(GoodsInfoActivity.this, "预约成功，到货后我们会在第一时间通知你！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rounds half up to the given number of decimals. With val 1.236 and precision 2, the factor
	 * is 100, floor(123.6 + 0.5) is 124 and the result is 1.24. With val -1.5 and precision 0 the
	 * result is -1.0, so halves move toward positive infinity.
	 */
	public static Double roundDouble(double val, int precision) {
		Double ret = null;
		try {
			double factor = Math.pow(10, precision);
			ret = Math.floor(val * factor + 0.5) / factor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Object exposed to the description page; its openImage receives an image address from the
	 * injected click handlers.
	 */
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Starts ShowWebImageActivity with the tapped image's src in the "image" extra, using the
		 * context given at construction.
		 */
		public void openImage(String img) {
			System.out.println(img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);

			System.out.println(img);
		}
	}

	// 注入js函数监听
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在点击的时候调用本地接口传递url过去
		webview.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imagelistner.openImage(this.src);  " + "    }  " + "}" + "})()");
	}

	/**
	 * Each call creates a new AsyncTaskImageLoad bound to img and starts it with the address, so
	 * several images can load at the same time.
	 */
	private void LoadImage(ImageView img, String path) {
		AsyncTaskImageLoad async = new AsyncTaskImageLoad(img);
		async.execute(path);
	}

	/**
	 * Installed after the description HTML is loaded; it enables JavaScript and injects the image
	 * click script once the page is ready.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Injection waits for onPageFinished because the script walks the img nodes, which exist
		 * only after the HTML is parsed; JavaScript is enabled here and in onPageStarted before
		 * the javascript: URL runs.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// html加载完成之后，添加监听图片的点击js函数
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * Reloads the product with the chosen promotion id and re-renders the header through message
	 * 3; it shows no dialog, leaves prolist as it is and reports no failure.
	 */
	public void getPromotionData(final String promotionId) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 点击部分广告从接口重新拿一次数据的代码
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "product.selectProductById");
				String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
				params.put("token", token);
				params.put("id", bundle.getString("id"));
				// Unlike the initial load, the promotion id is always sent here, taken from the
				// tapped list entry.
				params.put("promotionId", promotionId);
				String returnValue = HttpUtils.submitPostData(params, "utf-8", GoodsInfoActivity.this);
				Log.i("ccc", "selectProductById:" + returnValue);
				// 解析
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONObject json_record = json_data
								.optJSONObject("record");
						if (json_record != null) {
							goodsinfo.put("brandName",
									json_record.optString("brandName"));
							goodsinfo.put("categoryName",
									json_record.optString("categoryName"));
							goodsinfo.put("disPrice",
									json_record.optString("disPrice"));
							goodsinfo.put("id",
									json_record.optString("id"));
							goodsinfo.put("inPrice",
									json_record.optString("inPrice"));
							goodsinfo.put("name",
									json_record.optString("name"));
							goodsinfo.put("normalPrice",
									json_record.optString("normalPrice"));
							goodsinfo.put("priceOff",
									json_record.optString("priceOff"));
							goodsinfo.put("priority",
									json_record.optString("priority"));
							goodsinfo.put("productAlias", json_record.optString("productAlias"));
							goodsinfo.put("productCode", json_record.optString("productCode"));
							goodsinfo.put("productDesc", json_record.optString("productDesc"));
							goodsinfo.put("productName", json_record.optString("productName"));
							goodsinfo.put("productPic", json_record.optString("productPic"));
							goodsinfo.put("productTag", json_record.optString("productTag"));
							goodsinfo.put("productVolume", json_record.optString("productVolume"));
							goodsinfo.put("promotionId", json_record.optString("promotionId"));
							goodsinfo.put("promotionPrice", json_record.optString("promotionPrice"));
							goodsinfo.put("saleNum", json_record.optString("saleNum"));
							goodsinfo.put("saleType", json_record.optString("saleType"));
							goodsinfo.put("title", json_record.optString("title"));									
							goodsinfo.put("unit", json_record.optString("unit"));
							goodsinfo.put("vipPrice", json_record.optString("vipPrice"));									
							goodsinfo.put("stock", json_record.optString("stock"));									
							goodsinfo.put("promotionStock", json_record.optString("promotionStock"));									
							goodsinfo.put("objectType", json_record.optString("objectType"));									
							goodsinfo.put("promotionIcon", json_record.optString("promotionIcon"));									
							// Only the header is refreshed; the promotion list stays hidden,
							// because the item click set it to GONE.
							handler.sendEmptyMessage(3);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

}
