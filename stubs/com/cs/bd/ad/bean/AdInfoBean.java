package com.cs.bd.ad.bean;

/**
 * Stand-in for the maker's ad SDK (com.cs.bd.ad.bean.AdInfoBean), which can't be had here.
 * An offer from the maker's own app-center ads: its name, description and call to action.
 */
public class AdInfoBean {
    private final String name;
    private final String remdMsg;

    public AdInfoBean(String name, String remdMsg) {
        this.name = name;
        this.remdMsg = remdMsg;
    }

    public String getName() {
        return name;
    }

    public String getRemdMsg() {
        return remdMsg;
    }
}
