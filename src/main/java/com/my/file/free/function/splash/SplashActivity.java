/*
 * Shows the splash layout and closes itself 500 ms after resuming; pausing cancels the pending
 * close, and the next resume starts a new 500 ms wait.
 */
package com.my.file.free.function.splash;

import android.os.Bundle;
import android.os.Handler;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;

public class SplashActivity extends BaseActivity {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null handler means no close is pending, since onPause clears it.
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }


}
