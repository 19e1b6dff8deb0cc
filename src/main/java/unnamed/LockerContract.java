package unnamed;

/**
 * Contract between the smart lock screen and its ad presenter.
 */
public interface LockerContract {

    interface AdListener {
        void onAdLoaded(AdSlot adSlot);

        void closeActivity();
    }
}
