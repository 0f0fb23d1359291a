/*
 * Shows the account tab: it loads the user's profile, order-status and cart counts, lottery
 * chances and coupon count from the server, and offers order shortcuts, WeChat sharing, a local
 * VIP switch, a support call, logout and an update check. Network calls run on plain background
 * threads that post message codes 0 to 5 to the handler, which updates views on the main thread;
 * the order and cart counts leave as broadcasts instead. onResume reloads everything behind the
 * MyDialog loading indicator, and the last request of that thread dismisses it. Logout clears the
 * "YPT" preferences before revoking WeChat authorization, and the update path starts
 * UpdateService, whose broadcast later closes the download spinner.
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
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.activity.LoginActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.Judge;
import com.velberel.android.util.MyApplication;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.util.UpdateService;
import com.velberel.android.view.AsyncTaskImageLoad1;
import com.velberel.android.view.CircularImage;
import com.velberel.android.view.MyDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Package: com.velberel.android.activity.maintabs
 *@ClassName：MeActivity
 *@Description: 我的
 */
public class MeActivity extends Activity implements View.OnClickListener {
	// 优惠券数量
	private TextView ticketsnumber;
	// 抽奖次数
	private TextView luckychancenumber;
	/**
	 * Rows for lottery chances and coupons; both are routed to the activity-level onClick rather
	 * than to anonymous listeners.
	 */
	private RelativeLayout rlluckytickets, rlluckychance;
	private Typeface iconfont;
	/**
	 * 定义布局上的控件
	 */
	private RelativeLayout relative_order, relative_receiptorder,
			relative_assessorder, relative_returnorder, relative_vip,
			relative_feedback, addroute_relative11;
	private TextView me_name, me_tradename, me_address, me_phone, me_edition;
	private CircularImage cover_user_photo;
	private ImageView me_share_img, me_order_img, me_history_img,
			me_feedback_img, addroute_img1, addroute_img2, addroute_img3;
	private Button trolley_quit, trolley_version;
	/**
	 * Private "YPT" preference store holding the login flag, userId and profile fields; every
	 * request reads userId from it, defaulting to an empty string.
	 */
	private SharedPreferences preferences;
	/**
	 * Download spinner; it is null whenever no spinner is showing, which is how showProgressDialog
	 * avoids opening a second one.
	 */
	private ProgressDialog mDialog;
	/**
	 * Loading indicator shared by onResume and the version check; both show it on the main thread
	 * and dismiss it from their worker threads.
	 */
	Dialog dialog;
	/**
	 * Profile values filled by the user.userinfo request in onResume and read by handler case 1,
	 * which displays them and writes them back to preferences.
	 */
	private HashMap<String, String> memap = new HashMap<String, String>();
	/**
	 * Order ids of unused lottery chances, recreated on each initData call and handed to
	 * LuckyActivity when the chances row is clicked; it stays empty until the lottery request
	 * returns.
	 */
	private ArrayList orderId_List;

	// 微信分享
	private IWXAPI wxApi;
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs_me);
		myApplication = (MyApplication) getApplication();
		// 微信分享
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		// 设置字体样式
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		preferences = getSharedPreferences("YPT", MODE_PRIVATE);
		relative_order = (RelativeLayout) findViewById(R.id.relative_order);
		relative_receiptorder = (RelativeLayout) findViewById(R.id.relative_receiptorder);
		relative_assessorder = (RelativeLayout) findViewById(R.id.relative_assessorder);
		relative_returnorder = (RelativeLayout) findViewById(R.id.relative_returnorder);
		relative_feedback = (RelativeLayout) findViewById(R.id.relative_feedback);
		addroute_relative11 = (RelativeLayout) findViewById(R.id.addroute_relative11);
		me_name = (TextView) findViewById(R.id.me_name);
		me_tradename = (TextView) findViewById(R.id.me_tradename);
		me_address = (TextView) findViewById(R.id.me_address);
		me_phone = (TextView) findViewById(R.id.me_phone);
		me_edition = (TextView) findViewById(R.id.me_edition);
		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
		me_share_img = (ImageView) findViewById(R.id.me_share_img);
		me_order_img = (ImageView) findViewById(R.id.me_order_img);
		me_feedback_img = (ImageView) findViewById(R.id.me_feedback_img);
		addroute_img1 = (ImageView) findViewById(R.id.addroute_img1);
		addroute_img2 = (ImageView) findViewById(R.id.addroute_img2);
		addroute_img3 = (ImageView) findViewById(R.id.addroute_img3);
		trolley_quit = (Button) findViewById(R.id.trolley_quit);
		trolley_version = (Button) findViewById(R.id.trolley_version);
		luckychancenumber = (TextView) findViewById(R.id.luckychancenumber);
		ticketsnumber = (TextView) findViewById(R.id.ticketsnumber);
		rlluckytickets = (RelativeLayout) findViewById(R.id.rlluckytickets);
		rlluckychance = (RelativeLayout) findViewById(R.id.rlluckychance);
		rlluckychance.setOnClickListener(this);
		rlluckytickets.setOnClickListener(this);

		// Created once here and reused, so onResume and the version check show and dismiss the
		// same instance.
		dialog = new MyDialog(this, R.style.MyDialog);
		// 版本号
		try {
			PackageManager packageManager = getApplicationContext()
					.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// Also stored in MyApplication.localVersion, because handler case 2 compares it
			// character by character with the server version; if the lookup fails, that field
			// keeps whatever it already held.
			me_edition.setText("当前版本：V" + packInfo.versionName);
			MyApplication.localVersion = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The switch images mirror the static CacheSetting.isVip flag, so a state chosen earlier
		// survives recreating this screen; the click listener below toggles the same flag and the
		// same three images.
		if (CacheSetting.isVip) {
			addroute_img1.setImageResource(R.drawable.on_background);
			addroute_img2.setVisibility(View.INVISIBLE);
			addroute_img3.setVisibility(View.VISIBLE);
		} else {
			addroute_img1.setImageResource(R.drawable.off_background);
			addroute_img2.setVisibility(View.VISIBLE);
			addroute_img3.setVisibility(View.INVISIBLE);
		}
		// 头像
		Log.i("aaa",
				"headimgurl:" + preferences.getString("headimgurl", null));
		// A bundled placeholder is set first so the avatar is not blank while the async loader
		// fetches the stored headimgurl, which is null when none was saved.
		cover_user_photo.setImageResource(R.drawable.example);
		LoadImage(cover_user_photo, preferences.getString("headimgurl", null));

		// 订单
		relative_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MeActivity.this, OrderActivity.class);
				// The "MeActivity" extra opens the full order list, while the three rows below
				// pass a "type" of receipt, assess or return instead.
				intent.putExtra("MeActivity", 1);
				startActivity(intent);
			}
		});
		// 待收货
		relative_receiptorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MeActivity.this, OrderActivity.class);
				intent.putExtra("type", "receipt");
				startActivity(intent);
			}
		});
		// 待评价
		relative_assessorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MeActivity.this, OrderActivity.class);
				intent.putExtra("type", "assess");
				startActivity(intent);
			}
		});
		// 退货/售后
		relative_returnorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MeActivity.this, OrderActivity.class);
				intent.putExtra("type", "return");
				startActivity(intent);
			}
		});
		// 分享
		me_share_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sets the shared WeixinFlag to "share"; delete sets it to "login". The 1 selects
				// the timeline scene rather than a chat in wechatShare.
				CacheSetting.WeixinFlag = "share";
				wechatShare(1);
			}
		});
		// 切换VIP状态
		addroute_relative11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the static flag and the three images change here; this listener sends no
				// request and writes nothing to preferences.
				if (CacheSetting.isVip) {
					CacheSetting.isVip = false;
					addroute_img1.setImageResource(R.drawable.off_background);
					addroute_img2.setVisibility(View.VISIBLE);
					addroute_img3.setVisibility(View.INVISIBLE);
				} else {
					CacheSetting.isVip = true;
					addroute_img1.setImageResource(R.drawable.on_background);
					addroute_img2.setVisibility(View.INVISIBLE);
					addroute_img3.setVisibility(View.VISIBLE);
				}
			}
		});
		// 拨打客服电话
		relative_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(MeActivity.this)
						.setTitle("提示")
						.setMessage("确定拨打电话？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
														int arg1) {
										String number = "4000000000";
										// ACTION_CALL dials directly once the user confirms the
										// dialog, instead of opening the dialer with the number
										// filled in.
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
												.parse("tel:" + number));
										startActivity(intent);
									}
								}).setNegativeButton("否", null).show();
			}
		});
		// 注销登录
		trolley_quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button text doubles as the login state set in onResume. A click while it
				// reads "重新登录" opens the login screen.
				if ("确认退出".equals(trolley_quit.getText().toString())) {
					new AlertDialog.Builder(MeActivity.this)
							.setTitle("提示")
							.setMessage("确定退出登录？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// The label switches to "重新登录" at once, so a second
											// click on the button opens the login screen even
											// before this screen is left.
											trolley_quit.setText("重新登录");
											trolley_quit.setBackgroundResource(R.drawable.btn_loginbar);
											SharedPreferences preferences = getSharedPreferences(
													"YPT",
													MODE_PRIVATE);
											SharedPreferences.Editor edit = preferences.edit();
											// Each session key is removed and then written as
											// false or null, and commit saves the whole batch
											// synchronously before WeChat authorization is revoked
											// through handler message 5.
											edit.remove("islogin");
											edit.putBoolean("islogin", false);
											edit.remove("shopName");
											edit.putString("shopName", null);
											edit.remove("userId");
											edit.putString("userId", null);
											edit.remove("telphone");
											edit.putString("telphone", null);
											edit.remove("wechatId");
											edit.putString("wechatId", null);
											edit.remove("realName");
											edit.putString("realName", null);
											edit.remove("shopAddress");
											edit.putString("shopAddress", null);
											edit.remove("shopLogo");
											edit.putString("shopLogo", null);
											edit.remove("isVip");
											edit.putString("isVip", null);
											edit.remove("isHidden");
											edit.putString("isHidden", null);
											edit.remove("userState");
											edit.putString("userState", null);
											edit.remove("userShopName");
											edit.putString("userShopName",
													null);
											edit.remove("headimgurl");
											edit.putString("headimgurl", null);
											edit.remove("nickname");
											edit.putString("nickname", null);
											edit.commit();
											handler.sendEmptyMessage(5);// 取消注册
										}
									}).setNegativeButton("否", null).show();
				} else {
					Intent intent = new Intent(MeActivity.this, LoginActivity.class);
					intent.putExtra("type", "jump");
					startActivity(intent);
				}
			}
		});
		// 检查新版本
		trolley_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The indicator is shown on the main thread and dismissed from the worker thread
				// on every path, success or failure.
				dialog.show();
				// 加载新版本接口
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						// The token is built while the map holds only apiId and functioncode;
						// appId is added after it, as userId is in the other requests.
						params.put("apiId", CacheSetting.gen_key);
						params.put("functioncode", "sysapp.getNewestAppVersion");
						String token = SimpleTokenUtil.buildToken(params,
								CacheSetting.gen_secret);
						params.put("token", token);
						params.put("appId", "1");
						String returnValue = HttpUtils.submitPostData(params,
								"utf-8", MeActivity.this);
						Log.i("ccc", "getNewestAppVersion:" + returnValue);
						JSONObject json_data;
						try {
							json_data = new JSONObject(returnValue);
							// Success stores the server version and package link in MyApplication
							// statics and hands the comparison to handler case 2; wechatShare
							// later shares this same link.
							if ("true".equals(json_data.optString("isSuccess"))) {
								JSONObject json_record = json_data
										.optJSONObject("record");
								MyApplication.serverVersion = json_record
										.optString("version");
								MyApplication.downloadpath = json_record
										.optString("pkg");
								handler.sendEmptyMessage(2);
								dialog.dismiss();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached when isSuccess is not "true" or the reply is not valid JSON;
						// both end in the network-error toast of case 0.
						dialog.dismiss();
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		});

		// Registered here and unregistered in onDestroy, so the spinner can be closed by the
		// broadcast for as long as the activity exists.
		receiver = new ColseDialogReciver();
		IntentFilter initFilter = new IntentFilter();
		initFilter.addAction("com.velberel.closedialog");
		registerReceiver(receiver, initFilter);
	}

	private void initData() {
		// A fresh list on every call, so chances from an earlier resume are not counted twice;
		// LuckyActivity gets whatever the worker thread has added by the time of the click.
		orderId_List = new ArrayList();
		// The lottery and coupon requests run one after another on this thread; each has its own
		// try block, so a failed lottery reply still lets the coupon count load.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 抽奖记录
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "lucky.userLuckyList");
				String token = SimpleTokenUtil.buildToken(params,
						CacheSetting.gen_secret);
				params.put("token", token);
				params.put("userId", preferences.getString("userId", ""));
				String returnValue = HttpUtils.submitPostData(params, "utf-8",
						MeActivity.this);
				try {
					JSONObject jsonob = new JSONObject(returnValue);
					if ("true".equals(jsonob.optString("isSuccess"))) {
						JSONArray json_record = jsonob.getJSONArray("record");
						for (int i = 0; i < json_record.length(); i++) {
							JSONObject json_record_i = json_record
									.getJSONObject(i);
							// Only records whose vuse is "0" count. For example, three records
							// with vuse "0", "1", "0" add two order ids, and the row shows "2 次".
							if ("0".equals(json_record_i.optString("vuse"))) {
								String orderId = json_record_i
										.optString("orderId");
								orderId_List.add(orderId);
							}
						}
						int size = orderId_List.size();
						Message msg = Message.obtain();
						// arg1 carries the number of unused chances to the handler, as
						// LuckyActivity counts them.
						msg.arg1 = size;
						msg.what = 3;// 抽奖数量
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 优惠券
				Map<String, String> paramstickets = new HashMap<String, String>();
				paramstickets.put("apiId", CacheSetting.gen_key);
				paramstickets.put("functioncode", "coupons.userCouponsList");
				String tokentickets = SimpleTokenUtil.buildToken(
						paramstickets, CacheSetting.gen_secret);
				paramstickets.put("token", tokentickets);
				paramstickets.put("userId", preferences.getString("userId", ""));
				String returnValuetickets = HttpUtils.submitPostData(
						paramstickets, "utf-8", MeActivity.this);
				try {
					JSONObject jsonob = new JSONObject(returnValuetickets);
					// The coupon count is simply the number of records returned, so five records
					// show "5 张". On failure nothing is sent and the label keeps its last text.
					if ("true".equals(jsonob.optString("isSuccess"))) {
						JSONArray json_record = jsonob.getJSONArray("record");
						int size = json_record.length();
						Message msg = Message.obtain();
						msg.arg1 = size;
						msg.what = 4;// 优惠券数量
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 微信分享获取数据
	 */
	private void wechatShare(int flag) {
		// The link is MyApplication.downloadpath, which this class sets only after a successful
		// version check.
		String url = MyApplication.downloadpath;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "卡尔配达Android版下载地址,欢迎下载试用！";
		msg.description = "卡尔配达Android版下载地址";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.newcarlpartlogo);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 0 selects a chat session; any other value, such as the 1 passed by the share button,
		// selects the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
	}

	// 弹出进度条
	private void showProgressDialog(String message) {
		// A second call while a spinner is open is ignored, including its message.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage(message);
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			// Clearing the field on dismiss, including a cancel by the Back key, lets the next
			// call create a new spinner.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	// 关闭进度条
	private void closeProgressDialog() {
		// Does nothing when no spinner is open; otherwise the dismiss listener also clears the
		// field before the line below does.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 下载图片
	 *
	 */
	private void LoadImage(CircularImage img, String path) {
		// Each call starts a new AsyncTaskImageLoad1 for the given view, with the path passed
		// straight from preferences.
		AsyncTaskImageLoad1 async = new AsyncTaskImageLoad1(img);
		async.execute(path);
	}

	/**
	 * 接收更新UI的Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes: 0 is the network-error toast, 1 the profile display, 2 the version
			// comparison, 3 the lottery count, 4 the coupon count and 5 the WeChat logout; 3 and 4
			// carry their counts in arg1.
			switch (msg.what) {
				case 0:
					Toast.makeText(MeActivity.this, "网络异常，请稍后再试！",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// 加载用户信息
					System.out.println("00000000000000:"
							+ preferences.getAll());
					// The nickname comes from preferences, while shop name, address and phone come
					// from memap, which the user.userinfo reply filled just before this message
					// was sent.
					me_name.setText(preferences.getString("nickname", null));
					me_tradename.setText("店名："
							+ memap.get("userShopName"));
					me_address.setText("地址：" + memap.get("shopAddress"));
					me_phone.setText("电话：" + memap.get("telphone"));
					String isvip = memap.get("isVip");
					if ("0".equals(isvip)) {
					} else {
					}
					// The fresh values are written back, so keys cleared at logout are restored
					// from the server, and the stored userId becomes the one the server returned.
					SharedPreferences.Editor edit = preferences.edit();
					edit.remove("isHidden");
					edit.putString("isHidden", memap.get("isHidden"));
					edit.remove("isVip");
					edit.putString("isVip", memap.get("isVip"));
					edit.remove("shopAddress");
					edit.putString("shopAddress", memap.get("shopAddress"));
					edit.remove("userShopName");
					edit.putString("userShopName", memap.get("userShopName"));
					edit.remove("telphone");
					edit.putString("telphone", memap.get("telphone"));
					edit.remove("userId");
					edit.putString("userId", memap.get("userId"));
					edit.commit();
					break;
				case 2:
					try {
						char[] local = MyApplication.localVersion.toCharArray();
						char[] server = MyApplication.serverVersion
								.toCharArray();
						// Only a five-character version is compared, which fits a layout like
						// "1.2.3" with digits at positions 0, 2 and 4; a server version of any
						// other length is reported as already current.
						if (MyApplication.serverVersion.length() != 5) {
							Toast.makeText(MeActivity.this, "已经是最新版本！",
									Toast.LENGTH_SHORT).show();
							return;
						}
						boolean isnew = false;
						// Digit characters compare by their char codes, which keep the order of 0
						// to 9. For local "1.2.3" and server "1.3.0", the first digits tie and the
						// middle 3 beats 2, so isnew becomes true. A local version shorter than
						// five characters throws on indexing and ends in the "未知版本" toast.
						if (Integer.valueOf(server[0]) > Integer
								.valueOf(local[0])) {
							isnew = true;
						} else if (Integer.valueOf(server[2]) > Integer
								.valueOf(local[2])
								&& server[0] == Integer.valueOf(local[0])) {
							isnew = true;
						} else if (Integer.valueOf(server[4]) > Integer
								.valueOf(local[4])
								&& server[2] == Integer.valueOf(local[2])
								&& server[0] == Integer.valueOf(local[0])) {
							isnew = true;
						}
						// The flag is set before the download starts, so later checks skip
						// starting UpdateService while it stays true; a failed SD card test
						// clears it again.
						if (isnew && !CacheSetting.hasinstall) {
							CacheSetting.hasinstall = true;
							if (Judge.isSDcardOk(MeActivity.this)) {
								// 开启后台下载service
								Intent updateIntent = new Intent(
										MeActivity.this, UpdateService.class);
								updateIntent.putExtra("app_name", getResources()
										.getString(R.string.app_name));
								// The spinner opened next is closed by the
								// com.velberel.closedialog broadcast that ColseDialogReciver
								// handles.
								startService(updateIntent);
								// 弹出进度条
								showProgressDialog("发现新版本，正在下载更新...");
							} else {
								CacheSetting.hasinstall = false;
								Toast.makeText(MeActivity.this, "请先插入SD卡！",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MeActivity.this, "未知版本！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:// 抽奖数量
					int size = msg.arg1;
					luckychancenumber.setText(size + " 次");
					break;

				case 4:// 优惠券数量
					int sizetickets = msg.arg1;
					ticketsnumber.setText(sizetickets + " 张");
					break;
				case 5:// 取消注册
					// Runs after logout has already cleared the preferences, so the stored login
					// state is gone whether or not the revoke succeeds.
					delete();
					break;
			}
		}
	};

	/**
	 * 取消注册接口
	 */
	private UMSocialService mController;

	private void delete() {
		// The service is looked up under the "com.umeng.login" descriptor, and the WeChat
		// authorization is deleted through it.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.deleteOauth(this, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.SocializeClientListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int arg0, SocializeEntity arg1) {
						// Only status 200 counts as success; it sets WeixinFlag to "login", opens
						// LoginActivity with type "jump" and finishes this screen. Any other code
						// only shows a toast and leaves the user here, with the button reading
						// "重新登录".
						if (arg0 == 200) {
							Toast.makeText(MeActivity.this, "注销成功.",
									Toast.LENGTH_SHORT).show();
							// 判断
							CacheSetting.WeixinFlag = "login";
							Intent intent = new Intent(MeActivity.this,
									LoginActivity.class);
							intent.putExtra("type", "jump");
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(MeActivity.this, "注销失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * MainActivity back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first event of a held Back key, so one press sends a single
		// com.velberel.homepage broadcast. Returning false without calling super leaves the event
		// unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setAction("com.velberel.homepage");
			sendBroadcast(intent);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 清空分类
		CacheSetting.goodtype = "";
		// 弹出进度
		dialog.show();
		// The lottery and coupon counts load on their own thread, in parallel with the three
		// requests below.
		initData();
		// Profile, order-status count and cart count are requested in that order on one thread;
		// only the last step decides when the indicator closes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取用户的基本信息
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiId", CacheSetting.gen_key);
				params.put("functioncode", "user.userinfo");
				String token = SimpleTokenUtil.buildToken(params,
						CacheSetting.gen_secret);
				params.put("token", token);
				params.put("userId",
						preferences.getString("userId", ""));
				String returnValue = HttpUtils.submitPostData(params,
						"utf-8", MeActivity.this);
				Log.i("ccc", "userinfo:" + returnValue);
				JSONObject json_data;
				try {
					json_data = new JSONObject(returnValue);
					// A failed profile reply only skips message 1; the thread goes on to the next
					// request.
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONObject json_record = json_data
								.optJSONObject("record");
						memap.put("isHidden",
								json_record.optString("isHidden"));
						memap.put("shopAddress",
								json_record.optString("address"));
						memap.put("isVip", json_record.optString("isVip"));
						memap.put("userShopName",
								json_record.optString("userShopName"));
						memap.put("telphone",
								json_record.optString("telphone"));
						memap.put("userId", json_record.optString("userId"));
						memap.put("districtId",
								json_record.optString("districtId"));
						memap.put("districtName",
								json_record.optString("districtName"));
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 订单消息
				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("apiId", CacheSetting.gen_key);
				params1.put("functioncode", "logistic.selectLogisticStatusNum");
				token = SimpleTokenUtil.buildToken(params1,
						CacheSetting.gen_secret);
				params1.put("token", token);
				params1.put("userId",
						preferences.getString("userId", ""));
				returnValue = HttpUtils.submitPostData(params1, "utf-8",
						MeActivity.this);
				Log.i("ccc", "selectLogisticStatusNum:" + returnValue);
				JSONObject json_data1;
				try {
					json_data1 = new JSONObject(returnValue);
					if ("true".equals(json_data1.optString("isSuccess"))) {
						// Badge counts leave this screen as broadcasts. com.velberel.message1
						// carries the order-status count and com.velberel.message carries the cart
						// count, each as the raw "record" string under "num".
						Intent intent = new Intent();
						intent.putExtra("num",
								json_data1.optString("record"));
						intent.setAction("com.velberel.message1");
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 获取购物车数量
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("apiId", CacheSetting.gen_key);
				params2.put("functioncode", "shopCart.selectShoppingCarCount");
				token = SimpleTokenUtil.buildToken(params2,
						CacheSetting.gen_secret);
				params2.put("token", token);
				params2.put("userId",
						preferences.getString("userId", ""));
				returnValue = HttpUtils.submitPostData(params2, "utf-8",
						MeActivity.this);
				Log.i("ccc", "selectShoppingCarCount:" + returnValue);
				JSONObject json_data2;
				try {
					json_data2 = new JSONObject(returnValue);
					if ("true".equals(json_data2.optString("isSuccess"))) {
						Intent intent = new Intent();
						intent.putExtra("num",
								json_data2.optString("record"));
						intent.setAction("com.velberel.message");
						sendBroadcast(intent);
						// A successful cart count dismisses the indicator and returns, so the
						// error toast below appears only when this last request fails, whatever
						// happened to the first two.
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
		Log.i("aaa", "isLogin:" + preferences.getBoolean("islogin", false));
		// Runs on the main thread right after the worker starts, so the label reflects the stored
		// login flag; the logout listener reads this label to choose between the logout dialog and
		// the login screen.
		if (preferences.getBoolean("islogin", false)) {
			trolley_quit.setText("确认退出");
			trolley_quit.setBackgroundResource(R.drawable.btn_quitbar);
		} else {
			trolley_quit.setText("重新登录");
			trolley_quit.setBackgroundResource(R.drawable.btn_loginbar);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * Any com.velberel.closedialog broadcast closes the download spinner if one is open.
	 */
	private class ColseDialogReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			closeProgressDialog();
		}
	}

	private ColseDialogReciver receiver;

	@Override
	public void onClick(View v) {
		// Only the two lottery rows use this listener, and both were registered in onCreate; the
		// chances row passes the collected order ids as a string array list.
		switch (v.getId()) {
			case R.id.rlluckychance:
				Intent intent = new Intent(this, LuckyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("orderId", orderId_List);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.rlluckytickets:
				Intent intenttickets = new Intent(this, MyLuckyTicketsActivity.class);
				startActivity(intenttickets);
				break;
		}
	}
}
