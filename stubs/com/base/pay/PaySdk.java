/*
 * Keeps the context and keys given to init in static fields and in PayClientConfig, then passes
 * each setup, purchase, product query and activity result on to the app's PayService, wrapping the
 * SDK's listeners in the billing helper's listener types. init must come first; a null context or
 * empty key throws IllegalArgumentException.
 */
package com.base.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.base.pay.googlepay.core.IabHelper;
import com.base.pay.googlepay.core.IabResult;
import com.base.pay.googlepay.core.Inventory;
import com.base.pay.googlepay.core.PayException;
import com.base.pay.googlepay.core.listener.QueryListener;
import com.base.pay.googlepay.core.listener.SetupListener;

import java.util.List;

import unnamed.PayListener;
import unnamed.PayOrder;
import unnamed.PayService;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.PaySdk): the billing service can't be had.
 * It keeps the keys it is given, shares the app's context with the maker's SDKs (SdkContext, which
 * the device info sent to the pay server reads) and hands the app's own pay engine
 * (unnamed.PayService) to the Google billing stand-in (googlepay.core.IabHelper), which answers unpaid.
 */
public class PaySdk {
    public static String base64PublicKey;
    private static Context context;
    private static boolean initialized;

    public static void init(Context ctx, String b64Key, String productCode, String appKey, String secret, String aesKey) {
        if (ctx == null || TextUtils.isEmpty(b64Key)) {
            PaySdkException.illegalArgument("context and public key can not be null");
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        com.base.firebasesdk.SdkContext.appContext = context;
        base64PublicKey = b64Key;
        PayClientConfig.setValues(productCode, aesKey, secret);
        initialized = true;
        PayService.init(context, b64Key);
    }

    public static void setTestMode(boolean testMode) {
        PayEnvironment.setTestEnv(testMode);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getContext() {
        return context;
    }

    public static void setConnectionListener(final SetupListener listener) {
        PayService.setInitCallback(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected() {
                listener.onServiceDisconnected();
            }
        });
    }

    public static void purchase(Activity activity, int requestCode, PayOrder order, PayListener listener) {
        PayService.pay(activity, requestCode, TranPurpose.PURCHASE, order, true, listener);
    }

    public static void querySkuDetails(List<String> skus, String itemType, final QueryListener listener) {
        PayService.queryInventory(skus, itemType, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                listener.onQueryFinished(result, inventory);
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) throws PayException {
        PayService.handleActivityResult(requestCode, resultCode, data);
    }
}
