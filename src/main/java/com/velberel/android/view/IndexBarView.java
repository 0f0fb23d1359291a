/*
 * Draws one letter per section down the bar, each in an equal-height cell, and maps a touch to the
 * section under the finger. Sections are positions in the item list set through setData. A touch
 * on a section other than the last one reported calls the filter with that section's list position
 * and letter.
 */
package com.velberel.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velberel.R;

import java.util.ArrayList;

/**
 * 列表右侧的字母索引条:竖排画出各组的字母,按下或拖动时选中所在字母,
 * 通过 IIndexBarFilter(即 PinnedHeaderListView)让列表跳到该组并显示预览。
 */
public class IndexBarView extends View {

	private IIndexBarFilter mFilter;
	private ArrayList<String> mListItems;
	private ArrayList<Integer> mListSectionPos;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mTouched;
	/**
	 * Last section reported during the current touch; it is -1 between touches, so pressing the
	 * same letter again reports it again.
	 */
	private int mSelected = -1;

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#666666"));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(getResources().getDimension(R.dimen.index_bar_view_text_size));
	}

	public void setData(PinnedHeaderListView listView, ArrayList<String> listItems, ArrayList<Integer> listSectionPos) {
		mFilter = listView;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		invalidate();
	}

	private int sectionCount() {
		return mListSectionPos == null ? 0 : mListSectionPos.size();
	}

	private String letter(int section) {
		// A position outside the item list draws as an empty string instead of throwing.
		int pos = mListSectionPos.get(section);
		return pos >= 0 && pos < mListItems.size() ? mListItems.get(pos) : "";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = sectionCount();
		if (count == 0) {
			return;
		}
		if (mTouched) {
			canvas.drawColor(0x22000000);
		}
		float cell = getHeight() / (float) count;
		// ascent is negative, so this centres the text vertically in its cell.
		float baseline = (cell - mPaint.ascent() - mPaint.descent()) / 2;
		for (int i = 0; i < count; i++) {
			canvas.drawText(letter(i), getWidth() / 2f, i * cell + baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mTouched = true;
			int count = sectionCount();
			if (count > 0 && getHeight() > 0) {
				// With 4 sections on a 400-pixel bar, y 250 gives section 2; a y above or below
				// the bar is clamped to the first or last section.
				int section = (int) (event.getY() * count / getHeight());
				section = Math.max(0, Math.min(count - 1, section));
				if (section != mSelected && mFilter != null) {
					mSelected = section;
					mFilter.filterList(event.getY(), mListSectionPos.get(section), letter(section));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouched = false;
			mSelected = -1;
			break;
		}
		invalidate();
		// Always consumes the event and redraws, so the pressed background follows mTouched.
		return true;
	}
}
