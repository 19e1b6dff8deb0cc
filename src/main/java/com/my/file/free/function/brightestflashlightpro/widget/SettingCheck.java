package com.my.file.free.function.brightestflashlightpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The on/off mark of a settings row; "on" is shown as the selected state of its image.
 */
public class SettingCheck extends ImageView {

    public SettingCheck(Context context) {
        super(context);
    }

    public SettingCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheck(boolean check) {
        setSelected(check);
    }
}
