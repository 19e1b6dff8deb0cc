package unnamed;

import android.content.Context;

import com.my.file.free.TheApplication;

/**
 * GDPR consent: whether the consent page is due at start, the stored consent, and the revoke and
 * delete-data requests to the GDPR server (GdprApi).
 */
public class GdprManager {

    private static final String KEY_AGREED = "key_gdpr_agreed";
    private static final String KEY_PAGE_SHOWN_TIME = "key_gdpr_page_shown_time";

    private static final GdprManager INSTANCE = new GdprManager();

    public static GdprManager getInstance() {
        return INSTANCE;
    }

    private PreferenceCache prefs() {
        return PreferenceCache.getInstance(TheApplication.getAppContext());
    }

    /**
     * Whether the GDPR applies to this user (and so the consent page and the settings entry).
     */
    public boolean isEnabled() {
        Context context = TheApplication.getAppContext();
        return GdprChecker.isGdprCountry(context);
    }

    /**
     * The page is due when the GDPR applies and the user has not consented yet.
     */
    public void checkGdpr(GdprChecker.Callback callback) {
        boolean required = isEnabled() && !prefs().getBoolean(KEY_AGREED, false);
        callback.onResult(required);
    }

    public void onGdprPageShown() {
        prefs().putLong(KEY_PAGE_SHOWN_TIME, System.currentTimeMillis());
    }

    public void agree() {
        prefs().putBoolean(KEY_AGREED, true);
    }

    /**
     * Withdraws the consent on the server; on success the stored consent is cleared too.
     */
    public void revoke(final GdprApi.ResultCallback callback) {
        GdprApi.post("revoke", new GdprApi.ResultCallback() {
            @Override
            public void onResult(int code, boolean success) {
                if (code == 0 && success) {
                    prefs().putBoolean(KEY_AGREED, false);
                }
                callback.onResult(code, success);
            }
        });
    }

    /**
     * Asks the server to delete the user's data. The caller clears the local data afterwards.
     */
    public void deleteUserData(GdprApi.ResultCallback callback) {
        GdprApi.post("delete", callback);
    }
}
