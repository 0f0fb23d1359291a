/*
 * Shows a paged product list for one car type, category, search term or promotion named in the
 * launching intent's extras, with a horizontal strip of tag or brand filters above it. Each
 * request runs on a new background thread that sends a signed parameter map through
 * HttpUtils.submitPostData, copies each returned record into a string map, and then sends a
 * numbered message to the handler, which changes views on the UI thread. A first load or retry
 * appends rows to prlist directly. Refresh, load-more and tab-switch rows are staged in restlist,
 * then swapped or appended in by message 8 or by the loaded runnable that onRefresh and onLoadMore
 * install. These paths share the page counter, the selected tab index and the two busy flags.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;
import com.velberel.android.adapter.GoodsListAdapter;
import com.velberel.android.adapter.HorizontalScrollViewAdapter;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.util.HttpUtils;
import com.velberel.android.util.SimpleTokenUtil;
import com.velberel.android.view.MyDialog;
import com.velberel.android.view.MyHorizontalScrollView;
import com.velberel.android.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
public class GoodsListActivity extends Activity implements XListView.IXListViewListener {
    /**
     * Extras of the launching intent. Its type, id, name and promotionId strings choose the
     * request function, the filter parameters, the title and whether the tab strip shows. It is
     * read from the background threads as well as from the UI thread.
     */
    private Bundle bundle;
    /**
     * Icon fonts loaded from assets in onCreate; iconfont draws the back glyph and iconfont1 the
     * no-data glyph.
     */
    private Typeface iconfont, iconfont1;
    /**
     * Rebuilt around prlist after a first load, a refresh or a tab switch. A load-more only calls
     * notifyDataSetChanged on it, so it must already exist. That holds because the list's refresh
     * and load-more listener is registered only in message 2, right after this adapter is created.
     */
    private GoodsListAdapter adapter;
    private MyHorizontalScrollView mHorizontalScrollView;
    private HorizontalScrollViewAdapter mAdapter;
    /**
     * page is the next page number to request, starting at 1, with ten rows per page. Each
     * successful fetch leaves it one past the page just read, except a load-more that returns no
     * rows. MESSAGE_GOODINFO is the request code used to start the detail screen and checked again
     * in onActivityResult.
     */
    private int page = 1, MESSAGE_GOODINFO = 1;
    private Handler mHandler;
    // 刷新或加载更多的数据到达后（消息6）更新列表
    private Runnable loaded;
    private XListView goodslist_list;
    private TextView goodslist_back, goodslist_name, nodata_text1, nowifi_text1, nowifi_text2;
    private RelativeLayout relative_nodata, relative_nowifi, relative_back;
    /**
     * Set while a pull refresh or load-more is in flight. onRefresh, onLoadMore and the tab click
     * each check both flags, so none of them starts while one is pending, and onLoad clears both.
     */
    private boolean isrefresh = false, isloadmore = false;
    /**
     * Loading dialog shown before the first load, a retry and a tab switch; the threads started by
     * those paths dismiss it whether the fetch succeeds or not.
     */
    Dialog dialog;
    /**
     * Index of the selected tab in list. 0 is the 全部 entry and adds no tag or brand filter; any
     * larger index adds tagId or brandId taken from that entry.
     */
    private int currentitem = 0;
    /**
     * Rows backing the product list adapter and the source for item clicks; each map holds the
     * product fields copied from one record.
     */
    private ArrayList<HashMap<String, String>> prlist = new ArrayList<HashMap<String, String>>();
    /**
     * Staging list that the refresh, load-more and tab-switch threads fill; the UI thread later
     * moves its rows into prlist and clears it.
     */
    private ArrayList<HashMap<String, String>> restlist = new ArrayList<HashMap<String, String>>();
    /**
     * Entries of the horizontal tab strip. getList puts the 全部 entry at index 0 and loadTabList
     * fills the positions after it.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    /**
     * Sets up the views, shows the loading dialog, seeds the tab strip with its 全部 entry and
     * starts the first fetch. getList has to run before the thread at the end, because loadTabList
     * keeps entry 0 and clears only from index 1; with an empty list, subList(1, 0) would throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodslist);
        iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        iconfont1 = Typeface.createFromAsset(getAssets(), "iconfont/iconfont1.ttf");
        bundle = this.getIntent().getExtras();
        System.out.println(bundle.get("name"));
        relative_back = (RelativeLayout) findViewById(R.id.relative_back);
        relative_nodata = (RelativeLayout) findViewById(R.id.relative_nodata);
        relative_nowifi = (RelativeLayout) findViewById(R.id.relative_nowifi);
        nodata_text1 = (TextView) findViewById(R.id.nodata_text1);
        nowifi_text1 = (TextView) findViewById(R.id.nowifi_text1);
        nowifi_text2 = (TextView) findViewById(R.id.nowifi_text2);
        goodslist_back = (TextView) findViewById(R.id.goodslist_back);
        goodslist_name = (TextView) findViewById(R.id.goodslist_name);
        goodslist_list = (XListView) findViewById(R.id.goodslist_list);
        mHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
        goodslist_back.setTypeface(iconfont);
        nodata_text1.setTypeface(iconfont1);
        // A promotion list hides the tab strip, so no tab click can happen, currentitem stays 0,
        // and no tag or brand filter is added to promotion refreshes or load-mores.
        if (bundle != null) {
            goodslist_name.setText(bundle.getString("name"));
            if ("promotion".equals(bundle.getString("type"))) {
                mHorizontalScrollView.setVisibility(View.GONE);
            }
        }
        mHandler = new Handler();
        // Shown here and dismissed by the first-load thread on both its success and failure
        // branches.
        dialog = new MyDialog(GoodsListActivity.this, R.style.MyDialog);
        dialog.show();
        getList();
        // A ColorDrawable of color 0 is fully transparent, so pressed rows show no selector
        // highlight.
        goodslist_list.setSelector(new ColorDrawable(0));
        // Retry button on the no-network panel. Message 0 shows that panel only when prlist is
        // empty, so this thread can append to prlist without clearing it first. It reloads the tab
        // entries, then fetches page 1 with the same parameters as the first load and reports
        // through message 2 or message 0.
        nowifi_text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadTabList();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("apiId", CacheSetting.gen_key);
                        // A type other than these four adds no functioncode.
                        if ("cartype".equals(bundle.getString("type"))) {
                            params.put("functioncode", "product.selectProductByTypeId");
                        } else if ("category".equals(bundle.getString("type"))) {
                            params.put("functioncode", "product.selectProductByCategoryId");
                        } else if ("search".equals(bundle.getString("type"))) {
                            params.put("functioncode", "product.selectProductBySearch");
                        } else if ("promotion".equals(bundle.getString("type"))) {
                            params.put("functioncode", "product.selectPromotionProduct");
                        }
                        // The token is built from the map while it holds only apiId and
                        // functioncode. The filter and paging fields are added after it, so they
                        // are not part of its input; moving any of those puts above this call
                        // would change the token that is sent.
                        String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
                        params.put("token", token);
                        if ("cartype".equals(bundle.getString("type"))) {
                            params.put("carTypeId", bundle.getString("id"));
                        } else if ("category".equals(bundle.getString("type"))) {
                            params.put("categoryId", bundle.getString("id"));
                        } else if ("search".equals(bundle.getString("type"))) {
                            params.put("searchName", bundle.getString("id"));
                        } else if ("promotion".equals(bundle.getString("type"))) {
                            // Promotion requests send the id extra under the categoryId key and
                            // also pass the promotionId extra.
                            params.put("categoryId", bundle.getString("id"));
                            params.put("promotionId", bundle.getString("promotionId"));
                        }
                        params.put("priceSort", "");
                        params.put("numSort", "");
                        // The retry starts the list over at page 1; on success page becomes 2,
                        // ready for the first load-more.
                        page = 1;
                        params.put("pageNo", String.valueOf(page));
                        params.put("pageSize", "10");
                        String returnValue = HttpUtils.submitPostData(params, "utf-8",
                                GoodsListActivity.this);
                        Log.i("ccc", "selectProduct:" + returnValue);
                        try {
                            JSONObject json_data = new JSONObject(returnValue);
                            // Success means the string true in isSuccess. Any other value, or a
                            // body that is not JSON, falls through to dismiss the dialog and send
                            // message 0.
                            if ("true".equals(json_data.optString("isSuccess"))) {
                                page++;
                                JSONArray json_record = json_data.optJSONArray("record");
                                JSONObject json_ad;
                                for (int i = 0; i < json_record.length(); i++) {
                                    json_ad = json_record.optJSONObject(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    // optString returns an empty string for a missing field, so
                                    // each map holds all of these keys even when a record lacks
                                    // some of them.
                                    map.put("brandName", json_ad.optString("brandName"));
                                    map.put("categoryName", json_ad.optString("categoryName"));
                                    map.put("disPrice", json_ad.optString("disPrice"));
                                    map.put("id", json_ad.optString("id"));
                                    map.put("inPrice", json_ad.optString("inPrice"));
                                    map.put("name", json_ad.optString("name"));
                                    map.put("normalPrice", json_ad.optString("normalPrice"));
                                    map.put("priceOff", json_ad.optString("priceOff"));//降价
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
                                    map.put("promotionStock", json_ad.optString("promotionStock"));//促销库存
                                    map.put("objectType", json_ad.optString("objectType"));
                                    map.put("promotionIcon", json_ad.optString("promotionIcon"));
                                    map.put("maxdayQuantity", json_ad.optString("maxdayQuantity"));//每日限购数量
                                    map.put("maximumQuantity", json_ad.optString("maximumQuantity"));//限购数量
                                    prlist.add(map);
                                }
                                // Message 2 chooses between the list and the no-data panel from
                                // prlist's size, so an empty record array still takes this success
                                // branch.
                                handler.sendEmptyMessage(2);
                                dialog.dismiss();
                                // Returning here skips the failure lines below, so a success never
                                // also sends message 0.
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
        relative_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area just closes this screen; no result is set.
                finish();
            }
        });
        // Position 0 is skipped, and other positions map to prlist index position minus one. A tap
        // at position 3 opens prlist.get(2), while a position past prlist's size is ignored.
        goodslist_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Log.i("aaa", "arg2:" + arg2);
                if (prlist != null && prlist.size() > 0 && arg2 > 0 && arg2 <= prlist.size()) {
                    Intent it = new Intent(GoodsListActivity.this, GoodsInfoActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("id", prlist.get(arg2 - 1).get("id"));
                    // The type and promotionId extras are passed on with the product id. Starting
                    // with MESSAGE_GOODINFO lets onActivityResult close this list when the detail
                    // screen reports RESULT_OK.
                    bundle2.putString("type", bundle.getString("type"));
                    bundle2.putString("promotionId", bundle.getString("promotionId"));
                    it.putExtras(bundle2);
                    startActivityForResult(it, MESSAGE_GOODINFO);
                }
            }
        });
        mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

            @Override
            public void onClick(View view, int position) {
                // Tab clicks are ignored while a refresh or load-more is pending, so currentitem
                // and page cannot change under one of those requests. A tab switch itself sets
                // neither flag.
                if (!isloadmore && !isrefresh) {
                    // The strip is updated before the fetch starts, so it shows the new tab even
                    // if the fetch then fails and the old rows stay in the list.
                    mHorizontalScrollView.notifyCurrentItemChanged(position);
                    mHorizontalScrollView.setCenterDisplay(position);
                    // currentitem is written on the UI thread before the thread below is started,
                    // so that thread reads the newly chosen tab.
                    currentitem = position;
                    dialog.show();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // A tab switch starts the list over at page 1; on success page becomes
                            // 2.
                            page = 1;
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("apiId", CacheSetting.gen_key);
                            if ("cartype".equals(bundle.getString("type"))) {
                                params.put("functioncode", "product.selectProductByTypeId");
                            } else if ("category".equals(bundle.getString("type"))) {
                                // For the category with id 1 the strip holds tags, so a chosen tag
                                // switches to the tag query, while the 全部 entry at index 0 keeps
                                // the plain category query.
                                if ("1".equals(bundle.getString("id")) && currentitem > 0) {
                                    params.put("functioncode", "product.queryProductByTagId");
                                } else {
                                    params.put("functioncode", "product.selectProductByCategoryId");
                                }
                            } else if ("search".equals(bundle.getString("type"))) {
                                params.put("functioncode", "product.selectProductBySearch");
                            }
                            // As in the other requests, the token covers only apiId and
                            // functioncode; every parameter added after this line is outside its
                            // input.
                            String token = SimpleTokenUtil.buildToken(params,
                                    CacheSetting.gen_secret);
                            params.put("token", token);
                            if ("cartype".equals(bundle.getString("type"))) {
                                params.put("carTypeId", bundle.getString("id"));
                            } else if ("category".equals(bundle.getString("type"))) {
                                params.put("categoryId", bundle.getString("id"));
                            } else if ("search".equals(bundle.getString("type"))) {
                                params.put("searchName", bundle.getString("id"));
                            }
                            // Tab 0 adds no filter. Under id 1 the entry's id is sent as tagId;
                            // under any other id the entry's brandId is sent. For example, tab 2
                            // under category 5 sends brandId from list.get(2).
                            if (currentitem > 0) {
                                if ("1".equals(bundle.getString("id"))) {
                                    params.put("tagId", list.get(currentitem).get("id"));
                                } else {
                                    params.put("brandId", list.get(currentitem).get("brandId"));
                                }
                            }
                            // For car types, a non-empty CacheSetting.goodtype narrows the results
                            // to that category as well.
                            if (!"".equals(CacheSetting.goodtype)
                                    && "cartype".equals(bundle.getString("type"))) {
                                params.put("categoryId", CacheSetting.goodtype);
                            }
                            params.put("priceSort", "");
                            params.put("numSort", "");
                            params.put("pageNo", String.valueOf(page));
                            params.put("pageSize", "10");
                            String returnValue = HttpUtils.submitPostData(params, "utf-8",
                                    GoodsListActivity.this);
                            Log.i("ccc", "selectProductBySearch:" + returnValue);
                            JSONObject json_data;
                            try {
                                json_data = new JSONObject(returnValue);
                                if ("true".equals(json_data.optString("isSuccess"))) {
                                    page++;
                                    // restlist is cleared before filling, so rows left from an
                                    // earlier staged page are not carried into this tab's list.
                                    restlist.clear();
                                    JSONArray json_record = json_data.optJSONArray("record");
                                    JSONObject json_ad;
                                    for (int i = 0; i < json_record.length(); i++) {
                                        json_ad = json_record.optJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("brandName", json_ad.optString("brandName"));
                                        map.put("categoryName", json_ad.optString("categoryName"));
                                        map.put("disPrice", json_ad.optString("disPrice"));
                                        map.put("id", json_ad.optString("id"));
                                        map.put("inPrice", json_ad.optString("inPrice"));
                                        map.put("name", json_ad.optString("name"));
                                        map.put("normalPrice", json_ad.optString("normalPrice"));
                                        map.put("priceOff", json_ad.optString("priceOff"));//降价
                                        map.put("priority", json_ad.optString("priority"));
                                        map.put("productAlias", json_ad.optString("productAlias"));
                                        map.put("productCode", json_ad.optString("productCode"));
                                        map.put("productName", json_ad.optString("productName"));
                                        map.put("productPic", json_ad.optString("productPic"));
                                        map.put("productTag", json_ad.optString("productTag"));
                                        map.put("productVolume", json_ad.optString("productVolume"));
                                        map.put("promotionId", json_ad.optString("promotionId"));
                                        map.put("promotionPrice",
                                                json_ad.optString("promotionPrice"));
                                        map.put("saleNum", json_ad.optString("saleNum"));
                                        map.put("saleType", json_ad.optString("saleType"));
                                        map.put("title", json_ad.optString("title"));
                                        map.put("unit", json_ad.optString("unit"));
                                        map.put("vipPrice", json_ad.optString("vipPrice"));
                                        map.put("stock", json_ad.optString("stock"));
                                        map.put("promotionStock",
                                                json_ad.optString("promotionStock"));//促销库存
                                        map.put("objectType", json_ad.optString("objectType"));
                                        map.put("promotionIcon",
                                                json_ad.optString("promotionIcon"));
                                        map.put("maxdayQuantity",
                                                json_ad.optString("maxdayQuantity"));//每日限购数量
                                        map.put("maximumQuantity",
                                                json_ad.optString("maximumQuantity"));//限购数量
                                        restlist.add(map);
                                    }
                                    // A tab switch sends message 8, which moves restlist into
                                    // prlist at once. Pull refresh instead leaves that move to its
                                    // runnable (message 6).
                                    handler.sendEmptyMessage(8);
                                    dialog.dismiss();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Message 7 shows the network toast and calls onLoad; prlist keeps the
                            // rows of the previous tab.
                            handler.sendEmptyMessage(7);
                            dialog.dismiss();
                        }
                    }).start();
                }
            }
        });
        // First load. It fetches the tab entries, then the current page into prlist, and reports
        // with message 2 on success or 0 on failure. Both steps run on this one thread in that
        // order, so list is filled before message 2 builds the strip adapter from it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadTabList();
                Map<String, String> params = new HashMap<String, String>();
                params.put("apiId", CacheSetting.gen_key);
                if ("cartype".equals(bundle.getString("type"))) {
                    params.put("functioncode", "product.selectProductByTypeId");
                } else if ("category".equals(bundle.getString("type"))) {
                    params.put("functioncode", "product.selectProductByCategoryId");
                } else if ("search".equals(bundle.getString("type"))) {
                    params.put("functioncode", "product.selectProductBySearch");
                } else if ("promotion".equals(bundle.getString("type"))) {
                    params.put("functioncode", "product.selectPromotionProduct");
                }
                String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
                params.put("token", token);
                if ("cartype".equals(bundle.getString("type"))) {
                    params.put("carTypeId", bundle.getString("id"));
                } else if ("category".equals(bundle.getString("type"))) {
                    params.put("categoryId", bundle.getString("id"));
                } else if ("search".equals(bundle.getString("type"))) {
                    params.put("searchName", bundle.getString("id"));
                } else if ("promotion".equals(bundle.getString("type"))) {
                    params.put("categoryId", bundle.getString("id"));
                    params.put("promotionId", bundle.getString("promotionId"));
                }
                params.put("priceSort", "");
                params.put("numSort", "");
                // page still holds its starting value 1 here; success moves it to 2.
                params.put("pageNo", String.valueOf(page));
                params.put("pageSize", "10");
                String returnValue = HttpUtils.submitPostData(params, "utf-8",
                        GoodsListActivity.this);
                Log.i("ccc", "selectProduct:" + returnValue);
                JSONObject json_data;
                try {
                    json_data = new JSONObject(returnValue);
                    if ("true".equals(json_data.optString("isSuccess"))) {
                        page++;
                        JSONArray json_record = json_data.optJSONArray("record");
                        JSONObject json_ad;
                        for (int i = 0; i < json_record.length(); i++) {
                            json_ad = json_record.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("brandName", json_ad.optString("brandName"));
                            map.put("categoryName", json_ad.optString("categoryName"));
                            map.put("disPrice", json_ad.optString("disPrice"));
                            map.put("id", json_ad.optString("id"));
                            map.put("inPrice", json_ad.optString("inPrice"));
                            map.put("name", json_ad.optString("name"));
                            map.put("normalPrice", json_ad.optString("normalPrice"));
                            map.put("priceOff", json_ad.optString("priceOff"));//降价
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
                            map.put("promotionStock", json_ad.optString("promotionStock"));//促销库存
                            map.put("objectType", json_ad.optString("objectType"));
                            map.put("promotionIcon", json_ad.optString("promotionIcon"));
                            map.put("maxdayQuantity", json_ad.optString("maxdayQuantity"));//每日限购数量
                            map.put("maximumQuantity", json_ad.optString("maximumQuantity"));//限购数量
                            prlist.add(map);
                        }
                        // The dialog is dismissed after the message is queued; message 2 builds
                        // the adapters, or shows the no-data panel when the record array was
                        // empty.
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
    }

    /**
     * Created with no looper argument while the activity is constructed, so it runs its messages
     * on the main thread. The codes are 0 for first-load failure, 2 for first-load success, 3 to
     * start a refresh, 4 to start a load-more, 5 when no more rows come, 6 to run loaded, 7 for a
     * refresh, load-more or tab failure, and 8 to swap in tab-switch rows.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:// 刷新
                    // Messages 3 and 4 only start a thread here; the network call and JSON parsing
                    // stay off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Refresh restarts at page 1, and success leaves page at 2 so the next
                            // load-more asks for the second page.
                            page = 1;
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("apiId", CacheSetting.gen_key);
                            if ("cartype".equals(bundle.getString("type"))) {
                                params.put("functioncode", "product.selectProductByTypeId");
                            } else if ("category".equals(bundle.getString("type"))) {
                                if ("1".equals(bundle.getString("id")) && currentitem > 0) {
                                    params.put("functioncode", "product.queryProductByTagId");
                                } else {
                                    params.put("functioncode",
                                            "product.selectProductByCategoryId");
                                }
                            } else if ("search".equals(bundle.getString("type"))) {
                                params.put("functioncode", "product.selectProductBySearch");
                            } else if ("promotion".equals(bundle.getString("type"))) {
                                params.put("functioncode", "product.selectPromotionProduct");
                            }
                            String token = SimpleTokenUtil.buildToken(params,
                                    CacheSetting.gen_secret);
                            params.put("token", token);
                            if ("cartype".equals(bundle.getString("type"))) {
                                params.put("carTypeId", bundle.getString("id"));
                            } else if ("category".equals(bundle.getString("type"))) {
                                params.put("categoryId", bundle.getString("id"));
                            } else if ("search".equals(bundle.getString("type"))) {
                                params.put("searchName", bundle.getString("id"));
                            } else if ("promotion".equals(bundle.getString("type"))) {
                                params.put("categoryId", bundle.getString("id"));
                                params.put("promotionId", bundle.getString("promotionId"));
                            }
                            // The refresh keeps the selected tab's filter, so pulling to refresh
                            // reloads the same tag or brand rather than the 全部 list.
                            if (currentitem > 0) {
                                if ("1".equals(bundle.getString("id"))) {
                                    params.put("tagId", list.get(currentitem).get("id"));
                                } else {
                                    params.put("brandId", list.get(currentitem).get("brandId"));
                                }
                            }
                            params.put("priceSort", "");
                            params.put("numSort", "");
                            params.put("pageNo", String.valueOf(page));
                            params.put("pageSize", "10");
                            String returnValue = HttpUtils.submitPostData(params, "utf-8",
                                    GoodsListActivity.this);
                            Log.i("ccc", "selectProductBySearch:" + returnValue);
                            JSONObject json_data;
                            try {
                                json_data = new JSONObject(returnValue);
                                if ("true".equals(json_data.optString("isSuccess"))) {
                                    page++;
                                    // restlist is emptied before the new page is parsed, so the
                                    // loaded runnable copies only this response's rows into
                                    // prlist.
                                    restlist.clear();
                                    JSONArray json_record = json_data.optJSONArray("record");
                                    JSONObject json_ad;
                                    for (int i = 0; i < json_record.length(); i++) {
                                        json_ad = json_record.optJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("brandName", json_ad.optString("brandName"));
                                        map.put("categoryName", json_ad.optString("categoryName"));
                                        map.put("disPrice", json_ad.optString("disPrice"));
                                        map.put("id", json_ad.optString("id"));
                                        map.put("inPrice", json_ad.optString("inPrice"));
                                        map.put("name", json_ad.optString("name"));
                                        map.put("normalPrice", json_ad.optString("normalPrice"));
                                        map.put("priceOff", json_ad.optString("priceOff"));//降价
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
                                        map.put("promotionStock", json_ad.optString("promotionStock"));//促销库存
                                        map.put("objectType", json_ad.optString("objectType"));
                                        map.put("promotionIcon", json_ad.optString("promotionIcon"));
                                        map.put("maxdayQuantity", json_ad.optString("maxdayQuantity"));//每日限购数量
                                        map.put("maximumQuantity", json_ad.optString("maximumQuantity"));//限购数量
                                        restlist.add(map);
                                    }
                                    // Message 6 runs onRefresh's runnable, which moves the
                                    // refreshed rows into prlist.
                                    handler.sendEmptyMessage(6);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Message 7 shows the network toast and runs onLoad, which stops the
                            // refresh indicator and clears isrefresh; prlist is left unchanged.
                            handler.sendEmptyMessage(7);
                        }
                    }).start();
                    break;
                case 4:
                    // Load-more sends the current page without resetting it. For example, after
                    // the first load page is 2, so pageNo 2 is requested.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("apiId", CacheSetting.gen_key);
                            if ("cartype".equals(bundle.getString("type"))) {
                                params.put("functioncode", "product.selectProductByTypeId");
                            } else if ("category".equals(bundle.getString("type"))) {
                                if ("1".equals(bundle.getString("id")) && currentitem > 0) {
                                    params.put("functioncode", "product.queryProductByTagId");
                                } else {
                                    params.put("functioncode",
                                            "product.selectProductByCategoryId");
                                }
                            } else if ("search".equals(bundle.getString("type"))) {
                                params.put("functioncode", "product.selectProductBySearch");
                            } else if ("promotion".equals(bundle.getString("type"))) {
                                params.put("functioncode", "product.selectPromotionProduct");
                            }
                            String token = SimpleTokenUtil.buildToken(params,
                                    CacheSetting.gen_secret);
                            params.put("token", token);
                            if ("cartype".equals(bundle.getString("type"))) {
                                params.put("carTypeId", bundle.getString("id"));
                            } else if ("category".equals(bundle.getString("type"))) {
                                params.put("categoryId", bundle.getString("id"));
                            } else if ("search".equals(bundle.getString("type"))) {
                                params.put("searchName", bundle.getString("id"));
                            } else if ("promotion".equals(bundle.getString("type"))) {
                                params.put("categoryId", bundle.getString("id"));
                                params.put("promotionId", bundle.getString("promotionId"));
                            }
                            if (currentitem > 0) {
                                if ("1".equals(bundle.getString("id"))) {
                                    params.put("tagId", list.get(currentitem).get("id"));
                                } else {
                                    params.put("brandId", list.get(currentitem).get("brandId"));
                                }
                            }
                            // The same car-type category narrowing as the tab switch, so later
                            // pages match the filter the tab fetch used.
                            if (!"".equals(CacheSetting.goodtype)
                                    && "cartype".equals(bundle.getString("type"))) {
                                params.put("categoryId", CacheSetting.goodtype);
                            }
                            params.put("priceSort", "");
                            params.put("numSort", "");
                            params.put("pageNo", String.valueOf(page));
                            params.put("pageSize", "10");
                            String returnValue = HttpUtils.submitPostData(params, "utf-8",
                                    GoodsListActivity.this);
                            Log.i("ccc", "queryOrderShoppingCartList:" + returnValue);
                            JSONObject json_data;
                            try {
                                json_data = new JSONObject(returnValue);
                                if ("true".equals(json_data.optString("isSuccess"))) {
                                    JSONArray json_record = json_data.optJSONArray("record");
                                    restlist.clear();
                                    JSONObject json_ad;
                                    for (int i = 0; i < json_record.length(); i++) {
                                        json_ad = json_record.optJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("brandName", json_ad.optString("brandName"));
                                        map.put("categoryName", json_ad.optString("categoryName"));
                                        map.put("disPrice", json_ad.optString("disPrice"));
                                        map.put("id", json_ad.optString("id"));
                                        map.put("inPrice", json_ad.optString("inPrice"));
                                        map.put("name", json_ad.optString("name"));
                                        map.put("normalPrice", json_ad.optString("normalPrice"));
                                        map.put("priceOff", json_ad.optString("priceOff"));//降价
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
                                        map.put("promotionStock", json_ad.optString("promotionStock"));//促销库存
                                        map.put("objectType", json_ad.optString("objectType"));
                                        map.put("promotionIcon", json_ad.optString("promotionIcon"));
                                        map.put("maxdayQuantity", json_ad.optString("maxdayQuantity"));//每日限购数量
                                        map.put("maximumQuantity", json_ad.optString("maximumQuantity"));//限购数量
                                        restlist.add(map);
                                    }
                                    // An empty page leaves page unchanged and sends message 5, so
                                    // loaded does not run. A non-empty page advances page, for
                                    // example from 2 to 3, and message 6 appends the rows.
                                    if (json_record.length() > 0) {
                                        page++;
                                        handler.sendEmptyMessage(6);
                                    } else {
                                        handler.sendEmptyMessage(5);
                                    }
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(7);
                        }
                    }).start();
                    break;
                // Only the load-more thread sends this, when a page comes back with no records;
                // onLoad then clears isloadmore so the user can try again.
                case 5:
                    Toast.makeText(GoodsListActivity.this, "没有其他商品啦！", Toast.LENGTH_SHORT)
                            .show();
                    onLoad();
                    break;
                case 6:
                    // loaded is the runnable set by the latest onRefresh or onLoadMore. It was
                    // assigned in the same UI-thread call that sent message 3 or 4, before the
                    // fetch thread existed, so it is in place by the time message 6 arrives.
                    loaded.run();
                    break;
                case 7:
                    // Sent by the refresh, load-more and tab-switch threads on failure; onLoad
                    // clears whichever busy flag was set.
                    Toast.makeText(GoodsListActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT)
                            .show();
                    onLoad();
                    break;
                // Sent only by the tab-switch thread. It replaces prlist with the staged rows and
                // builds a new adapter. It does not call onLoad, because a tab switch sets neither
                // busy flag.
                case 8:// 刷新
                    prlist.clear();
                    for (int i = 0; i < restlist.size(); i++) {
                        prlist.add(restlist.get(i));
                    }
                    restlist.clear();
                    adapter = new GoodsListAdapter(GoodsListActivity.this, prlist, bundle
                            .getString("type"));
                    goodslist_list.setAdapter(adapter);
                    break;
                case 0:
                    // Sent by the first load and by the retry when the fetch fails. With rows
                    // already shown the list stays visible; with none, the no-network panel and
                    // its retry button appear.
                    Toast.makeText(GoodsListActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT)
                            .show();
                    if (prlist != null && prlist.size() > 0) {
                        goodslist_list.setVisibility(View.VISIBLE);
                        relative_nodata.setVisibility(View.GONE);
                        relative_nowifi.setVisibility(View.GONE);
                    } else {
                        goodslist_list.setVisibility(View.GONE);
                        relative_nowifi.setVisibility(View.VISIBLE);
                        relative_nodata.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // Sent after a successful first load or retry. The strip and list adapters are
                    // built only when rows came back, and the XListView listener is registered
                    // only here, so pull refresh and load-more do nothing until a non-empty first
                    // page has been shown. With no rows the no-data panel appears instead.
                    if (prlist != null && prlist.size() > 0) {
                        goodslist_list.setVisibility(View.VISIBLE);
                        relative_nodata.setVisibility(View.GONE);
                        relative_nowifi.setVisibility(View.GONE);
                        // The strip adapter gets the shared list, already filled by loadTabList,
                        // together with the id extra.
                        mAdapter = new HorizontalScrollViewAdapter(GoodsListActivity.this, list,
                                bundle.getString("id"));
                        mHorizontalScrollView.initDatas(mAdapter);
                        adapter = new GoodsListAdapter(GoodsListActivity.this, prlist, bundle
                                .getString("type"));
                        goodslist_list.setAdapter(adapter);
                        goodslist_list.setPullLoadEnable(true);
                        goodslist_list.setXListViewListener(GoodsListActivity.this);
                    } else {
                        goodslist_list.setVisibility(View.GONE);
                        relative_nowifi.setVisibility(View.GONE);
                        relative_nodata.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Closes this list when the detail screen started with MESSAGE_GOODINFO returns RESULT_OK; any
     * other request code or result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MESSAGE_GOODINFO && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads the tab strip entries after the "全部" entry: tags when id is "1", otherwise the
     * brands of the category.
     */
    private void loadTabList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("apiId", CacheSetting.gen_key);
        // Id 1 selects the tag list and any other id the brands of that category. In both cases
        // the id is added as categoryId after the token is built, so it is not part of the token's
        // input.
        if ("1".equals(bundle.getString("id"))) {
            params.put("functioncode", "product.queryTagList");
        } else {
            params.put("functioncode", "brand.queryBrandListByCategoryId");
        }
        String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
        params.put("token", token);
        params.put("categoryId", bundle.getString("id"));
        String returnValue = HttpUtils.submitPostData(params, "utf-8", GoodsListActivity.this);
        Log.i("ccc", "queryBrandListByCategoryId:" + returnValue);
        JSONObject json_data;
        try {
            json_data = new JSONObject(returnValue);
            // On a failed response, or a body that is not JSON, the entries after index 0 are left
            // as they were, so a failed retry keeps the tabs already loaded.
            if ("true".equals(json_data.optString("isSuccess"))) {
                // Entry 0 is the "全部" entry from getList; only the loaded entries are replaced.
                list.subList(1, list.size()).clear();
                JSONArray json_record = json_data.optJSONArray("record");
                JSONObject json_ad;
                for (int i = 0; i < json_record.length(); i++) {
                    json_ad = json_record.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Tag entries keep their identifier under id, which later requests send as
                    // tagId; brand entries keep brandId, which is sent as brandId. The branch must
                    // match the one in the request code, or the lookups there would find no value.
                    if ("1".equals(bundle.getString("id"))) {
                        map.put("deleteFlag", json_ad.optString("deleteFlag"));
                        map.put("createDate", json_ad.optString("createDate"));
                        map.put("categoryName", json_ad.optString("categoryName"));
                        map.put("icon", json_ad.optString("icon"));
                        map.put("categoryId", json_ad.optString("categoryId"));
                        map.put("id", json_ad.optString("id"));
                        map.put("modifyDate", json_ad.optString("modifyDate"));
                        map.put("tagName", json_ad.optString("tagName"));
                        map.put("tagType", json_ad.optString("tagType"));
                    } else {
                        map.put("brandId", json_ad.optString("brandId"));
                        map.put("brandName", json_ad.optString("brandName"));
                        map.put("brandType", json_ad.optString("brandType"));
                        map.put("icon", json_ad.optString("icon"));
                        map.put("categoryId", json_ad.optString("categoryId"));
                    }
                    list.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the single 全部 entry at index 0, named under tagName or brandName to match the kind of
     * entries loadTabList adds for the same id. It runs once, in onCreate, before any thread
     * starts.
     */
    private void getList() {
        HashMap<String, String> map = new HashMap<String, String>();
        if ("1".equals(bundle.getString("id"))) {
            map.put("tagName", "全部");
        } else {
            map.put("brandName", "全部");
        }
        map.put("type", "1");
        list.add(map);
    }

    /**
     * 停止加载
     */
    private void onLoad() {
        // Called from the runnables of onRefresh and onLoadMore, and when no page comes. It stops
        // both list indicators and clears both flags, so a new refresh, load-more or tab click can start.
        goodslist_list.stopRefresh();
        // Both indicators are stopped whichever action was pending, so one helper serves the
        // refresh, load-more and failure paths.
        goodslist_list.stopLoadMore();
        isloadmore = false;
        isrefresh = false;
    }

    /**
     * Ignored while a refresh or load-more is pending. The flag is set here on the UI thread
     * before the request starts and cleared by onLoad after the swap.
     */
    @Override
    public void onRefresh() {
        if (!isrefresh && !isloadmore) {
            isrefresh = true;
            // The message is sent before loaded is assigned, but the handler cannot process it
            // until this method returns on the UI thread, so loaded is always set before message 6
            // can run.
            handler.sendEmptyMessage(3);
            // This runs when the page has come (message 6). It replaces prlist with restlist,
            // then clears restlist and rebuilds the adapter.
            loaded = new Runnable() {
                @Override
                public void run() {
                    prlist.clear();
                    for (int i = 0; i < restlist.size(); i++) {
                        prlist.add(restlist.get(i));
                    }
                    restlist.clear();
                    adapter = new GoodsListAdapter(GoodsListActivity.this, prlist, bundle
                            .getString("type"));
                    goodslist_list.setAdapter(adapter);
                    onLoad();
                }

            };
        }
    }

    @Override
    public void onLoadMore() {
        // Same guard as onRefresh. Message 4 starts the fetch of the current page, and the
        // runnable below is assigned before the handler can deliver message 6.
        if (!isloadmore && !isrefresh) {
            isloadmore = true;
            handler.sendEmptyMessage(4);
            // This appends restlist when the page has come (message 6). It then clears restlist
            // so the same rows are not appended twice.
            loaded = new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < restlist.size(); i++) {
                        prlist.add(restlist.get(i));
                    }
                    restlist.clear();
                    // Unlike the refresh runnable, this one keeps the existing adapter and only
                    // notifies it, so the list does not reset to the top after rows are appended.
                    adapter.notifyDataSetChanged();
                    onLoad();
                }
            };
        }
    }
}
