/*
 * Parses a token JSON string into an access token, a refresh token and an expiry, and reports
 * whether the token is still usable.
 */
package com.cs.account;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private String accessToken;
    private String refreshToken;
    private long expiresAt;

    /**
     * expired_in is read as an absolute time in epoch milliseconds, as written by
     * AccessTokenManager.saveToken. Malformed or empty JSON leaves the token null, so isValid
     * returns false.
     */
    AccessToken(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                expiresAt = 0;
                com.base.http.HttpLogger.logMessage(e.getMessage());
            }
            if (json != null) {
                accessToken = json.optString("access_token");
                refreshToken = json.optString("refresh_token");
                expiresAt = json.optLong("expired_in");
            }
        }
    }

    /**
     * Valid only with a non-empty token and an expiry still in the future, e.g. expiresAt 1,000
     * with a clock of 2,000 gives false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(accessToken) && expiresAt > System.currentTimeMillis();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String toString() {
        return accessToken + " - " + expiresAt;
    }
}
