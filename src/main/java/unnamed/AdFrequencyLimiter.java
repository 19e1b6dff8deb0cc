/*
 * Limits ads to one showing every 30 minutes by keeping the last show time in a preference under a
 * fixed key. Callers check shouldShowAd before showing and call recordAdShown afterwards.
 */
package unnamed;

import com.my.file.free.TheApplication;

public class AdFrequencyLimiter {

    private String categoryKey = "categroy_full_ad";

    private PreferenceCache preferences;

    private AdFrequencyLimiter() {
        preferences = PreferenceCache.getInstance(TheApplication.getInstance());
    }

    // 单例 holder
    private static final class SingletonHolder {
        private static final AdFrequencyLimiter INSTANCE = new AdFrequencyLimiter();
    }

    public static AdFrequencyLimiter getInstance() {
        return AdFrequencyLimiter.SingletonHolder.INSTANCE;
    }

    public boolean shouldShowAd() {
        if(preferences == null)
            preferences = PreferenceCache.getInstance(TheApplication.getInstance());
        long lastShowTime = preferences.getLong(categoryKey, 0L);
        // 1000*60*30 is 1,800,000 ms. With no stored value the default 0 makes the gap the whole
        // current time, so the first check is true.
        return System.currentTimeMillis()-lastShowTime > 1000*60*30;
    }

    public void recordAdShown() {
        if(preferences == null)
            preferences = PreferenceCache.getInstance(TheApplication.getInstance());
        preferences.putLong(categoryKey, System.currentTimeMillis());
    }

}
