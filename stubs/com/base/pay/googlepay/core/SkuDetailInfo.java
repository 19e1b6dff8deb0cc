package com.base.pay.googlepay.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.googlepay.core.SkuDetailInfo): the billing service can't be had.
 * A product's store details, read from its JSON.
 */
public class SkuDetailInfo {
    private final String json;
    private final String productId;
    private final String price;
    private final String currencyCode;

    public SkuDetailInfo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.json = json;
        productId = object.optString("productId");
        price = object.optString("price");
        currencyCode = object.optString("price_currency_code");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getJson() {
        return json;
    }
}
