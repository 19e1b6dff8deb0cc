package unnamed;

/**
 * Backs both the rate decision and the shown mark with the ActionTracker singleton.
 */
public class RateActionImpl implements RateContract.RateAction {
    @Override
    public boolean shouldShowRate() {
        return ActionTracker.getInstance().shouldShowRate();
    }

    @Override
    public void showRate() {
        ActionTracker.getInstance().markRateShown();
    }
}
