/*
 * Manages one shared payment progress dialog across the app through static state. Show calls
 * create or reuse the dialog for the given activity, colour it teal or red, and set the message;
 * dismissProgress hides it from any thread by posting to the main looper. The activity is held
 * only through a WeakReference, so the helper does not keep a finished screen alive.
 */
package com.base.pay.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.pay.R;

import java.lang.ref.WeakReference;

import unnamed.PayProgressDialog;

/**
 * ProgressDialogHelper
 *
 */
public class ProgressDialogHelper {
    private static PayProgressDialog progressDialog;
    private static WeakReference<Activity> activityRef;
    private static Handler handler;
    public static final int tealColor = Color.parseColor("#009688");
    public static final int redColor = Color.parseColor("#FFF12937");

    /**
     * The handler is created lazily on the main looper, so callers on background threads, such as
     * HTTP callbacks, can dismiss safely.
     */
    public static void dismissProgress() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The field is cleared after dismissal, so the next show builds a fresh dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignore) {
                    }
                    progressDialog = null;
                }
            }
        });
    }

    private static void showDialog(Activity activity, boolean cancelable, int color, String message) {
        if (activity == null) {
            return;
        }

        // An existing dialog is kept only while it is showing for this same activity. A hidden
        // one, or one tied to another or a collected activity, is dropped, so a dialog never
        // outlives its window's owner.
        if (progressDialog != null && (!progressDialog.isShowing() || activityRef == null || activityRef.get() != activity)) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignore) {
            }
            progressDialog = null;
        }
        activityRef = new WeakReference<>(activity);
        Activity weakReferenceActivity = activityRef.get();
        if (weakReferenceActivity == null || weakReferenceActivity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new PayProgressDialog(weakReferenceActivity, color);
        }
        // A second show for the same activity while the dialog is visible changes nothing, so the
        // first call's colour, message and cancelable flag stay in effect.
        if (!progressDialog.isShowing() && !weakReferenceActivity.isFinishing()) {
            progressDialog.show();
            if (!TextUtils.isEmpty(message)) {
                progressDialog.setMessageText(message);
            } else {
                // An empty or null message falls back to the default progress string resource.
                progressDialog.setMessageText(activity.getResources().getString(R.string.pay_progress_dialog_message));
            }
            progressDialog.setDismissible(cancelable);
        }
    }

    private static void showDialogWithColor(Activity activity, boolean cancelable, int color) {
        showDialog(activity, cancelable, color, "");
    }

    public static void showDefault(Activity activity, boolean cancelable) {
        showDialogWithColor(activity, cancelable, Color.parseColor("#009688"));
    }

    public static void showWithMessage(Activity activity, boolean isCancelable, String message) {
        showDialog(activity, isCancelable, tealColor, message);
    }

    public static void showError(Activity activity, boolean cancelable) {
        showDialogWithColor(activity, cancelable, redColor);
    }

}
