package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Frees a network's banner view from the parent it was shown in before, so the given container
 * can add it.
 */
public class AdViewHelper {

    public static void attachView(ViewGroup container, View adView) {
        if (adView == null) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup && adView.getParent() != container) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
