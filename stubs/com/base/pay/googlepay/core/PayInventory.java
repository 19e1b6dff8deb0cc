package com.base.pay.googlepay.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.googlepay.core.PayInventory): the billing service can't be had.
 * The answer of an inventory query: product details and owned purchases.
 */
public class PayInventory {
    private final Map<String, SkuDetailInfo> details = new LinkedHashMap<>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    void addSkuDetails(SkuDetailInfo info) {
        details.put(info.getProductId(), info);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public SkuDetailInfo getSkuDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public List<String> getOwnedSkus() {
        return new ArrayList<>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
