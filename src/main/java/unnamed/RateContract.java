/*
 * Pairs the rate flow's view, which shows and hides rate, feedback and store dialogs and a tips
 * prompt, with the action that decides whether to prompt and records it.
 */
package unnamed;

public interface RateContract {
    interface RateView {
        void showRateDialog(BaseRateDialog.RateDialogListener listener);
        void hideRateDialog();

        void showFeedbackDialog(BaseRateDialog.RateDialogListener listener);
        void hideFeedbackDialog();

        void showStoreDialog(BaseRateDialog.RateDialogListener listener);

        void showRateTips();
        void hideRateTips();
        boolean isRateShown();
    }

    interface RateAction {
        boolean shouldShowRate();
        void showRate();
    }
}
