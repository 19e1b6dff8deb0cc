package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer event tracker (com.appsflyer.h, as the app calls it: h.c().a(context, event, values)), which can't be had here.
 * No tracking server: each event is recorded by name.
 */
public class h {
    private static final h instance = new h();
    private final List<String> events = new ArrayList<>();

    public static h c() {
        return instance;
    }

    public synchronized void a(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName + (eventValues == null || eventValues.isEmpty() ? "" : " " + eventValues));
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
