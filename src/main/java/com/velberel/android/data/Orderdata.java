/*
 * Pairs one order's field map with its list of goods-row maps; both getters return the exact
 * references passed to the constructor.
 */
package com.velberel.android.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一个订单：订单信息和它的商品行。
 */
public class Orderdata {
	private HashMap<String, String> map;
	private ArrayList<HashMap<String, String>> list;

	public Orderdata(HashMap<String, String> map, ArrayList<HashMap<String, String>> list) {
		this.map = map;
		this.list = list;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public ArrayList<HashMap<String, String>> getList() {
		return list;
	}
}
