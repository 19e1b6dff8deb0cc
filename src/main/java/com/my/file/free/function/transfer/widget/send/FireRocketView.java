/*
 * Inflates a layout holding a rocket's fire and fire-light images and exposes both as public
 * fields, hidden at first so that callers can show them when needed.
 */
package com.my.file.free.function.transfer.widget.send;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.file.free.R;

public class FireRocketView extends RelativeLayout {

    public ImageView fireView;
    public ImageView fireLightView;

    public FireRocketView(Context context) {
        this(context, null);
    }

    public FireRocketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FireRocketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View contentView = mInflater.inflate(R.layout.create_net_fire_rocket_view, this, true);
        fireView = contentView.findViewById(R.id.rocket_view_fire);
        fireLightView = contentView.findViewById(R.id.rocket_view_fire_light);
        // Both start hidden, and nothing in this class shows them again, so callers toggle them
        // through the public fields.
        fireView.setVisibility(GONE);
        fireLightView.setVisibility(GONE);
    }
}
