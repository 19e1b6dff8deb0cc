/*
 * Holds ad bundles that expire a fixed time after the cache is built; once expired, the count
 * getter returns 0 and getAds returns null.
 */
package unnamed;

import com.cs.bd.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

public abstract class AdCache {

    private boolean enabled;
    private long loadTime;
    private long validDuration;
    private ArrayList<AdBundle> ads = new ArrayList<>();
    private AdModuleInfoBean moduleInfo;

    public AdCache(boolean enabled, long validDuration) {
        this.enabled = enabled;
        this.validDuration = validDuration;
        loadTime = System.currentTimeMillis();
    }

    public boolean getEnabled() {
        return enabled;
    }

    /* the cached ads expire validDuration ms after this cache was created */
    public boolean isValid() {
        // The test is strictly less-than. With validDuration 60000 the cache is valid 59999 ms
        // after creation and invalid at 60000, and a zero or negative duration makes it invalid at
        // once.
        return System.currentTimeMillis() - loadTime < validDuration;
    }

    public int getAdCount() {
        return isValid() ? ads.size() : 0;
    }

    public abstract ArrayList<AdBundle> fetchAds();

    public ArrayList<AdBundle> getAds() {
        return isValid()? ads : null;
    }

    public void setAds(ArrayList<AdBundle> ads) {
        // Replacing the list does not reset loadTime, so new ads inherit the old expiry.
        this.ads = ads;
    }

    public AdModuleInfoBean getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(AdModuleInfoBean moduleInfo) {
        this.moduleInfo = moduleInfo;
    }
}
