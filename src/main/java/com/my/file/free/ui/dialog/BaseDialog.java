/*
 * Common dialog base: every constructor ends in the themed one, which keeps the owning activity
 * for resource lookups and lets a tap outside the dialog cancel it.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.my.file.free.R;

/**
 * 弹窗基类
 */
public abstract class BaseDialog extends Dialog {

    protected Activity activity;

    public BaseDialog(Activity activity) {
        this(activity, false);
    }

    public BaseDialog(Activity activity, boolean isTransparent) {
        this(activity, R.style.base_dialog_theme, isTransparent);
    }

    public BaseDialog(Activity activity, int theme, boolean isTransparent) {
        super(activity, theme);
        this.activity = activity;
        // 默认点击空白处可隐藏
        setCanceledOnTouchOutside(true);
    }

    public void setSize(int width, int height) {
        getWindow().setLayout(width, height);
    }

    /**
     * Strings are resolved through the activity passed at construction, so they follow its
     * resources.
     */
    protected String getResString(int resId) {
        return activity.getString(resId);
    }
}
