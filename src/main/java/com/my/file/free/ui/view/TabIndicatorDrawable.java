/*
 * Paints a white bar along the bottom edge of a host view, between two horizontal positions the
 * host keeps in private int fields named indicatorLeft and indicatorRight. The constructor fixes
 * the colour and the side inset once, while draw reads both fields again on every pass, so the bar
 * follows the host's current values.
 */
package com.my.file.free.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.util.BitmapDisplayUtils;
import com.my.file.free.util.DensityUtil;

import java.lang.reflect.Field;

public class TabIndicatorDrawable extends Drawable {
	View hostView;
	int horizontalInset;
	float indicatorHeight;
	float inset;
	Paint paint;

	public TabIndicatorDrawable(View view) {


		hostView = view;
		paint = new Paint();
		paint.setColor(hostView.getResources().getColor(R.color.white));
		float f = hostView.getResources().getDisplayMetrics().density;
		inset = 0.0F * f;
		indicatorHeight = f * 5F;
		// Inset on each side is a third of the screen width minus the value
		// BitmapDisplayUtils.dpToPx returns for 15, halved with integer division; e.g. 1080 pixels
		// wide and 45 gives (360 - 45) / 2 = 157.
		horizontalInset = ((hostView.getContext().getResources().getDisplayMetrics().widthPixels / 3) - BitmapDisplayUtils.dpToPx(15F)) / 2;
	}

	public int getOpacity() {
		return 0;
	}

	public void setAlpha(@IntRange(from = 0L, to = 255L) int alpha) {

	}

	public void setColorFilter(@Nullable ColorFilter colorfilter) {

	}

	// Draws the underline between the host view's indicator bounds, which are read by reflection.
	public void draw(@NonNull Canvas canvas) {
		int leftInt = readIntField("indicatorLeft");
		int rightInt = readIntField("indicatorRight");
		float f = hostView.getHeight();
		// A failed read gives 0 for both fields, which fails rightInt > leftInt, so nothing is
		// drawn; e.g. 360 and 720 with an inset of 157 give a bar from 517 to 563.
		if (leftInt >= 0 && rightInt > leftInt) {

			canvas.drawRect(leftInt+horizontalInset, (float)hostView.getHeight()-DensityUtil.dpToPx((float)4), rightInt-horizontalInset, (float)hostView.getHeight(), paint);

		}
	}

	// Reads an int field of the host view by name; 0 if it cannot be read.
	int readIntField(String s) {
		int k = 0;
		try {
			// getDeclaredField only searches the host's exact runtime class, so a field declared
			// in a superclass is not found.
			Field field = hostView.getClass().getDeclaredField(s);
			field.setAccessible(true);
			k =  ((Integer) (field.get(hostView))).intValue();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return k;
	}
}
