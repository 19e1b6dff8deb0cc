/*
 * Plainest AdCache: fetchAds returns getAds, so it yields the stored list while valid and null
 * after expiry.
 */
package unnamed;

import java.util.ArrayList;

public class DefaultAdCache extends AdCache {

    public DefaultAdCache(boolean enabled, long validDuration) {
        super(enabled, validDuration);
    }
    @Override
    public ArrayList<AdBundle> fetchAds() {
        return getAds();
    }

}
