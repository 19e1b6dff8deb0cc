package com.base.http.security;

import android.util.Base64;

/**
 * Stand-in for the maker's HTTP library (com.base.http.security.Base64Util), which can't be had here.
 * Hands on to android.util.Base64.
 */
public class Base64Util {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
