package com.cs.bd.buychannel.buyChannel.bean;

/**
 * Stand-in for the maker's buy-channel SDK's channel bean (obfuscated as com.cs.bd.buychannel.buyChannel.bean.a), which can't be had here.
 * e() is the channel, b() the user type.
 */
public class a {
    protected final String channel;
    protected final int userType;

    public a(String channel, int userType) {
        this.channel = channel;
        this.userType = userType;
    }

    public String e() {
        return channel;
    }

    public int b() {
        return userType;
    }
}
