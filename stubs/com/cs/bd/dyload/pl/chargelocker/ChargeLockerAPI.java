package com.cs.bd.dyload.pl.chargelocker;

import android.content.Context;

/**
 * Stand-in for the maker's charge-locker plug-in (com.cs.bd.dyload.pl.chargelocker.ChargeLockerAPI), which can't be had here.
 * Keeps the settings it is given; the plug-in's lock screen is not loaded, so there is no service to stop.
 */
public class ChargeLockerAPI {
    private static String buyChannel;
    private static int userFrom;
    private static boolean serviceOn;

    public static void setBuychannelAndUserFrom(Context context, CLProductType type, String channel, int from) {
        buyChannel = channel;
        userFrom = from;
    }

    public static void initAPI(Context context, int productId, long installTime, int from, String channel, int entrance) {
        buyChannel = channel;
        userFrom = from;
        serviceOn = true;
    }

    public static void stopChargeLockerService(Context context, int reason) {
        serviceOn = false;
    }

    public static boolean isServiceOn() {
        return serviceOn;
    }
}
