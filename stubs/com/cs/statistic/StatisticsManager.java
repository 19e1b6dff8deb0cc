/*
 * Keeps one shared instance that appends each upload, in call order, as a line of fields joined by
 * ||, with options as optionKey=value; getUploads returns a copy, and getUserId reads the Android
 * id.
 */
package com.cs.statistic;

import android.content.Context;
import android.provider.Settings;

import com.cs.statistic.beans.OptionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's statistics SDK (com.cs.statistic.StatisticsManager), which can't be had here.
 * No statistics server: every upload is recorded in order, as the line it would send.
 */
public class StatisticsManager {
    private static StatisticsManager instance;
    private final List<String> uploads = new ArrayList<>();

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /** The user id the SDK reports under: the device's Android id. */
    public static String getUserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public synchronized List<String> getUploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized void upLoadStaticData(int logId, int funId, String data) {
        uploads.add(logId + "||" + funId + "||" + data);
    }

    public synchronized void upLoadStaticData(String data) {
        uploads.add(data);
    }

    public synchronized void uploadStaticDataForOptions(int logId, int funId, String data, Object callback, OptionBean... options) {
        StringBuilder line = new StringBuilder(logId + "||" + funId + "||" + data);
        if (options != null) {
            for (OptionBean option : options) {
                line.append("||option").append(option.getKey()).append('=').append(option.getValue());
            }
        }
        uploads.add(line.toString());
    }

    public synchronized void upLoadBasicInfoStaticData(String packageName, String userId, boolean isPaid, boolean isFree,
                                                       String abUser, boolean isNew, int versionCode, String versionName, String extra) {
        uploads.add("basic||" + packageName + "||" + userId + "||" + isPaid + "||" + isFree + "||" + abUser + "||" + isNew
                + "||" + versionCode + "||" + versionName + extra);
    }
}
