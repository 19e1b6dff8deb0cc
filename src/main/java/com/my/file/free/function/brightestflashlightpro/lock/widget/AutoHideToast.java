/*
 * Shows a short message over a parent view and hides it 2.1 seconds after the latest call. On
 * first use the ViewStub is inflated, and the toast and its text view are then looked up in the
 * parent. HideRunnable later sets the toast GONE. A call while the toast is visible only swaps the
 * text and restarts the timer. A hidden toast fades in over 100 ms first.
 */
package com.my.file.free.function.brightestflashlightpro.lock.widget;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.my.file.free.R;

public class AutoHideToast {

    private HideRunnable hideTask = new HideRunnable();
    private View         toastView;
    private View         parentView;
    private TextView     messageView;
    private ViewStub     viewStub;

    public AutoHideToast(View parentView, ViewStub stub) {
        this.parentView = parentView;
        this.viewStub = stub;
    }

    public void showMessage(int res) {
        if (toastView == null) {
            inflateToast();
        }
        if (toastView.isShown()) {
            // Removing before posting leaves only one pending hide, so each call restarts the full
            // 2.1 seconds.
            toastView.removeCallbacks(hideTask);
            toastView.postDelayed(hideTask, 2100);
            messageView.setText(res);
        } else {
            toastView.setAlpha(0f);
            toastView.setVisibility(View.VISIBLE);
            toastView.animate().alpha(1f).setDuration(100);
            toastView.removeCallbacks(hideTask);
            toastView.postDelayed(hideTask, 2100);
            messageView.setText(res);
        }
    }

    private void inflateToast() {
        viewStub.inflate();
        toastView = parentView.findViewById(R.id.toast);
        messageView = (TextView) parentView.findViewById(R.id.toast_message);
    }

    private class HideRunnable implements Runnable {

        @Override
        public void run() {
            if (toastView != null) {
                toastView.removeCallbacks(this);
                toastView.setVisibility(View.GONE);
            }
        }
    }
}
