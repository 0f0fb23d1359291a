/*
 * Lets a list ask its adapter which of three header states a position has, and fill the header
 * view.
 */
package com.velberel.android.view;

import android.view.View;

/**
 * 浮动header接口
 */
public interface IPinnedHeader {
    public int PINNED_HEADER_GONE = 0;
    public int PINNED_HEADER_VISIBLE = 1;
    public int PINNED_HEADER_PUSHED_UP = 2;

    public int getPinnedHeaderState(int position);

    public void configurePinnedHeader(View v, int position);

}
