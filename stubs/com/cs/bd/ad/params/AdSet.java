package com.cs.bd.ad.params;

/**
 * Stand-in for the maker's ad SDK (com.cs.bd.ad.params.AdSet), which can't be had here.
 * The ad kinds a request accepts: a network and a kind within it (-1 for any).
 */
public class AdSet {
    public static class AdType {
        private final int adSource;
        private final int adKind;

        public AdType(int adSource, int adKind) {
            this.adSource = adSource;
            this.adKind = adKind;
        }

        public int getAdSource() {
            return adSource;
        }

        public int getAdKind() {
            return adKind;
        }
    }
}
