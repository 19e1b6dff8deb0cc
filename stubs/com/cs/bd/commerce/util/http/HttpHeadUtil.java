package com.cs.bd.commerce.util.http;

import android.content.Context;

import java.util.Locale;

/**
 * Stand-in for the maker's commerce utilities (com.cs.bd.commerce.util.http.HttpHeadUtil), which can't be had here.
 * The country code sent in request heads.
 */
public class HttpHeadUtil {
    public static String getLocal(Context context) {
        return context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
    }
}
