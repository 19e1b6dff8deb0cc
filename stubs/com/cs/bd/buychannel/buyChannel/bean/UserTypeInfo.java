package com.cs.bd.buychannel.buyChannel.bean;

/**
 * Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel.buyChannel.bean.UserTypeInfo), which can't be had here.
 * The user types a channel is set with.
 */
public class UserTypeInfo {
    public enum FirstUserType {
        organic, userbuy
    }

    public enum SecondUserType {
        ORGNIC, GA_USERBUY
    }
}
