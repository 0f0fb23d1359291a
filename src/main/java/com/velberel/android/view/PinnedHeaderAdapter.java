/*
 * Adapts parallel lists to a ListView in which some positions are section header rows and the rest
 * are entries with an image. mListPinyin sets the count and is searched for section letters;
 * mListItems supplies row text, mListImgs image URLs, and mListSectionPos the header positions, so
 * all must share indexes. Through IPinnedHeader and onScroll it tells a PinnedHeaderListView which
 * section letter to pin and whether the next header is pushing it up. getView reuses bitmaps in
 * SearchActivity.imgmap or starts AsyncTaskImageLoad2.
 */
package com.velberel.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.R;
import com.velberel.android.activity.maintabs.SearchActivity;

import java.util.ArrayList;
import java.util.Locale;

public class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader, Filterable {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
	int mCurrentSectionPosition = 0;
	int mNextSectionPostion = 0;
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<Integer> mListSectionPos;
	ArrayList<String> mListItems;
	ArrayList<String> mListPinyin;
	ArrayList<String> mListImgs;

	public PinnedHeaderAdapter(Context context, ArrayList<String> listItems,
			ArrayList<String> listPinyin ,ArrayList<String> listImgs, ArrayList<Integer> listSectionPos) {
		mContext = context;
		mListItems = listItems;
		mListPinyin = listPinyin;
		mListImgs = listImgs;
		mListSectionPos = listSectionPos;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mListPinyin.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !mListSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return mListPinyin.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Equal pinyin strings share an id.
		return mListPinyin.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("aaa", "PinnedHeaderAdapter:" + position
				+ "   SearchActivity.marklist.size():"
				+ SearchActivity.marklist.size());
		int type = getItemViewType(position);
		Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(),
				"iconfont/iconfont.ttf");

		ViewHolder holder = new ViewHolder();
		switch (type) {
		case TYPE_ITEM:
			convertView = mLayoutInflater.inflate(R.layout.row_view, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.row_img);
			holder.row_youjian = (TextView) convertView
					.findViewById(R.id.row_youjian);
			holder.row_list=(MyListView) convertView.findViewById(R.id.row_list);
			
			break;
		case TYPE_SECTION:
			convertView = mLayoutInflater.inflate(R.layout.section_row_view,
					null);// 大写字母的的row
			break;
		}

		// Both row layouts provide R.id.row_title, so the title is found for either type.
		holder.textView = (TextView) convertView.findViewById(R.id.row_title);
		convertView.setTag(holder);

		if (type == TYPE_ITEM) {
			// Bitmaps are looked up by list position; a miss starts a download for the URL at the
			// same index of mListImgs.
			if (SearchActivity.imgmap.get(position) == null) {
				LoadImage(holder.imageView, mListImgs.get(position), position);
			} else {
				// Color 0 is fully transparent, clearing any placeholder background.
				holder.imageView.setBackgroundColor(0);
				holder.imageView.setImageBitmap(SearchActivity.imgmap
						.get(position));

			}
			holder.row_youjian.setTypeface(iconfont);

		}

		holder.textView.setText(mListItems.get(position).toString());
		return convertView;
	}

	private void LoadImage(ImageView img, String path, int position) {
		AsyncTaskImageLoad2 async = new AsyncTaskImageLoad2(img, position);
		async.execute(new String[] { path });
	}

	// for sections

	@Override
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0 || position < 0) {
			return PINNED_HEADER_GONE;
		}

		// A header row itself shows no pinned header.
		if (mListSectionPos.indexOf(position) != -1) {
			return PINNED_HEADER_GONE;
		}

		mCurrentSectionPosition = getCurrentSectionPosition(position);
		mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);

		// Example: headers sit at 0, 5 and 9, and position 4's first letter names the header at 0.
		// The next header is 5, and 4 == 5 - 1, so the pinned header is PUSHED_UP; position 3
		// gives VISIBLE.
		if (mNextSectionPostion != -1
				&& position == mNextSectionPostion - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}

		return PINNED_HEADER_VISIBLE;
	}

	public int getCurrentSectionPosition(int position) {
		// Relies on each header row's pinyin entry being exactly its first letter in upper case,
		// since indexOf needs an equal string; no match gives -1.
		String listChar = mListPinyin.get(position).toString().substring(0, 1)
				.toUpperCase(Locale.getDefault());
		return mListPinyin.indexOf(listChar);
	}

	public int getNextSectionPosition(int currentSectionPosition) {
		int indexOfSecPostions = mListSectionPos.indexOf(currentSectionPosition);
		if (indexOfSecPostions + 1 < mListSectionPos.size()) {
			return mListSectionPos.get(indexOfSecPostions + 1);
		}
		// For the last section the same position comes back, so rows after it stay VISIBLE.
		return mListSectionPos.get(indexOfSecPostions);
	}

	@Override
	public void configurePinnedHeader(View v, int position) {
		TextView header = (TextView) v;
		mCurrentSectionPosition = getCurrentSectionPosition(position);

		final String title = mListPinyin.get(mCurrentSectionPosition).toString();
		header.setText(title);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView is told the first visible position; other lists ignore the
		// call.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public static class ViewHolder {

		public TextView textView;
		public ImageView imageView;
		public TextView row_youjian;
		public MyListView row_list;

	}

	@Override
	public Filter getFilter() {
		// mContext must be a SearchActivity, or the cast throws. The filter is an inner instance
		// bound to that activity.
		return ((SearchActivity) mContext).new ListFilter();

	}

}
