/*
 * Shows one brand's product list in a pull-to-refresh list, with a popup that switches to another
 * brand. Every fetch runs on its own worker thread: it posts a product.selectProductList request
 * with the brand id and paging fields, flattens each "record" entry into a string map, and hands
 * the result to the main-thread handler. The handler message codes are 0 to show the first page, 1
 * to replace the list, 2 to append a page, 3 to show the no-network panel, and 4 to only end the
 * pull indicator. The fields ids, brandName, icon, pageNo and pageSize are shared by all of these
 * paths and are read when each worker runs.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.adapter.Dialog_brandAdapter;
import com.velberel.android.adapter.SelectProductListAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.MyApplication;
import com.velberel.android.util.NetworkUtil;
import com.velberel.android.util.SimpleTokenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, brand-dropdown and reload views, and as the item
 * listener of the brand popup list; taps on product rows go to a separate anonymous listener.
 */
public class TypeTabsHomePager extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Sent as the pageNo field. A pull-down or a brand change resets it to 1, and each pull-up
	 * increments it before the request, so after two pull-ups it is 3.
	 */
	private int pageNo = 1;// 当前页码
	/**
	 * Sent as the pageSize field; it is only ever set to 10, and reload and brand change set it to
	 * 10 again.
	 */
	private int pageSize = 10;// 每页显示的记录数
	private LinearLayout typedown;// 分类顶部的品牌过滤下拉菜单
	/**
	 * Every list change goes into this one list, so the adapter built on it sees each change.
	 * Message 1 clears and refills it in place, and message 2 and the first-load and reload
	 * fetches append to it.
	 */
	private ArrayList<HashMap<String, String>> type_brandlist =new ArrayList<HashMap<String,String>>();// 商品列表数据源
	/**
	 * Points at the rows list last delivered by message 1 or 2. By then those rows are already
	 * copied into type_brandlist, so the clear calls before a request leave the shown list
	 * untouched.
	 */
	private ArrayList<HashMap<String, String>> Loadtype_brandlist =new ArrayList<HashMap<String,String>>();// 下拉刷新&加载更多时新取到的数据
	private PullToRefreshListView pulltolv;
	private SelectProductListAdapter adapter;
	private TextView tvtype_brand;
	private ImageView ivtype_brand;
	/**
	 * Built anew on each dropdown tap and never reset to null, so once the popup has been opened,
	 * message 1 calls its dismiss on every later refresh too.
	 */
	private PopupWindow popupWindow;
	private LinearLayout empty;
	private LinearLayout nonet;
	private TextView reload;
	/**
	 * Image path appended to CacheSetting.img_url to load the brand icon; it comes from the intent
	 * at start and from the chosen popup item afterwards.
	 */
	private String icon;
	private ImageView brand_right;
	private View shadow;
	//下拉过滤对话框ListView相关
	private ListView dialog_lv;
	private MyApplication myApplication;//品牌列表数据储存在Application 
	private String brandName;
	/**
	 * Sent as brandId in every request; it comes from the intent extra "id" at start and from the
	 * chosen popup item afterwards.
	 */
	private String ids;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_maintabs_hompage);
		// initViews must run before initData, because it reads the intent extras into ids,
		// brandName and icon and looks up typedown, all of which initData uses.
		initViews();
		initData();
		//下拉刷新的模式
		pulltolv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Both pull directions stamp the loading layout with the current date and time,
				// abbreviated, before starting their fetch.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新时间:" + label);
				// A pull-down always restarts at page 1, and message 1 then replaces the whole
				// list with that page.
				pageNo=1;
				Refresh();				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新时间:" + label);				
				// The page number moves forward before the request is built, so the worker asks
				// for the next page and message 2 appends it.
				pageNo++;
				LoadData();
			}
		});	
		//点击条目传值到详情页
		pulltolv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row map comes from type_brandlist through the adapter; its "id" entry,
				// copied from the record's id field, goes to the detail screen under the extra key
				// "id".
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				String product_id = map.get("id");
				Intent intent = new Intent(TypeTabsHomePager.this, GoodsInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", product_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
	}
/**
 * 下拉刷新的方法是重载加载的数据
 */
	private void Refresh() {
		// The worker fills its own rows and hands them over with message 1.
		Loadtype_brandlist.clear();//避免之前的数据
		// The request and the parsing run on this worker thread; only the handler touches views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", CacheSetting.gen_key);
				map.put("functioncode", "product.selectProductList");
				// The token is built while the map holds only apiId and functioncode, because
				// brandId and the paging fields are added after it.
				String token = SimpleTokenUtil.buildToken(map,
						CacheSetting.gen_secret);
				map.put("token", token);
				// ids and pageNo are read when the worker runs, so they hold whatever values the
				// main thread set before this point.
				map.put("brandId", ids);
				map.put("pageNo", String.valueOf(pageNo));
				map.put("pageSize", String.valueOf(pageSize));
				String returnValue = HttpUtils.submitPostData(
						map, "utf-8",TypeTabsHomePager.this);
				try {
					// A response that is not JSON ends with message 4, so the views keep their
					// current state.
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONArray json_type = json_data
								.optJSONArray("record");
						// A successful response is expected to carry a "record" array; an empty
						// array leads to the empty view.
						// 每个请求用自己的列表，随消息交给主线程
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						int length = json_type.length();
						for (int i = 0; i < length; i++) {
							HashMap<String, String> map2 = new HashMap<String, String>();
							// Every field is copied with optString, so a field missing from a
							// record is stored as an empty string rather than throwing.
							JSONObject type_find = json_type.optJSONObject(i);
							map2.put("brandName",
									type_find.optString("brandName"));
							map2.put("categoryName",
									type_find.optString("categoryName"));
							map2.put("id", type_find.optString("id"));
							map2.put("disPrice",
									type_find.optString("disPrice"));
							map2.put("inPrice",
									type_find.optString("inPrice"));
							map2.put("normalPrice",
									type_find.optString("normalPrice"));
							map2.put("productAlias",
									type_find.optString("productAlias"));
							map2.put("productCode",
									type_find.optString("productCode"));
							map2.put("productName",
									type_find.optString("productName"));
							map2.put("productPic",
									type_find.optString("productPic"));
							map2.put("productTag",
									type_find.optString("productTag"));
							map2.put("productVolume",
									type_find.optString("productVolume"));
							map2.put("promotionStock",
									type_find.optString("promotionStock"));
							map2.put("saleNum",
									type_find.optString("saleNum"));
							map2.put("stock", type_find.optString("stock"));
							map2.put("unit", type_find.optString("unit"));
							map2.put("vipPrice",
									type_find.optString("vipPrice"));
							rows.add(map2);
						}
						// The refreshed page is applied one second after parsing; message 1
						// replaces the list with these rows.
						handler.sendMessageDelayed(handler.obtainMessage(1, rows), 1000);
					} else {
						// When isSuccess is not "true", message 4 still ends the pull indicator
						// and the list is left unchanged.
						handler.sendEmptyMessage(4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
		
	}
	/**
	 * 上拉加载更多
	 */
	private void LoadData() {
		// The request is the same as a pull-down refresh except for the page number. The worker
		// sends message 2, which appends rows instead of replacing them.
		Loadtype_brandlist.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", CacheSetting.gen_key);
				map.put("functioncode", "product.selectProductList");
				String token = SimpleTokenUtil.buildToken(map,
						CacheSetting.gen_secret);
				map.put("token", token);
				map.put("brandId", ids);
				map.put("pageNo", String.valueOf(pageNo));
				map.put("pageSize", String.valueOf(pageSize));
				String returnValue = HttpUtils.submitPostData(map, "utf-8",
						TypeTabsHomePager.this);
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONArray json_type = json_data
								.optJSONArray("record");
						// 每个请求用自己的列表，随消息交给主线程
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						int length = json_type.length();
						for (int i = 0; i < length; i++) {
							HashMap<String, String> map2 = new HashMap<String, String>();
							JSONObject type_find = json_type.optJSONObject(i);
							map2.put("brandName",
									type_find.optString("brandName"));
							map2.put("categoryName",
									type_find.optString("categoryName"));
							map2.put("id", type_find.optString("id"));
							map2.put("disPrice",
									type_find.optString("disPrice"));
							map2.put("inPrice",
									type_find.optString("inPrice"));
							map2.put("normalPrice",
									type_find.optString("normalPrice"));
							map2.put("productAlias",
									type_find.optString("productAlias"));
							map2.put("productCode",
									type_find.optString("productCode"));
							map2.put("productName",
									type_find.optString("productName"));
							map2.put("productPic",
									type_find.optString("productPic"));
							map2.put("productTag",
									type_find.optString("productTag"));
							map2.put("productVolume",
									type_find.optString("productVolume"));
							map2.put("promotionStock",
									type_find.optString("promotionStock"));
							map2.put("saleNum",
									type_find.optString("saleNum"));
							map2.put("stock", type_find.optString("stock"));
							map2.put("unit", type_find.optString("unit"));
							map2.put("vipPrice",
									type_find.optString("vipPrice"));
							rows.add(map2);
						}
						// Message 2 appends these rows, the new page only, to the shown list.
						handler.sendMessageDelayed(handler.obtainMessage(2, rows), 1000);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
//加载商品列表数据
	private void initData() {		
		// The first page uses the field defaults, page 1 and size 10. Unlike the pull paths, a
		// failed request sends no message, so the list has no adapter until a pull builds one
		// through message 1 or 2.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", CacheSetting.gen_key);
				map.put("functioncode", "product.selectProductList");
				String token = SimpleTokenUtil.buildToken(map,
						CacheSetting.gen_secret);
				map.put("token", token);
				map.put("brandId", ids);
				map.put("pageNo", String.valueOf(pageNo));
				map.put("pageSize", String.valueOf(pageSize));
				String returnValue = HttpUtils.submitPostData(
						map, "utf-8",TypeTabsHomePager.this);
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONArray json_type = json_data
								.optJSONArray("record");
						int length = json_type.length();
						for (int i = 0; i < length; i++) {
							HashMap<String, String> map2 = new HashMap<String, String>();
							JSONObject type_find = json_type.optJSONObject(i);
							map2.put("brandName",
									type_find.optString("brandName"));
							map2.put("categoryName",
									type_find.optString("categoryName"));
							map2.put("id", type_find.optString("id"));
							map2.put("disPrice",
									type_find.optString("disPrice"));
							map2.put("inPrice",
									type_find.optString("inPrice"));
							map2.put("normalPrice",
									type_find.optString("normalPrice"));
							map2.put("productAlias",
									type_find.optString("productAlias"));
							map2.put("productCode",
									type_find.optString("productCode"));
							map2.put("productName",
									type_find.optString("productName"));
							map2.put("productPic",
									type_find.optString("productPic"));
							map2.put("productTag",
									type_find.optString("productTag"));
							map2.put("productVolume",
									type_find.optString("productVolume"));
							map2.put("promotionStock",
									type_find.optString("promotionStock"));
							map2.put("saleNum",
									type_find.optString("saleNum"));
							map2.put("stock", type_find.optString("stock"));
							map2.put("unit", type_find.optString("unit"));
							map2.put("vipPrice",
									type_find.optString("vipPrice"));
							// Rows go straight into type_brandlist from the worker, and message 0
							// then wraps that list in a new adapter.
							type_brandlist.add(map2);
						}
						// Message 0 is sent only when isSuccess is "true", with no delay.
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();	
		// This runs on the main thread right after the worker starts, not after the fetch ends, so
		// the dropdown works even while the first page loads.
		typedown.setOnClickListener(this);
	}
	private void initViews() {
		// The popup's brand list is kept on this application object and read from it each time the
		// popup opens.
		myApplication = (MyApplication) this.getApplication();		
		pulltolv = (PullToRefreshListView) findViewById(R.id.pulltolv);
		// The intent extras "brandName", "icon" and "id" give the brand shown at start.
		brandName = this.getIntent().getStringExtra("brandName");	
		icon=this.getIntent().getStringExtra("icon");
		ids = this.getIntent().getStringExtra("id");
		//分类列表，品牌下拉过滤
		typedown = (LinearLayout) findViewById(R.id.type_down);
		shadow = findViewById(R.id.shadow);
		// The shadow stays hidden until the popup opens, and the popup's dismiss hides it again.
		shadow.setVisibility(View.GONE);
		tvtype_brand = (TextView) findViewById(R.id.tvtype_brand);//当前品牌名称
		ivtype_brand = (ImageView) findViewById(R.id.ivtype_brand);//当前品牌图标
		tvtype_brand.setText(brandName);
		// Loads the brand icon from CacheSetting.img_url followed by the icon path; message 1
		// repeats this after a brand change.
		Picasso.with(this).load
		(CacheSetting.img_url + icon).into(ivtype_brand);
		//无商品数据状态
		empty = (LinearLayout) findViewById(R.id.empty);
		//没网络状态
		nonet = (LinearLayout) findViewById(R.id.nonet);
		reload = (TextView) findViewById(R.id.reload);
		reload.setOnClickListener(this);
		//返回
		findViewById(R.id.reback).setOnClickListener(this);
		// The handler field is set when the activity is constructed, so it already exists here.
		// Message 3 is handled after onCreate returns, and initData still sends its request while
		// offline.
		if (!NetworkUtil.isNetworkConnected(this)) {
			handler.sendEmptyMessage(3);
		}
		brand_right = (ImageView) findViewById(R.id.brand_right);
		// Arrow image for the closed dropdown; a dropdown tap swaps it, and the popup's dismiss
		// swaps it back.
		brand_right.setBackgroundResource(R.drawable.brand_right);
	}
	//在主线程更新界面
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// An empty first page shows the empty panel, but the adapter is set either way.
				if(type_brandlist.size()>0){
					empty.setVisibility(View.GONE);
				}else{
					empty.setVisibility(View.VISIBLE);
				}
				adapter = new SelectProductListAdapter(TypeTabsHomePager.this,
						type_brandlist);
				pulltolv.setAdapter(adapter);
				break;
			case 1://下拉刷新或切换品牌，用新数据替换列表
				// The rows are copied into type_brandlist instead of swapping lists, so the
				// adapter keeps pointing at the same list.
				Loadtype_brandlist = (ArrayList<HashMap<String, String>>) msg.obj;
				// popupWindow stays set after the first dropdown, so this also runs on pull-down
				// refreshes. Its overridden dismiss resets the arrow image and hides the shadow
				// each time.
				if(popupWindow!=null){//点击对话框列表
					popupWindow.dismiss();
				}
				if(Loadtype_brandlist.size()>0){
					empty.setVisibility(View.GONE);
				}else{
					empty.setVisibility(View.VISIBLE);
				}
				// The title and icon follow brandName and icon, which a popup choice changes
				// before its request starts.
				tvtype_brand.setText(brandName);
				Picasso.with(TypeTabsHomePager.this).load
				(CacheSetting.img_url + icon).
				into(ivtype_brand);
				// The pull indicator is completed by messages 1 and 2, and by 4 when the request
				// fails.
				pulltolv.onRefreshComplete();
				// For example, with 30 rows shown after three pages, a pull-down that delivers 10
				// rows leaves exactly those 10.
				type_brandlist.clear();
				type_brandlist.addAll(Loadtype_brandlist);
				// This reuses the adapter built by message 0, or builds it when the first load
				// failed; the adapter keeps a reference to type_brandlist, which was just
				// refilled in place.
				if (adapter == null) {
					adapter = new SelectProductListAdapter(TypeTabsHomePager.this, type_brandlist);
				}
				pulltolv.setAdapter(adapter);
				break;
			case 2:
				// Appends only the new page: 10 rows shown plus a 10-row page gives 20.
				Loadtype_brandlist = (ArrayList<HashMap<String, String>>) msg.obj;
				pulltolv.onRefreshComplete();
				type_brandlist.addAll(Loadtype_brandlist);
				if (adapter == null) {// 首次加载失败时还没有适配器
					adapter = new SelectProductListAdapter(TypeTabsHomePager.this, type_brandlist);
					pulltolv.setAdapter(adapter);
				}
				// The list was changed in place, so the adapter must be told before the list view
				// redraws.
				adapter.notifyDataSetChanged();
				break;
			case 3:
				// Only a reload tap that finds a network hides this panel again.
				nonet.setVisibility(View.VISIBLE);
				break;
			case 4:// 刷新或加载更多失败
				// Only the pull indicator is ended; the rows, the empty panel and pageNo stay as
				// they were.
				pulltolv.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reback://左上角返回
			finish();
			break;		
		case R.id.type_down://所有品牌下拉，对话框过滤品牌
			// The arrow switches to its down image while the popup is open, and the popup's
			// dismiss restores it.
			brand_right.setBackgroundResource(R.drawable.brand_down);
			initPopWindow();
			break;
		case R.id.reload:
			// While still offline the tap does nothing, and the no-network panel stays visible.
			if (NetworkUtil.isNetworkConnected(this)) {
				// The page size goes back to 10, but pageNo keeps its current value.
				pageSize = 10;
				nonet.setVisibility(View.GONE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("apiId", CacheSetting.gen_key);
						map.put("functioncode", "product.selectProductList");
						String token = SimpleTokenUtil.buildToken(map,
								CacheSetting.gen_secret);
						map.put("token", token);
						map.put("brandId", ids);
						map.put("pageNo", String.valueOf(pageNo));
						map.put("pageSize", String.valueOf(pageSize));
						String returnValue = HttpUtils.submitPostData(
								map, "utf-8",TypeTabsHomePager.this);
						try {
							JSONObject json_data = new JSONObject(returnValue);
							if ("true".equals(json_data.optString("isSuccess"))) {
								JSONArray json_type = json_data
										.optJSONArray("record");
								int length = json_type.length();
								for (int i = 0; i < length; i++) {
									HashMap<String, String> map2 = new HashMap<String, String>();
									JSONObject type_find = json_type
											.optJSONObject(i);
									map2.put("brandName",
											type_find.optString("brandName"));
									map2.put("categoryName", type_find
											.optString("categoryName"));
									map2.put("id", type_find.optString("id"));
									map2.put("disPrice",
											type_find.optString("disPrice"));
									map2.put("inPrice",
											type_find.optString("inPrice"));
									map2.put("normalPrice",
											type_find.optString("normalPrice"));
									map2.put("productAlias",
											type_find.optString("productAlias"));
									map2.put("productCode",
											type_find.optString("productCode"));
									map2.put("productName",
											type_find.optString("productName"));
									map2.put("productPic",
											type_find.optString("productPic"));
									map2.put("productTag",
											type_find.optString("productTag"));
									map2.put("productVolume",
											type_find.optString("productVolume"));
									map2.put("promotionStock",
											type_find.optString("promotionStock"));
									map2.put("saleNum",
											type_find.optString("saleNum"));
									map2.put("stock", type_find.optString("stock"));
									map2.put("unit", type_find.optString("unit"));
									map2.put("vipPrice",
											type_find.optString("vipPrice"));
									// Rows are appended to whatever type_brandlist already holds;
									// message 0 then builds a new adapter over the whole list and
									// chooses the empty panel from its size.
									type_brandlist.add(map2);
								}
								handler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}
	//下来过来品牌对话框列表
	private void initPopWindow() {
		// A new popup view and brand list are inflated on every dropdown tap.
		View view=LayoutInflater.from(this).inflate(R.layout.type_dialoglist, null);
		dialog_lv = (ListView) view.findViewById(R.id.dialog_lv);
		dialog_lv.setOnItemClickListener(this);
		// Overrides dismiss so that every way of closing the popup, whether an outside touch, the
		// back key or message 1, resets the arrow image and hides the shadow.
		popupWindow=new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, false){
			public void dismiss() {
				brand_right.setBackgroundResource(R.drawable.brand_right);
				shadow.setVisibility(View.GONE);
				super.dismiss();
			}
		};
		// Focusable and outside-touchable with a background drawable, so touches outside the popup
		// and the back key close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
		shadow.setVisibility(View.VISIBLE);
		// The adapter gets the brand list kept on the application object; onItemClick reads each
		// entry back by the keys id, brandName and icon.
		Dialog_brandAdapter adapter=new Dialog_brandAdapter(myApplication
				.getType_brand(),this);
		dialog_lv.setAdapter(adapter);
		// The popup drops down directly under the linview view, with no offset.
		popupWindow.showAsDropDown(findViewById(R.id.linview),0,0);
	}	
	//分类对话框品牌item click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped brand's map supplies the new brand id, name and icon path, which the worker
		// and then message 1 use.
		HashMap<String, String> item_data = (HashMap<String, String>) parent
				.getItemAtPosition(position);
		ids = item_data.get("id");
		brandName = item_data.get("brandName");
		icon = item_data.get("icon");
		// Paging restarts at page 1 with 10 rows for the new brand, so a later pull-up asks for
		// page 2 of that brand.
		pageNo = 1;
		pageSize = 10;
		// The old brand's buffered page must not mix with the new brand's rows: this request
		// hands its own rows to message 1.
		Loadtype_brandlist.clear();//避免之前的数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiId", CacheSetting.gen_key);
				map.put("functioncode", "product.selectProductList");
				String token = SimpleTokenUtil.buildToken(map,
						CacheSetting.gen_secret);
				map.put("token", token);
				map.put("brandId", ids);
				map.put("pageNo", String.valueOf(pageNo));
				map.put("pageSize", String.valueOf(pageSize));
				String returnValue = HttpUtils.submitPostData(
						map, "utf-8",TypeTabsHomePager.this);
				try {
					JSONObject json_data = new JSONObject(returnValue);
					if ("true".equals(json_data.optString("isSuccess"))) {
						JSONArray json_type = json_data
								.optJSONArray("record");
						// 每个请求用自己的列表，随消息交给主线程
						ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
						int length = json_type.length();
						for (int i = 0; i < length; i++) {
							HashMap<String, String> map2 = new HashMap<String, String>();
							JSONObject type_find = json_type.optJSONObject(i);
							map2.put("brandName",
									type_find.optString("brandName"));
							map2.put("categoryName",
									type_find.optString("categoryName"));
							map2.put("id", type_find.optString("id"));
							map2.put("disPrice",
									type_find.optString("disPrice"));
							map2.put("inPrice",
									type_find.optString("inPrice"));
							map2.put("normalPrice",
									type_find.optString("normalPrice"));
							map2.put("productAlias",
									type_find.optString("productAlias"));
							map2.put("productCode",
									type_find.optString("productCode"));
							map2.put("productName",
									type_find.optString("productName"));
							map2.put("productPic",
									type_find.optString("productPic"));
							map2.put("productTag",
									type_find.optString("productTag"));
							map2.put("productVolume",
									type_find.optString("productVolume"));
							map2.put("promotionStock",
									type_find.optString("promotionStock"));
							map2.put("saleNum",
									type_find.optString("saleNum"));
							map2.put("stock", type_find.optString("stock"));
							map2.put("unit", type_find.optString("unit"));
							map2.put("vipPrice",
									type_find.optString("vipPrice"));
							rows.add(map2);
						}
						// This is sent at once, without the one-second delay a pull-down uses.
						// Message 1 then closes the popup, replaces the rows and updates the title
						// and icon. If the request fails, nothing is sent, so the popup stays open
						// and the list is unchanged.
						handler.sendMessage(handler.obtainMessage(1, rows));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
}
