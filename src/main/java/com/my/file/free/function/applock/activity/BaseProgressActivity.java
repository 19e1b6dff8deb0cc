/*
 * Places a centered spinning progress wheel over whatever layout a subclass sets. Each
 * setContentView override calls the base version first, then initProgress attaches a 60 dp wheel
 * with a 3 dp blue bar to the android.R.id.content frame; another call adds another wheel, and the
 * field keeps the latest one. showProgress and hideProgress start and stop the spinning and are
 * marked for the UI thread, and onDestroy stops a running wheel before the base teardown.
 */
package com.my.file.free.function.applock.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.ContentFrameLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.my.file.free.commomview.ProgressWheel;
import com.my.file.free.util.Logger2;

/**
 * 基类
 */

public abstract class BaseProgressActivity extends BaseHomeWatcherActivity {

    private ProgressWheel progressWheel;
    private final String tag = "BaseProgressActivity";

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initProgress();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initProgress();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initProgress();
    }

    protected void initProgress() {
        // The content frame is looked up only after the base setContentView has installed the
        // layout; if it is null, no wheel is created and every progress call does nothing.
        ContentFrameLayout contentView = (ContentFrameLayout) findViewById(android.R.id.content);
        if (contentView != null) {
            progressWheel = new ProgressWheel(this);
            // Converts 60 dp to pixels for the current density; on a screen with density 3.0 this
            // gives 180 px per side.
            int width_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
                    .getDisplayMetrics());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width_height, width_height);
            params.gravity = Gravity.CENTER;
            progressWheel.setLayoutParams(params);
            progressWheel.setBarColor(0xff0d96fc);
            progressWheel.setBarWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
                    .getDisplayMetrics()));
            Logger2.info(tag, String.valueOf(width_height));
            contentView.addView(progressWheel);
        }
    }

    @UiThread
    protected void showProgress() {
        // Skips when the wheel is already spinning, so repeated calls do not restart it.
        if (progressWheel != null && !isProgressShowing()) {
            progressWheel.startSpin();
        }
    }

    protected boolean isProgressShowing() {
        return progressWheel != null ? progressWheel.isSpinning() : false;
    }

    @UiThread
    protected void hideProgress() {
        if (progressWheel != null) {
            progressWheel.stopSpin();
        }
    }

    @Override
    protected void onDestroy() {
        if (isProgressShowing()) {
            hideProgress();
        }
        super.onDestroy();
    }
}
