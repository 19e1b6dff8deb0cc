package com.cs.bd.buychannel;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.buychannel.buyChannel.bean.UserTypeInfo;

/**
 * Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel.BuyChannelManager), which can't be had here.
 * Keeps the channel it is set to in the SDK's preferences; with no install referrer the user is organic.
 */
public class BuyChannelManager {
    static final String PREFS = "buychannel_sdk";
    private static BuyChannelManager instance;
    private final SharedPreferences preferences;

    private BuyChannelManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized BuyChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new BuyChannelManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setBuyChannel(String channel, BuyChannelSetting.ChannelFrom from, UserTypeInfo.FirstUserType firstType,
                              UserTypeInfo.SecondUserType secondType, String campaign, Object callback, String adGroup, String adSet) {
        preferences.edit().putString("channel", channel).putInt("user_type", firstType.ordinal()).apply();
    }

    String getChannel() {
        return preferences.getString("channel", "organic");
    }

    int getUserType() {
        return preferences.getInt("user_type", UserTypeInfo.FirstUserType.organic.ordinal());
    }
}
