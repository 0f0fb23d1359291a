/*
 * Holds one order's logistics data as given to the constructor: a header map of string fields, a
 * list of status-row maps and a list of goods-row maps.
 */
package com.velberel.android.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一个订单的物流信息：订单头、物流状态行、商品行。
 */
public class Logisticdata {
	private HashMap<String, String> map;
	private ArrayList<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> goodslist;

	/**
	 * Each getter returns the same object passed in here, so a change made through a getter is
	 * seen by every holder of that object.
	 */
	public Logisticdata(HashMap<String, String> map, ArrayList<HashMap<String, String>> list,
			ArrayList<HashMap<String, String>> goodslist) {
		this.map = map;
		this.list = list;
		this.goodslist = goodslist;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public ArrayList<HashMap<String, String>> getList() {
		return list;
	}

	public ArrayList<HashMap<String, String>> getGoodslist() {
		return goodslist;
	}
}
