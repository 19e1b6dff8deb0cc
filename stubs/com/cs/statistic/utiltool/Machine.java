package com.cs.statistic.utiltool;

import android.content.Context;

import java.util.Locale;

/**
 * Stand-in for the maker's statistics SDK (com.cs.statistic.utiltool.Machine), which can't be had here.
 * The device language as the SDK reports it, e.g. en_us.
 */
public class Machine {
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return (locale.getLanguage() + "_" + locale.getCountry()).toLowerCase(Locale.US);
    }
}
