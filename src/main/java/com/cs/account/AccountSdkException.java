package com.cs.account;

/**
 * Throws an IllegalArgumentException for a misuse of the account SDK.
 */
public class AccountSdkException {
    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
