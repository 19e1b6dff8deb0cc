/*
 * Drives a rate prompt across three dialogs through RateView, asking RateAction whether to show
 * it. Each dialog gets its own listener that routes back, yes and no to presenter methods. Rate
 * yes records the prompt via showRate and swaps to the store dialog, rate no swaps to the feedback
 * dialog, and back goes to onDismiss, which does nothing.
 */
package unnamed;

public class RatePresenter {
    private final String tag = "RatePresenter";

    private RateContract.RateView view;

    private RateContract.RateAction action;

    public RatePresenter(RateContract.RateView view, RateContract.RateAction action) {
        this.view = view;
        this.action = action;
    }

    /**
     * Returns whether the rate dialog was shown, so callers can tell if the prompt was skipped.
     */
    public boolean tryShowRate() {
        boolean result = canShowRate();

        if (result) {
            view.showRateDialog(new BaseRateDialog.RateDialogListener() {
                @Override
                public void onBack() {
                    onDismiss();
                }

                @Override
                public void onYes() {
                    onRateYes();
                }

                @Override
                public void onNo() {
                    onRateLater();
                }
            });
        }

        return result;
    }

    private boolean canShowRate() {
        return action.shouldShowRate();
    }

    public void onDismiss() {
    }

    public void onRateLater() {
        view.hideRateDialog();
        view.showFeedbackDialog(new BaseRateDialog.RateDialogListener() {
            @Override
            public void onBack() {
                onDismiss();
            }

            @Override
            public void onYes() {
                onFeedbackSubmit();
            }

            @Override
            public void onNo() {
                onRateCancelled();
            }
        });
    }

    /**
     * showRate runs before any dialog change, so the prompt is recorded as shown even if the store
     * dialog is then backed out of.
     */
    public void onRateYes() {
        action.showRate();
        view.hideRateDialog();
        view.showStoreDialog(new BaseRateDialog.RateDialogListener() {
            @Override
            public void onBack() {
                onDismiss();
            }

            @Override
            public void onYes() {
                onStoreRequested();
            }

            @Override
            public void onNo() {
                onFeedbackCancelled();
            }
        });
    }

    public void onRateCancelled() {
        view.hideFeedbackDialog();
    }

    /**
     * Both feedback outcomes close the feedback dialog; only submitting also hides the tips.
     */
    public void onFeedbackSubmit() {
        view.hideFeedbackDialog();
        view.hideRateTips();
    }

    public void onFeedbackCancelled() {
        view.showRateTips();
    }

    public void onStoreRequested() {
        view.showRateTips();
        view.isRateShown();
    }
}
