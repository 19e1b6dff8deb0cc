/*
 * Callback for a header click, given the view and its header index.
 */
package com.my.file.free.base.adapter.wrapper;

import android.view.View;

/**
 * 点击回调
 */

public interface OnHeaderClickListener {

    void onHeaderClick(View view, int position);
}
