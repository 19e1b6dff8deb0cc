package com.cs.bd.callersdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's caller-screen SDK (obfuscated as com.cs.bd.callersdk.a), which can't be had here.
 * Keeps its channel, parameters and on/off state; it shows no screen.
 */
public class a {
    private static final a instance = new a();
    private String buyChannel;
    private final Map<String, Integer> params = new HashMap<>();
    private boolean enabled = true;

    public static a a() {
        return instance;
    }

    public void init(Context context, String buyChannel, int versionCode, String productId) {
        this.buyChannel = buyChannel;
    }

    public void setParam(Context context, String key, Integer value, String productId) {
        params.put(key, value);
    }

    public void a(Context context, boolean enable) {
        enabled = enable;
    }
}
