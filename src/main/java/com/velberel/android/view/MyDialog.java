/*
 * Loading dialog that shows layout_dialog; a touch outside it does not dismiss it.
 */
package com.velberel.android.view;

import android.app.Dialog;
import android.content.Context;

import com.velberel.R;

/**
 * 请求时显示的加载框。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.layout_dialog);
		setCanceledOnTouchOutside(false);
	}
}
