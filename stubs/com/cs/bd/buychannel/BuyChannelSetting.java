package com.cs.bd.buychannel;

/**
 * Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel.BuyChannelSetting), which can't be had here.
 * Where a channel was learned from.
 */
public class BuyChannelSetting {
    public enum ChannelFrom {
        from_ga
    }
}
