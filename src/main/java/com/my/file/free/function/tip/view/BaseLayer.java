/*
 * Base RelativeLayout whose constructor calls the abstract setup. Subclasses build their content
 * there, but setup runs before their own field initializers and constructor bodies.
 */
package com.my.file.free.function.tip.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseLayer extends RelativeLayout {

    public BaseLayer(@NonNull Context context) {
        super(context);
        setup(context);
    }

    public abstract void setup(Context context);

    protected final void inflateLayout(@LayoutRes int layoutId) {
        inflate(getContext(), layoutId, this);
    }

    /**
     * Unchecked cast: a view of another type fails only at the caller's assignment.
     */
    protected final <T extends View> T findChild(@IdRes int viewId) {
        return (T) findViewById(viewId);
    }
}
