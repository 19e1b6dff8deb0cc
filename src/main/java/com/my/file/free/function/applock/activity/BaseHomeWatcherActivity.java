/*
 * Forwards Home key presses to onHomePressed while the activity is in the foreground. Each
 * onResume creates a HomeWatcherReceiver for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts; onPause and
 * onDestroy unregister and drop it, so subclasses that override onHomePressed get calls only
 * between resume and pause.
 */
package com.my.file.free.function.applock.activity;

import android.content.Intent;
import android.content.IntentFilter;

import com.my.file.free.BaseActivity;
import com.my.file.free.receiver.HomeWatcherReceiver;

/**
 * 监听 Home Key 点击事件
 */

public class BaseHomeWatcherActivity extends BaseActivity {

    private HomeWatcherReceiver homeWatcher;

    @Override
    protected void onResume() {
        super.onResume();
        homeWatcher = new HomeWatcherReceiver();
        homeWatcher.setHomeWatcherListener(new HomeWatcherReceiver.HomeWatcherListener() {
            @Override
            public void onHomeKeyPressed() {
                onHomePressed();
            }
        });
        if (!homeWatcher.isRegistered())
            homeWatcher.register(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homeWatcher != null && homeWatcher.isRegistered()) {
            homeWatcher.unregister(this);
            homeWatcher = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers a receiver still registered at destruction; once onPause has cleared the field,
        // this does nothing.
        if (homeWatcher != null && homeWatcher.isRegistered()) {
            homeWatcher.unregister(this);
            homeWatcher = null;
        }
    }

    protected void onHomePressed() {
    }
}
