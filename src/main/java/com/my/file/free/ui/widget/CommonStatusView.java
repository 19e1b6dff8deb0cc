/*
 * Pairs an icon with a text label inflated from view_status, takes their starting values from the
 * CommonStatusView styleable attributes given in XML, and lets code replace both at once through
 * setStatus.
 */
package com.my.file.free.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;

public class CommonStatusView extends LinearLayout {

	private ImageView	icon;
	private TextView	label;

	Context	context;

	public CommonStatusView(Context context) {
		this(context, null);
	}

	public CommonStatusView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs,0);
	}

	public CommonStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		setCustomAttributes(attrs);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		View.inflate(context, R.layout.view_status, this);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonStatusView);
		// Reads the icon from index 1 and the label from index 0 of the styleable; without an icon
		// attribute the colour resource theme_background_color is set as the image, and a missing
		// label gives null, which the TextView shows as empty text.
		int iconId = typedArray.getResourceId(1, R.color.theme_background_color);
		String labelText = typedArray.getString(0);
		typedArray.recycle();

		icon = (ImageView)findViewById(R.id.iv_status);
		icon.setImageResource(iconId);

		label = (TextView)findViewById(R.id.tv_status);
		label.setText(labelText);
	}

	public void setStatus(String text, @DrawableRes int iconResId) {
		icon.setImageResource(iconResId);
		label.setText(text);
	}
}
