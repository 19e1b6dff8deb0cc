package com.my.file.free;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.my.file.free.receiver.HomeWatcherReceiver;
import com.my.file.free.util.ClickThrottle;

/**
 * Base of the app's screens. Subclasses set their own content view. It gives them a click throttle
 * (one object under the names clickFilter, clickChecker and fastClickChecker) and an onHomePressed
 * hook called when the home key is pressed while the screen exists.
 */
public class BaseActivity extends AppCompatActivity {

    protected Activity activity;
    protected ClickThrottle clickFilter;
    protected ClickThrottle clickChecker;
    protected ClickThrottle fastClickChecker;
    private HomeWatcherReceiver homeWatcher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        clickFilter = new ClickThrottle();
        clickChecker = clickFilter;
        fastClickChecker = clickFilter;
        homeWatcher = new HomeWatcherReceiver();
        homeWatcher.setListener(new HomeWatcherReceiver.HomeWatcherListener() {
            @Override
            public void onHomePressed() {
                BaseActivity.this.onHomePressed();
            }
        });
        homeWatcher.register(getApplicationContext(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * For the tip screens that float as a card over what is behind them; called before
     * setContentView.
     */
    protected void initWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * For the screens whose own action bar row is drawn in colorPrimary: the status bar takes the
     * same colour. Called after setContentView.
     */
    protected void setupWindow() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    protected void initActionBar() {
        setupWindow();
    }

    protected void initContentView() {
        setupWindow();
    }

    /**
     * Subclasses override this hook; the base does nothing.
     */
    protected void onHomePressed() {
    }

    @Override
    protected void onDestroy() {
        if (homeWatcher != null) {
            homeWatcher.unregister(getApplicationContext());
            homeWatcher = null;
        }
        super.onDestroy();
    }
}
