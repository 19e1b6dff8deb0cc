package com.base.pay.googlepay.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.googlepay.core.Purchase): the billing service can't be had.
 * An owned purchase, read from the store's purchase JSON.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;

    public Purchase(String itemType, String originalJson, String signature) throws JSONException {
        JSONObject object = new JSONObject(originalJson);
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        orderId = object.optString("orderId");
        sku = object.optString("productId");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }
}
