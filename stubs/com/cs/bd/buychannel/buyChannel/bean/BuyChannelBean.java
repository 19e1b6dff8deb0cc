package com.cs.bd.buychannel.buyChannel.bean;

/**
 * Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel.buyChannel.bean.BuyChannelBean), which can't be had here.
 * The channel the app was installed from and the user type, under their plain names.
 */
public class BuyChannelBean extends a {
    public BuyChannelBean(String channel, int userType) {
        super(channel, userType);
    }

    public String getChannel() {
        return channel;
    }

    public Integer getChannelType() {
        return userType;
    }
}
