/*
 * Plain RelativeLayout whose show and hide methods leave the view unchanged; every constructor
 * chains to the three-argument one.
 */
package com.my.file.free.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CommonLoadingView extends RelativeLayout {

	public CommonLoadingView(Context context) {
		this(context, null);
	}

	public CommonLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void show() {
	}

	public void hide() {
	}
}
