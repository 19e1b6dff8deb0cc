/*
 * Checks at most once a day whether a newer app version exists and decides whether to prompt for
 * it. check() fetches JSON on a background thread from a URL that a stored setting can override.
 * store() saves the answer, including the time of the check, into PreferenceCache. shouldCheck()
 * and hasNewVersion() only read those stored values; hasNewVersion() compares the stored version
 * code with the installed one and honours the user's cancel or later choices.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server (the setting "update_check_url", default: the update_check_url string)
 * for the newest version, at most once a day. The answer {"version_code", "detail", "way", "url"}
 * is stored for UpdateDialogManager, which shows the prompt when hasNewVersion().
 */
public class UpdateChecker {

    public static final String KEY_CHECK_URL = "update_check_url";
    private static final String KEY_LAST_CHECK = "update_last_check_time";
    private static final String KEY_VERSION_CODE = "update_version_code";
    /**
     * One day in milliseconds, 86,400,000; shouldCheck and the later delay in hasNewVersion use
     * it.
     */
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    private static PreferenceCache prefs() {
        return PreferenceCache.getInstance(TheApplication.getAppContext());
    }

    public static boolean shouldCheck() {
        // With no stored check time, the default of 0 makes the difference huge, so the first call
        // returns true.
        return System.currentTimeMillis() - prefs().getLong(KEY_LAST_CHECK, 0L) > CHECK_INTERVAL;
    }

    /**
     * A newer version is known, the user did not refuse it for good, and a "later" is over a day
     * old.
     */
    public static boolean hasNewVersion() {
        PreferenceCache prefs = prefs();
        // When no version has been stored, 0 is compared, so nothing is reported until a fetch has
        // stored a higher code.
        if (prefs.getInt(KEY_VERSION_CODE, 0) <= currentVersionCode()) {
            return false;
        }
        if (prefs.getBoolean("update_version_cancel", false)) {
            return false;
        }
        return !prefs.getBoolean("update_version_later", false)
                || System.currentTimeMillis() - prefs.getLong("update_version_later_time", 0L) > CHECK_INTERVAL;
    }

    private static int currentVersionCode() {
        Context context = TheApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the own package can't be found, no stored version code can exceed this, so
            // hasNewVersion returns false.
            return Integer.MAX_VALUE;
        }
    }

    public void check() {
        TheApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // store runs only after both the fetch and the JSON parse succeed. Any failure
                    // is only logged and leaves the last check time unchanged, so shouldCheck
                    // stays true and a later call can retry.
                    store(new JSONObject(fetch()));
                } catch (Exception e) {
                    android.util.Log.w("UpdateChecker", "request failed: " + e);
                }
            }
        });
    }

    void store(JSONObject answer) {
        PreferenceCache prefs = prefs();
        // The check time is stored first, so a successful answer delays the next check by a day
        // even when it reports no new version.
        prefs.putLong(KEY_LAST_CHECK, System.currentTimeMillis());
        prefs.putInt(KEY_VERSION_CODE, answer.optInt("version_code", 0));
        prefs.putString("update_version_detail", answer.optString("detail", ""));
        // A missing "way" defaults to 2. A missing "url" leaves any earlier stored URL in place.
        prefs.putInt("update_way", answer.optInt("way", 2));
        if (answer.has("url")) {
            prefs.putString("update_gp_url", answer.optString("url"));
        }
    }

    private String fetch() throws Exception {
        Context context = TheApplication.getAppContext();
        String url = prefs().getString(KEY_CHECK_URL, context.getString(R.string.update_check_url));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // HttpURLConnection throws from getInputStream on an error status, and check() then
            // logs it.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            // The connection is disconnected in the finally block, so a timeout or read error does
            // not leave it open.
            connection.disconnect();
        }
    }
}
