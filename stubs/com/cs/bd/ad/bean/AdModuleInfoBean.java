package com.cs.bd.ad.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's ad SDK (com.cs.bd.ad.bean.AdModuleInfoBean), which can't be had here.
 * The answer to one ad request: the position asked for and the ad objects filled.
 */
public class AdModuleInfoBean {
    private final int virtualModuleId;
    private final List<Object> adViewList = new ArrayList<>();

    public AdModuleInfoBean(int virtualModuleId) {
        this.virtualModuleId = virtualModuleId;
    }

    public int getVirtualModuleId() {
        return virtualModuleId;
    }

    public List<Object> getAdViewList() {
        return adViewList;
    }
}
