/*
 * Wraps a ViewStub that holds the clean result and ad views. The first showResult inflates it,
 * keeps both views and links the result view's hidden callback back to hideResult; later calls
 * reuse the kept views. release detaches that listener and stops the result view's animation.
 */
package com.my.file.free.function.brightestflashlightpro.lock.clean;

import android.view.View;
import android.view.ViewStub;

import com.my.file.free.R;
import com.my.file.free.function.brightestflashlightpro.ui.setting.speedup.view.CleanResultView;

/**
 * Shows the "memory cleaned" banner of the lock-screen clean. Its views come from the stub on the
 * first showResult; until then getResultView and getAdView give null.
 */
public class CleanResultManager {
    private ViewStub stub;
    private CleanResultView resultView;
    private CleanAdView adView;

    public CleanResultManager(View parent, ViewStub stub) {
        this.stub = stub;
    }

    public void showResult(int cleanedMemory) {
        if (resultView == null && stub != null) {
            View inflated = stub.inflate();
            // A ViewStub can be inflated only once, so the reference is dropped and later calls go
            // straight to the kept views.
            stub = null;
            resultView = (CleanResultView) inflated.findViewById(R.id.lock_clean_result_view);
            adView = (CleanAdView) inflated.findViewById(R.id.lock_clean_ad_view);
            resultView.setListener(new CleanResultView.Listener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onHidden() {
                    hideResult();
                }
            });
        }
        if (resultView != null) {
            resultView.setCleanResultData(cleanedMemory);
            resultView.show();
        }
    }

    public void hideResult() {
        // The hide runs only while the view is visible, so a repeated call does nothing.
        if (resultView != null && resultView.getVisibility() == View.VISIBLE) {
            resultView.hide();
        }
    }

    public void release() {
        if (resultView != null) {
            resultView.setListener(null);
            resultView.animate().cancel();
        }
    }

    public CleanResultView getResultView() {
        return resultView;
    }

    public CleanAdView getAdView() {
        return adView;
    }
}
