package com.base.firebasesdk;

import android.content.Context;

/**
 * Stand-in for the maker's push SDK (com.base.firebasesdk.SdkContext), which can't be had here.
 * Holds the context the push services run in.
 */
public class SdkContext {
    public static Context appContext;
}
