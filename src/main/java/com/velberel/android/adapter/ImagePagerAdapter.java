package com.velberel.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velberel.android.activity.maintabs.HomepageActivity;
import com.velberel.android.data.CacheSetting;
import com.velberel.android.view.AsyncTaskImageLoad4;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页广告轮播：每条广告一页，显示 adPic 图片。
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
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
