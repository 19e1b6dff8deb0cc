package com.my.file.free.home;

import android.content.Context;

/**
 * Ends a guide screen when the user leaves it by a system key: the home key finishes the guide,
 * the recent-apps key cancels it. Runs between start() and stop().
 */
public class HomeGuide {

    private final HomeKeyHelper helper;
    private Callback callback;

    public HomeGuide(Context context) {
        helper = new HomeKeyHelper(context);
        helper.setListener(new HomeKeyHelper.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onRecentPressed() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        helper.register();
    }

    public void stop() {
        helper.unregister();
    }

    public interface Callback {
        void onFinish();

        void onCancel();
    }
}
