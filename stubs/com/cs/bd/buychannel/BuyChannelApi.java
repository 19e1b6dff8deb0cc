package com.cs.bd.buychannel;

import android.content.Context;

import com.cs.bd.buychannel.buyChannel.bean.BuyChannelBean;

/**
 * Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel.BuyChannelApi), which can't be had here.
 * Answers the channel kept by BuyChannelManager.
 */
public class BuyChannelApi {
    public static BuyChannelBean getBuyChannelBean(Context context) {
        BuyChannelManager manager = BuyChannelManager.getInstance(context);
        return new BuyChannelBean(manager.getChannel(), manager.getUserType());
    }
}
