package com.my.file.free.function.tip.view;

import android.widget.RelativeLayout;

import com.my.file.free.TheApplication;

/**
 * Base of the tip layers shown over other apps; built on the application context, since a layer
 * lives outside any activity.
 */
public class TipLayer extends RelativeLayout {

    public TipLayer() {
        super(TheApplication.getAppContext());
    }
}
