/*
 * Serves a fixed catalogue of three subscriptions and the OWNED list, and answers each
 * asynchronous call later on the main thread through a Handler. Setup always reports success.
 * queryInventory returns details only when querySkuDetails is true, and only for requested skus of
 * the matching type, plus any owned purchases of that type. Every purchase flow reports
 * BILLING_UNAVAILABLE with a null purchase, and a consume removes the purchase from OWNED. The
 * constructor ignores its arguments, and dispose only sets a flag that no other method checks.
 */
package com.base.pay.googlepay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.googlepay.core.IabHelper (the Google Play billing helper)): the billing service can't be had.
 * The store it talks to sells the app's three no-ads subscriptions (the prices the app's
 * GooglePayManager charges) and answers unpaid: the user owns nothing and every purchase flow
 * ends with BILLING_UNAVAILABLE. Owned purchases can only be put in by test code (OWNED).
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** The store's products: id, type, price, currency, period. */
    private static final String[][] CATALOGUE = {
            {"myfile_adsfree_monthly_test", "subs", "$3.99", "USD", "P1M"},
            {"myfile_adsfree_quarterly_test", "subs", "$8.99", "USD", "P3M"},
            {"myfile_adsfree_yearly_test", "subs", "$11.99", "USD", "P1Y"},
    };

    /** The user's purchases in the store: empty, so every check answers unpaid. */
    static final List<Purchase> OWNED = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;
    private boolean debugLogging;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public boolean isAsyncInProgress() {
        return false;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK", "Setup successful."));
            }
        });
    }

    public Inventory queryInventory(boolean querySkuDetails, String itemType, List<String> skus) throws PayException {
        Inventory inventory = new Inventory();
        try {
            for (String[] product : CATALOGUE) {
                if (querySkuDetails && product[1].equals(itemType) && skus != null && skus.contains(product[0])) {
                    inventory.addSkuDetails(new SkuDetailInfo("{\"productId\":\"" + product[0] + "\",\"type\":\"" + product[1]
                            + "\",\"price\":\"" + product[2] + "\",\"price_currency_code\":\"" + product[3]
                            + "\",\"subscriptionPeriod\":\"" + product[4] + "\"}"));
                }
            }
        } catch (JSONException e) {
            throw new PayException(6, e.getMessage());
        }
        for (Purchase purchase : OWNED) {
            if (purchase.getItemType().equals(itemType)) {
                inventory.addPurchase(purchase);
            }
        }
        return inventory;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final String itemType, final List<String> skus,
                                    final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK", "Inventory refresh successful."),
                            queryInventory(querySkuDetails, itemType, skus));
                } catch (PayException e) {
                    listener.onQueryInventoryFinished(new IabResult(e.getCode(), "QUERY_FAIL", e.getMessage()), null);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "BILLING_UNAVAILABLE", "Billing service unavailable on device."), null);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OWNED.remove(purchase);
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "OK", "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    /** No purchase screen is ever opened, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);

        void onServiceDisconnected();
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
