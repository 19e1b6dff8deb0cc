/*
 * Keeps the account access token in memory and persists it to private SharedPreferences. saveToken
 * turns the relative lifetime from the server into an absolute expiry, then stores the JSON;
 * getToken serves the in-memory token while it is valid, or else rebuilds one from the stored
 * JSON.
 */
package com.cs.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存登陆成功后的TOKEN
 */
public class AccessTokenManager {

    private final static String CACHED_TOKEN_FILE = "com.cs.AccessTokenManager.SharedPreferences";
    private final static String CACHED_TOKEN_TIME = "com.cs.TokenManager.CachedToken";
    /**
     * The volatile field plus double-checked locking ensures that only one instance is created
     * across threads.
     */
    private static volatile AccessTokenManager instance;
    private final SharedPreferences preferences;
    private AccessToken currentToken;

    /**
     * Requires AccountSdk to be initialized, since getAppContext reports an error when no context
     * is set.
     */
    AccessTokenManager() {
        preferences = AccountSdk.getAppContext().getSharedPreferences(CACHED_TOKEN_FILE, Context.MODE_PRIVATE);
    }

    public static AccessTokenManager getInstance() {
        if (instance == null) {
            synchronized (AccessTokenManager.class) {
                if (instance == null) {
                    instance = new AccessTokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取cs登陆后的ACCESSTOKEN
     */
    public AccessToken getToken() {
        AccessToken token = null;
        if (hasValidToken()) {
            token = currentToken;
        } else {
            // The restored token is returned without an isValid check and is not kept in
            // currentToken, so callers must check validity themselves.
            String cachedToken = preferences.getString(CACHED_TOKEN_TIME, null);
            if (!TextUtils.isEmpty(cachedToken)) {
                token = new AccessToken(cachedToken);
            }
        }
        return token;
    }

    /**
     * 存储cs登陆后的accesstoken
     */
    public AccessToken saveToken(String newToken) {
        JSONObject tokenObject = null;
        try {
            tokenObject = new JSONObject(newToken);
            // The lifetime in seconds becomes absolute milliseconds, e.g. 3600 saved at time t
            // gives t + 3,600,000. A missing field gives 0, so the token is already expired.
            long expiresIn = System.currentTimeMillis() + tokenObject.optLong("expired_in") * 1000;
            tokenObject.put("expired_in", expiresIn);
            currentToken = new AccessToken(tokenObject.toString());
        } catch (JSONException e) {
            com.base.http.HttpLogger.logMessage(e.getMessage());
            return null;
        }

        if (null != tokenObject) {
            // The token is persisted only after parsing succeeds; apply() writes asynchronously.
            preferences.edit().putString(CACHED_TOKEN_TIME, tokenObject.toString()).apply();
        }
        return currentToken;
    }

    /**
     * 缓存中是否有效的ACCESSTOKEN
     */
    public boolean hasValidToken() {
        return null != currentToken && currentToken.isValid();
    }
}
