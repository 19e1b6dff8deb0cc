package unnamed;

import android.text.TextUtils;

import com.cs.account.AccessToken;
import com.cs.account.AccessTokenManager;
import com.cs.account.AccountListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Signs the user in and hands the account token on. The account server can't be had: its sign-in
 * is stood in for here by a guest token made on the device for the given key, valid for an hour
 * and kept by AccessTokenManager. An account listener gets the kept token while it is valid, or
 * the failure 401 when no one is signed in.
 */
public class AccountLoginHandler {
    private static final long TOKEN_SECONDS = 3600;
    private static boolean testMode;

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    public static void login(AccountLoginManager manager, LoginCallback callback) {
        loginWithKey(manager.getGuestKey(), callback);
    }

    public static void loginWithKey(String key, LoginCallback callback) {
        if (TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onFailure(400, "No key to sign in with");
            }
            return;
        }
        try {
            JSONObject token = new JSONObject()
                    .put("access_token", "guest-" + UUID.nameUUIDFromBytes((key + System.nanoTime()).getBytes()))
                    .put("refresh_token", "guest-" + UUID.randomUUID())
                    .put("expired_in", TOKEN_SECONDS);
            AccessTokenManager.getInstance().saveToken(token.toString());
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(-1, e.getMessage());
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void setAccountListener(AccountListener listener) {
        if (listener == null) {
            return;
        }
        AccessToken token = AccessTokenManager.getInstance().getToken();
        if (token != null && token.isValid()) {
            listener.onSuccess(token.getAccessToken());
        } else {
            listener.onFailure(401, "Not signed in");
        }
    }
}
