package com.cs.account;

/**
 * Told the account token, or why there is none.
 */
public interface AccountListener {
    void onSuccess(String token);

    void onFailure(int code, String message);
}
