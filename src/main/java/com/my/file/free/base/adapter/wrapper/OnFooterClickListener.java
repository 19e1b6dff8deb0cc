/*
 * Callback for a footer click, given the view and its footer index.
 */
package com.my.file.free.base.adapter.wrapper;

import android.view.View;

/**
 * 点击回调
 */

public interface OnFooterClickListener {
    void onFooterClick(View view, int position);
}
