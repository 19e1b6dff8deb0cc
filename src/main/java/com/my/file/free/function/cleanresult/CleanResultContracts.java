/*
 * Groups the interfaces that link the clean-result screen to its presenter: lifecycle, intent,
 * back and animation-end events go to the presenter, and ads and finish requests come back to the
 * view.
 */
package com.my.file.free.function.cleanresult;

import android.content.Context;
import android.content.Intent;

import unnamed.AdSlot;

public class CleanResultContracts {
    interface ContextProvider {
        public Context getContext();
    }

    interface ResultPresenter {
        public void resume();

        public void handleIntent(Intent intent);

        public void handleBackPressed(boolean shouldDispatchBackToPanel);

        public void pause();

        public void destroy();

        /**
         * Called by the activity when its fade-in animation ends, including when that animation is
         * cancelled.
         */
        public void onResultAnimationEnd();
    }

    interface ResultView {
        public void onAdLoaded(AdSlot adSlot);

        public void finishScreen();
    }
}
