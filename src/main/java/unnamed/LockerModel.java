package unnamed;

/**
 * Asks for the lock-screen ad (slot 110) within LockerAdManager's rules.
 */
public class LockerModel {
    public static final int AD_SLOT = 110;

    public void loadAd() {
        LockerAdManager.getInstance().showNativeAd();
    }
}
