package com.my.file.free.ad.view;

import android.util.SparseArray;

/**
 * What an ad view shows: the slot (ad type) it listens for and a view factory per ad kind. The
 * first factory added for a key is kept, so a view's own factories win over the defaults AbsAdView
 * adds on every attach. enableDefaults and the enableFlag methods record the kinds a view takes.
 */
public class AdConfig {
    private int adType;
    private int enabledFlags;
    private final SparseArray<AdViewFactory> factories = new SparseArray<>();

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public boolean isAdType(int type) {
        return adType == type;
    }

    public AdViewFactory getFactory(int key) {
        return factories.get(key);
    }

    public void addFactories(AdViewFactory... list) {
        for (AdViewFactory factory : list) {
            if (factory != null && factories.get(factory.getKey()) == null) {
                factories.put(factory.getKey(), factory);
            }
        }
    }

    public static class Builder {
        private final AdConfig config = new AdConfig();

        public Builder setAdType(int adType) {
            config.adType = adType;
            return this;
        }

        public Builder enableDefaults() {
            config.enabledFlags |= 1 | 2 | 8 | 16 | 64 | 128 | 512;
            return this;
        }

        public Builder enableFlag1() {
            config.enabledFlags |= 1;
            return this;
        }

        public Builder enableFlag8() {
            config.enabledFlags |= 8;
            return this;
        }

        public Builder enableFlag16() {
            config.enabledFlags |= 16;
            return this;
        }

        public Builder enableFlag64() {
            config.enabledFlags |= 64;
            return this;
        }

        public Builder addFactory(AdViewFactory factory) {
            config.addFactories(factory);
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
