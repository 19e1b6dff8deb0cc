/*
 * Builds its three children in code, stacked vertically and centred in the order icon, title,
 * count. It reads the icon and title once from the layout attributes, and only the count can
 * change afterwards.
 */
package com.my.file.free.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;

/**
 * A home category tile: icon, title and the number of files of that category. Icon and title
 * come from the layout (HomeItemView styleable); the count is set by the home screen.
 */
public class HomeItemView extends LinearLayout {

    /**
     * Only the count is kept as a field; the icon and title are never changed after construction.
     */
    private final TextView countView;

    public HomeItemView(Context context) {
        this(context, null);
    }

    public HomeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        ImageView iconView = new ImageView(context);
        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF333333);
        // Sizes are in sp, so they follow the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        countView = new TextView(context);
        countView.setGravity(Gravity.CENTER);
        countView.setTextColor(0xFF888888);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // A view created from code has no attributes, which leaves the icon and title empty.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeItemView);
            iconView.setImageDrawable(a.getDrawable(R.styleable.HomeItemView_itemIcon));
            titleView.setText(a.getString(R.styleable.HomeItemView_itemTitle));
            // The TypedArray must be recycled once its values have been read.
            a.recycle();
        }
        addView(iconView);
        addView(titleView);
        addView(countView);
    }

    public void setItemCount(String count) {
        countView.setText(count);
    }
}
