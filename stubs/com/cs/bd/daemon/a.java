package com.cs.bd.daemon;

import android.content.Context;

/**
 * Stand-in for the maker's keep-alive SDK (obfuscated as com.cs.bd.daemon.a), which can't be had here.
 * Keeps its on/off state; it starts nothing.
 */
public class a {
    private static final a instance = new a();
    private boolean enabled = true;

    public static a a() {
        return instance;
    }

    public void a(Context context, boolean enable) {
        enabled = enable;
    }
}
