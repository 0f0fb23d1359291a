/*
 * Pages the home banner ads: each entry of adlist becomes a full-size ImageView showing its adPic.
 * The picture comes from HomepageActivity.imgmap when cached there, or is loaded by
 * AsyncTaskImageLoad4 otherwise. A tap opens GoodsListActivity for the ad's promotion or category.
 * Views are created in instantiateItem, removed in destroyItem, and matched by identity in
 * isViewFromObject.
 */
package com.velberel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velberel.android.activity.maintabs.GoodsListActivity;
import com.velberel.android.activity.maintabs.HomepageActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.view.AsyncTaskImageLoad4;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页广告轮播：每条广告一页，显示 adPic 图片，点击打开广告的商品列表。
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> adlist;

	public ImagePagerAdapter(Context context, ArrayList<HashMap<String, String>> adlist) {
		this.mContext = context;
		this.adlist = adlist;
	}

	@Override
	public int getCount() {
		return adlist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so comparing identities is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		String url = CacheSetting.img_url + adlist.get(position).get("adPic");
		// 与 AdvertiseAdapter 相同：已缓存的图片直接显示，否则异步加载
		if (HomepageActivity.imgmap.get(url) == null) {
			new AsyncTaskImageLoad4(imageView).execute(url);
		} else {
			imageView.setImageBitmap(HomepageActivity.imgmap.get(url));
		}
		// 点击广告：有活动的打开活动商品，有分类的打开分类商品，都没有的不跳转
		final HashMap<String, String> ad = adlist.get(position);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GoodsListActivity.class);
				// A non-empty promotionId takes priority over categoryId. An ad with neither does
				// nothing when tapped.
				if (ad.get("promotionId") != null && !"".equals(ad.get("promotionId"))) {
					intent.putExtra("type", "promotion");
					intent.putExtra("promotionId", ad.get("promotionId"));
				} else if (ad.get("categoryId") != null && !"".equals(ad.get("categoryId"))) {
					intent.putExtra("type", "category");
				} else {
					return;
				}
				// id always comes from categoryId, so a promotion ad passes its categoryId,
				// possibly null, as id; name comes from adTitle.
				intent.putExtra("id", ad.get("categoryId"));
				intent.putExtra("name", ad.get("adTitle"));
				mContext.startActivity(intent);
			}
		});
		// The pager expects the view to be added to the container here and removed again in
		// destroyItem.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
