package unnamed;

/**
 * Backs both the rate decision and the shown mark with the RateManager singleton.
 */
public class RateActionImpl implements RateContract.RateAction {
    @Override
    public boolean shouldShowRate() {
        return RateManager.getInstance().shouldShowRate();
    }

    @Override
    public void showRate() {
        RateManager.getInstance().markRateShown();
    }
}
