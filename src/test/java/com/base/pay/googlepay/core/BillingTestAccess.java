package com.base.pay.googlepay.core;

/**
 * Test code only: puts an owned subscription in the billing stand-in's store (which otherwise
 * answers unpaid), and takes it out again.
 */
public class BillingTestAccess {

    public static void ownSubscription(String sku, boolean autoRenewing) throws Exception {
        IabHelper.OWNED.add(new Purchase("subs", "{\"orderId\":\"test-" + sku + "\",\"productId\":\"" + sku
                + "\",\"autoRenewing\":" + autoRenewing + "}", "test-signature"));
    }

    public static void clear() {
        IabHelper.OWNED.clear();
    }
}
