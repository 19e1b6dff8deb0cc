/*
 * Defines three roles for the pattern lock screen. A presenter receives drawing, button, submit
 * and exit events. A view is driven by that presenter through stages and messages. A host stores
 * the question, answer and pattern, and runs tasks later or on the UI thread. PatternLockPresenter
 * and LockHostImpl implement the presenter and the host.
 */
package unnamed;

import com.my.file.free.function.applock.view.PatternView;

import java.util.List;

/**
 * MVP contracts for the pattern lock screen.
 */
public interface LockContracts {

    interface PatternPresenter {
        void onButtonClick();
        void onPatternDrawn(List<PatternView.Cell> cells);
        void onExit(boolean byButton);
        void onSubmit();
        void detach();
        void scheduleReset();
        void setMode(int mode);
    }

    interface PatternLockView {
        void setStage(int stage);
        String getSecret();
        String getHint();
        boolean isFlagEnabled();
        int getChoice();
        void showTooShort();
        void showMismatch();
        void commitPattern(String pattern, String secret, String hint, boolean reset, boolean installDetected);
        void showNoQuestion();
        void showEndState();
        void showAlternate();
        void finishUnlock();
        void clearPattern();
        void onIdleTimeout();
        void showErrorFeedback();
    }

    interface LockHost {
        void saveCredentials(String question, String answer);
        void saveLockPattern(String pattern, boolean enabled);
        /**
         * The delay is in milliseconds.
         */
        void runDelayed(Runnable task, long delayMillis);
        void runOnUi(Runnable task);
    }
}
