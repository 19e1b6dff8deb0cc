/*
 * Drives pattern creation and confirmation for the lock screen. The first drawing must have at
 * least four cells and is copied; the second must match it cell by cell. The mode then decides
 * whether the view moves on to a question and hint form handled by onSubmit, or the pattern is
 * saved at once through the host. Failures show feedback and schedule the view's idle reset one
 * second later, while successes run it right away. After detach, every method that checks the view
 * does nothing, and the shared reset task finds no view.
 */
package unnamed;

import android.text.TextUtils;

import com.my.file.free.function.applock.view.PatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the user through drawing a pattern and then confirming it; step only moves forward from 0
 * to 1 to 2, and only onExit and the redraw button set it back to 0.
 */
public class PatternLockPresenter implements LockContracts.PatternPresenter {

    private static final int MIN_DOTS = 4;
    /**
     * Milliseconds before the idle reset that follows a failed drawing.
     */
    private static final long RESET_DELAY = 1000L;

    private static final int MODE_FORGOT_PASSWORD = 1;
    private static final int MODE_CREATE_NO_CALL = 2;
    private static final int MODE_UNLOCK = 3;

    // progress through drawing and confirming the pattern
    private static final int STEP_DRAW_FIRST = 0;
    private static final int STEP_DRAW_CONFIRM = 1;
    private static final int STEP_DONE = 2;

    // stage values passed to the view
    private static final int STAGE_DRAW_FIRST = 1;
    private static final int STAGE_CONFIRM = 2;
    private static final int STAGE_VERIFY = 3;

    private LockContracts.PatternLockView view;
    private LockContracts.LockHost host;
    /**
     * Copy of the accepted first drawing. It is null until a first drawing of at least MIN_DOTS
     * cells, and it is kept after a reset until the next accepted drawing.
     */
    private List<PatternView.Cell> firstPattern;

    private int mode = MODE_CREATE_NO_CALL;
    private int step = STEP_DRAW_FIRST;

    /**
     * One shared task serves both immediate and delayed resets. It checks the view at run time, so
     * a delayed run after detach does nothing.
     */
    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.onIdleTimeout();
            }
        }
    };

    public PatternLockPresenter(LockContracts.PatternLockView view, LockContracts.LockHost host) {
        this.view = view;
        this.host = host;
    }

    @Override
    public void onButtonClick() {
        if (view == null) {
            return;
        }
        // Outside unlock mode, the button restarts drawing from the first step. In unlock mode it
        // jumps to the verify stage and end state without touching step.
        if (mode != MODE_UNLOCK) {
            step = STEP_DRAW_FIRST;
            view.clearPattern();
            view.setStage(STAGE_DRAW_FIRST);
        } else {
            view.setStage(STAGE_VERIFY);
            view.showEndState();
        }
    }

    @Override
    public void onPatternDrawn(List<PatternView.Cell> drawn) {
        if (view == null) {
            return;
        }
        switch (step) {
            case STEP_DRAW_FIRST:
                // For example, three cells are rejected and step stays at 0, so the next drawing
                // is again treated as a first drawing.
                if (drawn.size() < MIN_DOTS) {
                    view.showErrorFeedback();
                    scheduleResetDelayed();
                    view.showTooShort();
                    return;
                }
                // Copied so that the stored pattern no longer depends on the list the view passed
                // in.
                firstPattern = new ArrayList<>(drawn.size());
                for (PatternView.Cell cell : drawn) {
                    firstPattern.add(cell);
                }
                view.onIdleTimeout();
                scheduleReset();
                view.setStage(STAGE_CONFIRM);
                step++;
                break;
            case STEP_DRAW_CONFIRM:
                // A different length fails without comparing cells. Otherwise cells are compared
                // in order with equals, so the same cells drawn in another order also fail.
                boolean ok = firstPattern != null && drawn.size() == firstPattern.size();
                if (ok) {
                    for (int i = 0; i < drawn.size(); i++) {
                        if (!drawn.get(i).equals(firstPattern.get(i))) {
                            ok = false;
                            break;
                        }
                    }
                }
                if (!ok) {
                    view.showErrorFeedback();
                    scheduleResetDelayed();
                    view.showMismatch();
                    return;
                }
                view.onIdleTimeout();
                scheduleReset();
                // Create mode waits for the question and hint on the form. Any other mode saves
                // the pattern's list string form right away and finishes.
                if (mode == MODE_CREATE_NO_CALL) {
                    view.setStage(STAGE_VERIFY);
                    view.showEndState();
                } else {
                    if (host != null) {
                        host.saveLockPattern(firstPattern.toString(), true);
                    }
                    view.finishUnlock();
                }
                step++;
                break;
            // Drawings after step 2 are ignored.
            default:
                break;
        }
    }

    @Override
    public void onSubmit() {
        if (view == null) {
            return;
        }
        String secret = view.getSecret();
        String hint = view.getHint();
        boolean flag = view.isFlagEnabled();
        // The monitor is registered or unregistered before the hint check, so the flag takes
        // effect even when an empty hint rejects the submit.
        if (flag) {
            NewAppInstallMonitor.getInstance().register();
        } else {
            NewAppInstallMonitor.getInstance().unregister();
        }
        int choice = view.getChoice();

        // An empty or null hint stops the submit, and nothing is saved in any mode.
        if (TextUtils.isEmpty(hint)) {
            view.showNoQuestion();
            return;
        }
        if (mode == MODE_CREATE_NO_CALL) {
            // Needs a confirmed first pattern from onPatternDrawn. reset is true when the view's
            // choice is 0.
            view.commitPattern(firstPattern.toString(), secret, hint, choice == 0, flag);
            return;
        }
        // Forgot-password mode passes the hint check and then does nothing more.
        if (mode == MODE_UNLOCK) {
            host.saveCredentials(secret, hint);
            view.finishUnlock();
        }
    }

    @Override
    public void onExit(boolean byButton) {
        if (view == null) {
            return;
        }
        if (mode == MODE_UNLOCK) {
            view.finishUnlock();
            return;
        }

        // "1" marks an exit by the button and "2" any other exit. Each step reports under its own
        // event name.
        String source = byButton ? String.valueOf("1") : String.valueOf("2");
        switch (step) {
            case STEP_DRAW_FIRST:
                StatisticsReporter.reportStatisticsFields("c000_Locker_exit1", source);
                break;
            case STEP_DRAW_CONFIRM:
                StatisticsReporter.reportStatisticsFields("c000_Locker_exit2", source);
                break;
            case STEP_DONE:
                StatisticsReporter.reportStatisticsFields("c000_Locker_exit3", source);
                break;
            default:
                break;
        }

        // Leaving mid-flow returns to the first drawing instead of closing; only an exit at step 0
        // finishes.
        if (step != STEP_DRAW_FIRST) {
            step = STEP_DRAW_FIRST;
            view.clearPattern();
            view.setStage(STAGE_DRAW_FIRST);
            view.onIdleTimeout();
            scheduleReset();
        } else {
            view.finishUnlock();
        }
    }

    @Override
    public void setMode(int mode) {
        // Ignored after detach, so the mode keeps its last value.
        if (view == null) {
            return;
        }
        this.mode = mode;
        // Only forgot-password mode changes the view at once; other modes only affect later
        // events.
        if (mode == MODE_FORGOT_PASSWORD) {
            view.showAlternate();
        }
    }

    private void scheduleResetDelayed() {
        // Runs resetTask 1000 ms later. It is skipped after detach, because host is then null.
        if (host != null) {
            host.runDelayed(resetTask, RESET_DELAY);
        }
    }

    @Override
    public void scheduleReset() {
        if (host != null) {
            // Runs resetTask on the UI thread with no delay.
            host.runOnUi(resetTask);
        }
    }

    @Override
    public void detach() {
        // Clears both references. A queued reset task may still run, but it then finds no view.
        host = null;
        view = null;
    }
}
