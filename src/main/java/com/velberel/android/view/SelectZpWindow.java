/*
 * Builds a full-width, focusable popup from the seckilldialog layout with two option views. Both
 * views report clicks to the listener passed in, and the popup closes when a touch is released
 * above the inner pop_layout panel.
 */
package com.velberel.android.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velberel.R;

/**
 * 选择支付方式pw
 * 
 */
public class SelectZpWindow extends PopupWindow {

	private View mMenuView;
	private LinearLayout zfbpay;
	private LinearLayout wxpay;
	
	
	public SelectZpWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.seckilldialog, null);
		zfbpay = (LinearLayout) mMenuView.findViewById(R.id.zfbpay);
		wxpay = (LinearLayout) mMenuView.findViewById(R.id.wxpay);
		
		//设置按钮监听
		zfbpay.setOnClickListener(itemsOnClick);
		// The same listener serves both options, so it has to tell them apart by the clicked view.
		wxpay.setOnClickListener(itemsOnClick);
		
		//设置SelectZpWindow的View
		this.setContentView(mMenuView);
		//设置SelectZpWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		//设置SelectZpWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置SelectZpWindow弹出窗体可点击
		this.setFocusable(true);
		//设置SelectZpWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x33000000);
		//设置SelectZpWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// Compares the release y with pop_layout's top: with a top of 600, releasing at y
				// 300 dismisses and releasing at 700 keeps the popup.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Returning true consumes every touch on the root view, not only the releases
				// outside the panel.
				return true;
			}
		});

	}

}
