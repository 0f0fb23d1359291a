package com.velberel.android.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shell: its later issue completes it.
 */
public class HorizontalScrollViewAdapter {

	public HorizontalScrollViewAdapter(Context context, ArrayList<HashMap<String, String>> list, String id) {
	}
}
