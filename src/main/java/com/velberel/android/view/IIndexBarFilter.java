/*
 * Callback receiving a drag position, a flag and a character for filtering.
 */
package com.velberel.android.view;

public interface IIndexBarFilter {
	public void filterList(float dragPos, int filterFlag, String Chatchar);
}
