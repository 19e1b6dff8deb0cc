package unnamed;

import com.my.file.free.TheApplication;

/**
 * Decides when the home screen asks for a rating. Each finished user action (opening a category,
 * a file operation, a search hit...) is counted by its type; once RATE_THRESHOLD actions have
 * been counted the rate dialog is due, at most once a day, until the user has rated.
 */
public class RateManager {

    static final int RATE_THRESHOLD = 5;
    private static final long RATE_INTERVAL = 24 * 60 * 60 * 1000L;

    private static final String KEY_ACTION_COUNT = "key_rate_action_count";
    private static final String KEY_FACTOR_PREFIX = "key_rate_factor_";
    private static final String KEY_LAST_SHOWN = "key_rate_last_shown";
    private static final String KEY_RATED = "key_rate_rated";
    private static final String KEY_PENDING = "key_rate_pending";

    private static final RateManager INSTANCE = new RateManager();

    public static RateManager getInstance() {
        return INSTANCE;
    }

    private PreferenceCache prefs() {
        return PreferenceCache.getInstance(TheApplication.getAppContext());
    }

    /**
     * Counts one finished action of the given type.
     */
    public void recordAction(int type) {
        PreferenceCache prefs = prefs();
        prefs.putInt(KEY_FACTOR_PREFIX + type, prefs.getInt(KEY_FACTOR_PREFIX + type, 0) + 1);
        prefs.putInt(KEY_ACTION_COUNT, prefs.getInt(KEY_ACTION_COUNT, 0) + 1);
    }

    /**
     * Never after the user rated; otherwise when enough actions were counted (or a prompt was
     * asked for by showIfNeeded) and the last prompt is more than a day old.
     */
    public boolean shouldShowRate() {
        PreferenceCache prefs = prefs();
        if (prefs.getBoolean(KEY_RATED, false)) {
            return false;
        }
        boolean due = prefs.getInt(KEY_ACTION_COUNT, 0) >= RATE_THRESHOLD || prefs.getBoolean(KEY_PENDING, false);
        return due && System.currentTimeMillis() - prefs.getLong(KEY_LAST_SHOWN, 0L) > RATE_INTERVAL;
    }

    /**
     * The prompt was shown: the count starts again.
     */
    public void markRateShown() {
        PreferenceCache prefs = prefs();
        prefs.putLong(KEY_LAST_SHOWN, System.currentTimeMillis());
        prefs.putInt(KEY_ACTION_COUNT, 0);
        prefs.putBoolean(KEY_PENDING, false);
    }

    /**
     * The user went to rate by the drawer's entry: no more prompts.
     */
    public void onRateEntryClicked() {
        prefs().putBoolean(KEY_RATED, true);
    }

    /**
     * After the feedback screen: the prompt is due at the next home screen visit.
     */
    public void showIfNeeded() {
        if (!prefs().getBoolean(KEY_RATED, false)) {
            prefs().putBoolean(KEY_PENDING, true);
        }
    }
}
