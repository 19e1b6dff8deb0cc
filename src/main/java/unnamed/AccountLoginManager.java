package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device's account: the key a guest sign-in is made with (the device's Android id, or an id
 * made once and kept when the device gives none).
 */
public class AccountLoginManager {
    private static AccountLoginManager instance;
    private final Context context;

    private AccountLoginManager(Context context) {
        this.context = context;
    }

    public static synchronized AccountLoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountLoginManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String getGuestKey() {
        String key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(key)) {
            SharedPreferences prefs = context.getSharedPreferences("account_guest", Context.MODE_PRIVATE);
            key = prefs.getString("guest_key", null);
            if (key == null) {
                key = UUID.randomUUID().toString();
                prefs.edit().putString("guest_key", key).apply();
            }
        }
        return key;
    }
}
