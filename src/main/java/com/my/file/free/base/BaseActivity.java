/*
 * Base activity whose onCreate sets the window format, layout, click throttle and two broadcast
 * receivers, then hands over to subclasses through initViews and initData; onDestroy releases the
 * receivers. Subclasses supply getLayoutId and may override onContentSet, onHomePressed and
 * onClick. The home watcher listens for ACTION_CLOSE_SYSTEM_DIALOGS and forwards to onHomePressed.
 */
package com.my.file.free.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.my.file.free.receiver.HomeWatcherReceiver;
import com.my.file.free.util.ClickThrottle;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Activity activity;
    protected ClickThrottle helper;
    protected BroadcastReceiver localeReceiver;
    private HomeWatcherReceiver homeWatcher;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // onContentSet runs right after setContentView, before activity, helper and the receivers
        // are set, so overrides must not rely on them.
        setContentView(getLayoutId());
        onContentSet();
        activity = this;
        helper = new ClickThrottle();
        registerLocaleReceiver();
        homeWatcher = new HomeWatcherReceiver();
        homeWatcher.setListener(new HomeWatcherReceiver.HomeWatcherListener() {
            @Override
            public void onHomePressed() {
                BaseActivity.this.onHomePressed();
            }
        });
        // Registration is guarded by isRegistered and uses the application context, which
        // onDestroy must also use to unregister.
        if(!homeWatcher.isRegistered())
        homeWatcher.register(getApplicationContext(),new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        initViews();
        initData();
    }

    /**
     * Called when the watcher reports the home key; it does nothing by default.
     */
    protected void onHomePressed(){}

    protected void onContentSet() {
    }

    //语言本地化变化接收广播
    private void registerLocaleReceiver() {
        // The receiver does nothing on a locale change; it is registered on this activity and
        // removed in onDestroy.
        localeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        registerReceiver(localeReceiver, filter);
    }

    @Override
    public void onClick(View v) {
    }

    protected <Z extends View> Z findView(int resId) {
        // Unchecked cast: a wrong target type shows up as a ClassCastException at the caller's
        // assignment.
        return (Z) findViewById(resId);
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract int getLayoutId();

    @Override
    protected void onDestroy() {
        if (localeReceiver != null) unregisterReceiver(localeReceiver);
        // Set before super.onDestroy so isDestroyed reports true on API levels below 17.
        destroyed = true;
        if(helper != null) helper = null;
        if(homeWatcher != null && homeWatcher.isRegistered()){
            homeWatcher.unregister(getApplicationContext());
            homeWatcher = null;
        }

        super.onDestroy();
    }

    protected boolean destroyed;
    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists from API 17; older versions rely on the flag set in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= 17) return super.isDestroyed();
        return destroyed;
    }
}
