/*
 * Each loadAd or setParam call adds channel/userType/productId to a shared list that getRequests
 * copies; other settings are only stored.
 */
package com.cs.bd.fwad.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's full-screen ad SDK (com.cs.bd.fwad.api.FwadApi), which can't be had here.
 * Records each ad request; no ad is shown.
 */
public class FwadApi {
    private static boolean logEnabled;
    private static OtherParams otherParams;
    private static final List<String> requests = new ArrayList<>();

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setOtherParams(Context context, OtherParams params) {
        otherParams = params;
    }

    public static synchronized void loadAd(Context context, String channel, Integer userType, String productId) {
        requests.add(channel + "/" + userType + "/" + productId);
    }

    public static void setParam(Context context, String channel, Integer userType, String productId) {
        loadAd(context, channel, userType, productId);
    }

    public static synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public static class OtherParams {
        private long installTime;
        private boolean upgradeUser;

        public OtherParams setInstallTime(long installTime) {
            this.installTime = installTime;
            return this;
        }

        public OtherParams setUpgradeUser(boolean upgradeUser) {
            this.upgradeUser = upgradeUser;
            return this;
        }
    }
}
