/*
 * Runs a Google Play in-app purchase through static, process-wide state: init connects the billing
 * helper, pay checks for an unfinished order of the same SKU, verifyOrder asks the server for a
 * transaction id, purchase launches the billing flow, and verifyAndFinish with consumeOrder verify
 * the receipt and consume it. Before launch, each order is saved as JSON under "incomplete_info_"
 * plus its SKU in the "incomplete" preferences. The entry is removed once the order is consumed or
 * given up, so recoverIncomplete and recoverOrder can finish purchases interrupted earlier. The
 * listener given to pay is kept in payListener and set to null after many of its failure and
 * consumed callbacks. The host activity must forward its results to handleActivityResult for the
 * billing flow to complete.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.http.LogUtil;
import com.base.pay.PaySdk;
import com.base.pay.R;
import com.base.pay.TranPurpose;
import com.base.pay.googlepay.core.IabHelper;
import com.base.pay.googlepay.core.IabResult;
import com.base.pay.googlepay.core.Inventory;
import com.base.pay.googlepay.core.PayException;
import com.base.pay.googlepay.core.Purchase;
import com.base.pay.utils.ExecutorHelper;
import com.base.pay.utils.PaymentApi;
import com.base.pay.utils.PreferencesHelper;
import com.base.pay.utils.ProgressDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayService {
    /**
     * Set by init and used for preferences and resources, so methods that open the "incomplete"
     * store need init to have run first.
     */
    private static Context appContext;
    private static IabHelper iabHelper; // Google 支付服务封装类
    private static boolean payInProgress = false;
    /**
     * Lets results computed on executor threads be delivered to payListener on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Held weakly so a closed activity can be collected; read for progress and retry dialogs, and
     * cleared by consumeOrder after a successful consume.
     */
    private static WeakReference<Activity> activityRef;
    private static PayListener payListener;
    /**
     * Compared in handleActivityResult so only results for the launched purchase reach the helper.
     */
    private static int requestCode;
    /**
     * When set, receives setup and disconnect events in place of init's automatic recovery; it is
     * read at event time, so it only affects events after it is set.
     */
    private static IabHelper.OnIabSetupFinishedListener initCallback; // 初始化回调
    private static AlertDialog payDialog;
    /**
     * True only after a successful setup result and reset on service disconnect; purchase and
     * handleActivityResult refuse to work while it is false.
     */
    public static boolean connected = false; // 是否已连接 Google Play

    /**
     * Builds a helper only when none exists or the old one was disposed, so repeated calls with a
     * live helper do nothing, even with a different key. Setup reports through a callback, so
     * connected can still be false when this returns.
     */
    public static void init(Context context, String b64) {
        appContext = context;
        if (iabHelper == null || iabHelper.isDisposed()) {
            iabHelper = new IabHelper(context, b64); // 创建用于和 Google 服务通信的接口
            iabHelper.enableDebugLogging(true);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() { // 初始化是否成功的回调
                @Override
                public void onIabSetupFinished(IabResult result) {
                    LogUtil.debug("PayService", result.getMessage());
                    connected = result.isSuccess();
                    // With an initCallback the caller owns recovery; without one, a successful
                    // setup recovers stored orders with an empty identifier, which keeps each
                    // stored order's own identifier.
                    if (initCallback != null) {
                        initCallback.onIabSetupFinished(result);
                    } else {
                        if (connected) {
                            recoverIncomplete("");
                        }
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    connected = false;
                    if (initCallback != null) {
                        initCallback.onServiceDisconnected();
                    }
                }
            });
        }
    }

    public static void setInitCallback(IabHelper.OnIabSetupFinishedListener callback) {
        PayService.initCallback = callback;
    }

    /**
     * Finishes purchases recorded in the "incomplete" store that Google Play still reports as
     * owned. Returns at once without a helper or while another helper operation runs, leaving
     * entries for a later call. Each owned SKU with stored JSON is rebuilt into a PayOrder and
     * passed to recoverOrder with no callback, so nothing is reported to listeners.
     */
    public static void recoverIncomplete(final String identifier) {
        if (iabHelper == null || iabHelper.isAsyncInProgress()) {
            return;
        }
        final PreferencesHelper prefs = new PreferencesHelper(appContext, "incomplete");
        Map<String, ?> data = prefs.getAll();
        if (data.size() == 0) {
            return;
        }
        List<String> skus = new ArrayList<>();
        for (String key : data.keySet()) {
            LogUtil.debug("PayService", "key = " + key);
            // Key to SKU: "incomplete_info_coins" becomes "coins"; a key equal to the bare prefix
            // becomes "" and is skipped below.
            key = key.replace("incomplete_info_", "");
            if (!TextUtils.isEmpty(key))
                skus.add(key);
        }
        // Only "inapp" items are queried, so stored orders of other item types are not recovered
        // here.
        queryInventory(skus, "inapp", new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // On a failed query nothing changes and the stored entries remain.
                if (!result.isFailure()) {
                    for (String sku : inv.getOwnedSkus()) {
                        final String orderInfo =  prefs.getString("incomplete_info_" + sku);
                        if (!TextUtils.isEmpty(orderInfo)) {
                            final PayOrder order = PayOrder.fromJson(orderInfo);
                            // A non-empty identifier replaces the one stored with the order.
                            if (!TextUtils.isEmpty(identifier)) {
                                order.setIdentifier(identifier);
                            }
                            recoverOrder(order, null, null);
                        }
                    }
                }
            }
        });
    }

    // 支付
    public static void pay(final Activity activity, final int reqCode, final TranPurpose purpose, final PayOrder order, final boolean shouldVeriy, final PayListener listener) {
        // Without SDK initialisation the listener gets code -3 and no shared state is touched.
        if (!PaySdk.isInitialized()) {
            if (listener != null) {
                listener.onFailure(order, new IabResult(-3, "SDK_NEVER_INIT", "SDK_NEVER_INIT"));
            }
            return;
        }
        // These statics are shared by the whole flow; a second pay call before the first ends
        // overwrites them, so only the latest listener receives payListener callbacks.
        requestCode = reqCode;
        activityRef = new WeakReference<>(activity);
        PayService.payListener = listener;
        PreferencesHelper prefs = new PreferencesHelper(appContext, "incomplete");
        // A stored entry for this SKU means an earlier purchase of the same item never finished.
        final String orderInfo = prefs.getString("incomplete_info_" + order.getSku());
        // The spinner stays up until a later step ends the flow: a failure callback, or
        // verifyOrder just before launching the purchase.
        ProgressDialogHelper.showDefault(activityRef.get(), false);
        if (!TextUtils.isEmpty(orderInfo)) {
            // The new order takes the stored order id, and that order is what recoverOrder then
            // verifies and consumes.
            order.setOrderId(PayOrder.fromJson(orderInfo).getOrderId());
            // A non-null previousResult makes recoverOrder call onSuccess when the SKU is no
            // longer owned, so the new purchase can go ahead; onFailure ends the flow and clears
            // payListener.
            recoverOrder(order, new IabResult(-5, "QUERY_FAIL", "query_fail"), new OrderCallback() {
                @Override
                public void onSuccess(PayOrder recovered) {
                    // A null listener selects verifyOrder's mode that reports to payListener and
                    // continues into purchase.
                    verifyOrder(activity, reqCode, purpose, order, shouldVeriy, null);
                }

                @Override
                public void onFailure(PayOrder failed, IabResult result) {
                    ProgressDialogHelper.dismissProgress();
                    if (listener != null) {
                        listener.onFailure(failed, result);
                        payListener = null;
                    }
                }
            });
        } else {
            verifyOrder(activity, reqCode, purpose, order, shouldVeriy, null);
        }


    }

    /**
     * 支付之前向服务器请求订单
     */
    public static void verifyOrder(final Activity activity, final int reqCode, final TranPurpose purpose, final PayOrder order, final boolean shouldVeriy, final PayListener listener) {
        // Two modes: with a null listener, results go to payListener, posted to the main thread,
        // and success continues into purchase; with a listener, results go only to it, on the
        // executor thread, and no purchase is launched.
        PaymentChannel channel = new PaymentChannel();
        channel.setPlatform("google");
        order.setChannel(channel);
        // A missing token fails at once with -4 TOKEN_NULL, before any network request.
        if (TextUtils.isEmpty(order.getToken())) {
            if (listener == null) {
                if (payListener != null) {
                    payListener.onFailure(order, new IabResult(-4, "TOKEN_NULL"));
                    payListener = null;
                }
            } else {
                listener.onFailure(order, new IabResult(-4, "TOKEN_NULL"));
            }
            return;
        }
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // The request blocks, which is why it runs on the executor; a null response is
                // treated as no connection and reported as -2 NETWORK_ERROR.
                final NetworkResponse respone = PaymentApi.requestPreorder(order.getToken(), purpose, order.getAmount(), order.getSku(), order.getItemContent(), order.getUserId(), order.getCurrency(), order.getExtra());
                if (respone != null) {
                    final String res = respone.getBody();
                    try {
                        JSONObject object = new JSONObject(res);
                        // The outcome comes from error_result.error_code and error_msg, and the
                        // transaction id from the top-level tran_id.
                        JSONObject errorObj = object.optJSONObject("error_result");
                        final String errorCode = errorObj.optString("error_code");
                        final String errorMessage = errorObj.optString("error_msg");
                        // Only "SUCCESS" continues; VERIFY_FAIL, VERIFY_INVALID_PARAM and every
                        // other code share one failure branch that reports the response code with
                        // the server's code and message.
                        switch (errorCode) {
                            case "SUCCESS":
                                String tranId = object.optString("tran_id");
                                // tran_id becomes the order id, which purchase requires to be
                                // non-empty and saves with the order.
                                order.setOrderId(tranId);
                                if (listener == null) {
                                    // onSuccess is posted while purchase starts right away on this
                                    // thread, so the listener may hear of the preorder after the
                                    // billing flow has begun.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (payListener != null) {
                                                payListener.onSuccess(order);
                                            }
                                        }
                                    });
                                    // The preorder spinner is dismissed before the billing screen
                                    // opens.
                                    ProgressDialogHelper.dismissProgress();
                                    purchase(activity, reqCode, order, shouldVeriy, null);
                                } else {
                                    payInProgress = false;
                                    listener.onSuccess(order);
                                }
                                break;
                            case "VERIFY_FAIL":
                            case "VERIFY_INVALID_PARAM":
                            default:
                                payInProgress = false;
                                if (listener == null) {
                                    if (payListener != null) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // payListener is cleared inside the posted task,
                                                // after it has been called on the main thread.
                                                payListener.onFailure(order, new IabResult(respone.getCode(), errorCode, errorMessage));
                                                payListener = null;
                                            }
                                        });
                                        ProgressDialogHelper.dismissProgress();
                                    }
                                } else {
                                    listener.onFailure(order, new IabResult(respone.getCode(), errorCode, errorMessage));
                                }
                                break;
                        }
                    } catch (final JSONException jsonEx) {
                        payInProgress = false;
                        if (listener == null) {
                            if (payListener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        payListener.onFailure(order, new IabResult(-1, "JSON_EXCEPTION", jsonEx.getMessage()));
                                        payListener = null;
                                    }
                                });
                                ProgressDialogHelper.dismissProgress();
                            }
                        } else {
                            listener.onFailure(order, new IabResult(-1, "JSON_EXCEPTION", jsonEx.getMessage()));
                        }
                    }

                } else {
                    payInProgress = false;
                    if (listener == null) {
                        if (payListener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    payListener.onFailure(order, new IabResult(-2, "NETWORK_ERROR", "can't connect to server"));
                                    payListener = null;
                                }
                            });
                            ProgressDialogHelper.dismissProgress();
                        }
                    } else {
                        listener.onFailure(order, new IabResult(-2, "NETWORK_ERROR", "can't connect to server"));
                    }
                }
            }
        });
    }

    /**
     * 发起支付购买请求
     */
    public static void purchase(final Activity activity, final int reqCode, final PayOrder order, final boolean shouldVerify, final PayListener listener) {
        // Checks run in this order: SDK initialised (-3), helper present (5000), connected (5000),
        // not busy (5002), order id present (5005). Each of these early failures notifies
        // payListener, then clears it, and also the listener argument, so a caller supplying both
        // gets two callbacks.
        if (!PaySdk.isInitialized()) {
            if (payListener != null) {
                payListener.onFailure(order, new IabResult(-3, "SDK_NEVER_INIT", "SDK_NEVER_INIT"));
                payListener = null;
            }
            if (listener != null) {
                listener.onFailure(order, new IabResult(-3, "SDK_NEVER_INIT", "SDK_NEVER_INIT"));
            }
            return;
        }
        if (iabHelper == null) {
            if (payListener != null) {
                payListener.onFailure(order, new IabResult(5000, "INITIAL_ERROR", "INITIAL_ERROR"));
                payListener = null;
            }
            if (listener != null) {
                listener.onFailure(order, new IabResult(5000, "INITIAL_ERROR", "INITIAL_ERROR"));
            }
            return;
        }
        // init only replaces a disposed helper and reports setup through a callback, so unless
        // setup has already finished the recheck below still fails and the caller must try again.
        if (!connected || iabHelper.isDisposed()) {
            init(PaySdk.getContext(), PaySdk.base64PublicKey);
        }
        if (!connected || iabHelper.isDisposed()) {
            if (payListener != null) {
                payListener.onFailure(order, new IabResult(5000, "INITIAL_ERROR", "Can not connect to Google play"));
                payListener = null;
            }
            if (listener != null) {
                listener.onFailure(order, new IabResult(5000, "INITIAL_ERROR", "Can not connect to Google play"));
            }

            return;
        }

        // The helper runs one async operation at a time, so a purchase during a query or consume
        // is refused with 5002.
        if (iabHelper.isAsyncInProgress()) {
            if (payListener != null) {
                payListener.onFailure(order, new IabResult(5002, "SERVER_BUSY", "Server is busy"));
                payListener = null;
            }
            if (listener != null) {
                listener.onFailure(order, new IabResult(5002, "SERVER_BUSY", "Server is busy"));
            }
            return;
        }
        final String sku = order.getSku();
        String item_content = null;
        item_content = order.getItemContent();

        if (iabHelper.isAsyncInProgress()) {
            if (payListener != null) {
                payListener.onFailure(order, new IabResult(5002, "SERVER_BUSY", "Server is busy"));
                payListener = null;
            }
            if (listener != null) {
                listener.onFailure(order, new IabResult(5002, "SERVER_BUSY", "Server is busy"));
            }
            return;
        }
        // The order id is normally set by verifyOrder from the server's tran_id.
        if (TextUtils.isEmpty(order.getOrderId())) {
            if (payListener != null) {
                payListener.onFailure(order, new IabResult(5005, "NULL_ORDER_ID", "customerOrderId Can not be null"));
                payListener = null;
            }
            if (listener != null) {
                listener.onFailure(order, new IabResult(5005, "NULL_ORDER_ID", "customerOrderId Can not be null"));
            }
            return;
        }
        // Saved before launch so that if the app stops mid-purchase, recoverIncomplete or the next
        // pay for the same SKU finds it; a later save for the same SKU overwrites it.
        String orderStr = PayOrder.toJson(order);
        PreferencesHelper prefs = new PreferencesHelper(appContext, "incomplete");
        prefs.putString("incomplete_info_" + order.getSku(), orderStr);
        // Only when no activity is recorded, as when purchase is called without pay or after
        // consumeOrder cleared it, are the activity and request code taken from these arguments.
        if (activityRef == null) {
            activityRef = new WeakReference<>(activity);
            requestCode = reqCode;
        }
        // The result comes back through handleActivityResult; item_content is passed as the last
        // argument of launchPurchaseFlow.
        iabHelper.launchPurchaseFlow(activity, sku, order.getItemType(), reqCode, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(final IabResult result, Purchase info) {
                LogUtil.debug("onIabPurchaseFinished:" + result.isSuccess());
                if (result.isFailure()) {
                    LogUtil.debug("PayService", result.getMessage());
                    payInProgress = false;
                    /**
                     * 响应码为 7（商品已拥有）的内购，且这次操作要求验证
                     */
                    if (result.getResponse() == 7 && order.getItemType().equals("inapp") && shouldVerify) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the main thread because it shows a dialog and starts a
                                // helper query.
                                ProgressDialogHelper.showWithMessage(activityRef.get(), true, appContext.getResources().getString(R.string.pay_progress_dialog_incomplete_message));
                                // Passing the billing result as previousResult makes recoverOrder
                                // call onSuccess even when the SKU is no longer owned.
                                recoverOrder(order, result, new OrderCallback() {
                                    @Override
                                    public void onSuccess(PayOrder order) {
                                        ProgressDialogHelper.dismissProgress();
                                        if (payListener != null) {
                                            payListener.onConsumed(order);
                                            payListener = null;
                                        }
                                        if(listener!=null){
                                            listener.onConsumed(order);
                                        }
                                    }

                                    @Override
                                    public void onFailure(PayOrder order, IabResult failure) {
                                        ProgressDialogHelper.dismissProgress();
                                        // Only the listener argument is notified on this path.
                                        if (listener != null)
                                            listener.onFailure(order, failure);
                                    }
                                });
                            }
                        });
                    } else {
                        // Every other failure reports the billing result and deletes the stored
                        // order.
                        if (payListener != null) {
                            payListener.onFailure(order, result);
                            payListener = null;
                        }
                        if (listener != null) {
                            listener.onFailure(order, result);
                        }
                        PreferencesHelper prefs = new PreferencesHelper(appContext, "incomplete");
                        prefs.remove("incomplete_info_" + order.getSku());
                    }
                } else { /**
                 * 支付成功
                 */
                    ProgressDialogHelper.showDefault(activityRef.get(), true);
                    // The spinner is cancelable during verification, and shouldVerify is passed on
                    // as the consume flag.
                    verifyAndFinish(info, order, shouldVerify, listener);

                }
            }
        }, item_content);
    }

    /**
     * Returns the SKU's price string from a blocking inventory query with details, or "" when
     * there is no helper, no details for the SKU, or a PayException; it is only called from
     * executor threads.
     */
    private static String queryItemPayload(final String sku, String type) {
        String payload = "";
        if (iabHelper == null) {
            return payload;
        }
        List<String> skus = new ArrayList<>();
        skus.add(sku);
        try {
            Inventory inv = iabHelper.queryInventory(true, type, skus);
            if (inv != null && inv.hasDetails(sku) && inv.getSkuDetails(sku) != null) {
                payload = inv.getSkuDetails(sku).getPrice();
            }
        } catch (PayException e) {
            LogUtil.error(e.getMessage());
        }
        return payload;
    }

    /**
     * A missing helper is reported through the same listener with 5000, so callers handle success
     * and failure in one place.
     */
    private static void consumePurchase(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {

        if (iabHelper == null) {
            if (listener != null) {
                listener.onConsumeFinished(purchase, new IabResult(5000, "INITIAL_ERROR", "INITIAL_ERROR"));
            }
            return;
        }
        iabHelper.consumeAsync(purchase, listener);
    }

    /**
     * On failure the stored entry is kept so a later recovery can retry the consume, and both
     * listeners get -4 CONSUME_FAIL on the callback's thread. On success the entry is removed and
     * onConsumed is posted to the main thread.
     */
    public static void consumeOrder(Purchase purchaseInf, final PayOrder order, final
    PayListener listener) {
        consumePurchase(purchaseInf, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase mPurchase, IabResult result) {
                payInProgress = false;
                ProgressDialogHelper.dismissProgress();
                if (result.isFailure()) {
                    if (payListener != null) {
                        payListener.onFailure(order, new IabResult(-4, "CONSUME_FAIL", "consume fail"));
                        payListener = null;
                    }
                    if (listener != null) {
                        listener.onFailure(order, new IabResult(-4, "CONSUME_FAIL", "consume fail"));
                    }
                } else {
                    LogUtil.debug("PayService", mPurchase.getSku() + " consume success ");
                    PreferencesHelper prefs = new PreferencesHelper(appContext, "incomplete");
                    prefs.remove("incomplete_info_" + order.getSku());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the activity marks the flow finished; the next purchase
                            // without pay records its own activity and request code.
                            activityRef = null;
                            if (payListener != null) {
                                payListener.onConsumed(order);
                                payListener = null;
                            }
                            if (listener != null) {
                                listener.onConsumed(order);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * On an executor thread, sends the receipt JSON, signature and price to the server through
     * OrderVerifier. A verified "inapp" order with shouldConsume is saved again and consumed; any
     * other verified order is removed from the store and reported consumed without a consume call.
     * AUTH_TOKEN_FAIL opens the retry dialog, and other failures are reported.
     */
    private static void verifyAndFinish(final Purchase purchaseInf, final PayOrder order, final boolean shouldConsume, final PayListener listener) {
        final String receipt = purchaseInf.getOriginalJson();
        final String sku = purchaseInf.getSku();
        final String signature = purchaseInf.getSignature();
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The price string from queryItemPayload is what is sent as the payload.
                    String payload = queryItemPayload(sku, order.getItemType());
                    LogUtil.debug("(" + sku + ")'s prize is " + payload);
                    String orderId = purchaseInf.getOrderId();
                    // The Google order id is stored on the order before verification so that the
                    // re-saved JSON includes it.
                    order.setGoogleOrderId(orderId);
                    // An empty Google order id is sent as "default order".
                    String itemName = TextUtils.isEmpty(orderId) ? "default order" : orderId;
                    OrderVerifier.verify(order.getToken(), itemName, receipt, sku, signature, payload, order, new OrderVerifier.Callback() {
                        @Override
                        public void onSuccess(PayOrder succOrder) {
                            LogUtil.debug("pay verify success" + "orderId = " + succOrder.getOrderId());
                            PreferencesHelper prefs = new PreferencesHelper(appContext, "incomplete");

                            if (succOrder.getItemType().equals("inapp") && shouldConsume) {
                                String orderStr = PayOrder.toJson(succOrder);
                                // Saved again with the server-verified order so recovery can still
                                // finish it if consuming does not complete.
                                prefs.putString("incomplete_info_" + succOrder.getSku(), orderStr);
                                consumeOrder(purchaseInf, succOrder, listener);
                            } else {
                                prefs.remove("incomplete_info_" + succOrder.getSku());
                                if (payListener != null) {
                                    payListener.onConsumed(succOrder);
                                }
                                if(listener!=null){
                                    listener.onConsumed(succOrder);
                                }
                                ProgressDialogHelper.dismissProgress();
                            }

                        }

                        @Override
                        public void onFailure(final PayOrder failOrder, final IabResult result) {
                            payInProgress = false;

                            // Only AUTH_TOKEN_FAIL offers a retry; the dialog needs the main
                            // thread, so it is posted.
                            if ("AUTH_TOKEN_FAIL".equals(result.getErrorCode())) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.debug("pay verify fail");
                                        showRetryDialog(purchaseInf, failOrder, result, shouldConsume, listener);
                                    }
                                });

                            } else {
                                if (payListener != null) {
                                    payListener.onFailure(failOrder, result);
                                    payListener = null;
                                }
                                if (listener != null) {
                                    listener.onFailure(failOrder, result);
                                }
                            }
                            ProgressDialogHelper.dismissProgress();
                        }
                    });
                } catch (final Exception e1) {
                    LogUtil.error(e1.getMessage());
                    ProgressDialogHelper.dismissProgress();
                    // Only an exception whose message is exactly "timeout" offers a retry; any
                    // other exception is logged and the spinner dismissed without a listener call.
                    if (("timeout").equals(e1.getMessage())) {
                        IabResult result = new IabResult(-1, "JSON_EXCEPTION", e1.getMessage());
                        showRetryDialog(purchaseInf, order, result, shouldConsume, listener);
                    }
                }
            }
        });


    }

    /**
     * Recovery counterpart of verifyAndFinish: after verification it consumes the purchase
     * whatever the item type and reports only through the OrderCallback, without touching
     * payListener or the spinner. The stored entry is removed only after a successful consume, so
     * verification or consume failures leave it for the next recovery. Any exception becomes -1
     * JSON_EXCEPTION, and the Google order id is passed to the verifier as is, even when empty.
     */
    private static void verifyWithCallback(final Purchase purchaseInf, final PayOrder order, final OrderCallback callback) {
        final String receipt = purchaseInf.getOriginalJson();
        final String sku = purchaseInf.getSku();
        final String signature = purchaseInf.getSignature();
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String payload = queryItemPayload(sku, order.getItemType());
                    String orderId = purchaseInf.getOrderId();
                    OrderVerifier.verify(order.getToken(), orderId, receipt, sku, signature, payload, order, new OrderVerifier.Callback() {
                        @Override
                        public void onSuccess(final PayOrder succOrder) {
                            consumePurchase(purchaseInf, new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    if (result.isFailure()) {
                                        if (callback != null) {
                                            callback.onFailure(succOrder, new IabResult(-4, "CONSUME_FAIL", "consume fail"));
                                        }
                                    } else {
                                        LogUtil.debug("PayService", purchase.getSku() + " consume success ");
                                        PreferencesHelper prefs = new PreferencesHelper(appContext, "incomplete");
                                        prefs.remove("incomplete_info_" + succOrder.getSku());
                                        if (callback != null)
                                            callback.onSuccess(succOrder);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(PayOrder failOrder, IabResult result) {
                            if (callback != null) {
                                callback.onFailure(failOrder, result);
                            }
                        }
                    });
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(order, new IabResult(-1, "JSON_EXCEPTION", e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Without a live, non-finishing activity it dismisses any showing retry dialog and returns
     * without calling either listener.
     */
    private static void showRetryDialog(final Purchase purchaseInf, final PayOrder order, final IabResult result, final boolean shouldConsume, final PayListener listener) {
        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            if (payDialog != null) {
                if (payDialog.isShowing()) {
                    payDialog.dismiss();
                    payDialog = null;
                }
            }
            return;
        }
        // Texts are found by resource name in the app's package at runtime, so the app must define
        // pay_dialog_title, pay_dialog_message and the two button texts.
        payDialog = new AlertDialog.Builder(activityRef.get()).setTitle(
                appContext.getResources().getIdentifier("pay_dialog_title", "string", appContext.getPackageName()))
                .setMessage(appContext.getResources().getIdentifier("pay_dialog_message", "string", appContext.getPackageName()))
                .setPositiveButton(appContext.getResources().getIdentifier("pay_dialog_positive_button_text", "string", appContext.getPackageName()),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface arg0, int arg1) {
                                payDialog.dismiss();
                                // A retry sends the same purchase again, and the spinner is shown
                                // again because verifyAndFinish dismisses it when done.
                                verifyAndFinish(purchaseInf, order, shouldConsume, listener);
                                ProgressDialogHelper.showDefault(activityRef.get(), true);
                            }
                        })
                .setNegativeButton(appContext.getResources().getIdentifier("pay_dialog_negative_button_text", "string", appContext.getPackageName()),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface arg0, int arg1) {
                                // Declining reports the failure that opened the dialog.
                                if (payListener != null) {
                                    payListener.onFailure(order, result);
                                    payListener = null;
                                }
                                if (listener != null) {
                                    listener.onFailure(order, result);
                                }
                                payDialog.dismiss();
                            }
                        })
                .setCancelable(false)
                .create();
        // The dialog cannot be cancelled by back press or an outside touch, so the user must pick
        // retry or decline.
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.show();
    }

    /**
     * 查询库存
     */
    public static void queryInventory(List<String> sku, String type, IabHelper.QueryInventoryFinishedListener listener) {
        // With no helper the listener is never called.
        if (iabHelper == null) return;
        iabHelper.queryInventoryAsync(true, type, sku, listener);

    }

    /**
     * Must be called from the host activity's onActivityResult. Returns false without a helper or
     * for other request codes, so the caller can handle those itself, and throws PayException 5000
     * when the code matches but billing is disconnected or disposed.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws PayException {
        boolean handled = false;
        if (iabHelper != null && PayService.requestCode == requestCode) {
            if (!connected || iabHelper.isDisposed()) {

                throw new PayException(5000, "Can not connect to Google play");
            }
            handled = iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    /**
     * 处理未完成的订单
     * 当订单在后台处理未完成，并且用户没有进行支付这个动作
     */
    private static void recoverOrder(final PayOrder order, final IabResult previousResult, final OrderCallback callback) {
        // Looks the order's SKU up among owned "inapp" purchases: if owned, verifyWithCallback
        // verifies and consumes it; if not, the entry is removed and onSuccess is called only when
        // previousResult is non-null. A missing helper, a busy helper or a failed query removes
        // the stored entry and reports failure.
        if (iabHelper == null) {
            PreferencesHelper prefs = new PreferencesHelper(appContext, "incomplete");
            prefs.remove("incomplete_info_" + order.getSku());
            if (callback != null)
                callback.onFailure(order, new IabResult(5000, "INITIAL_ERROR", "INITIAL_ERROR"));
            return;
        }
        if (iabHelper.isAsyncInProgress()) {
            PreferencesHelper prefs = new PreferencesHelper(appContext, "incomplete");
            prefs.remove("incomplete_info_" + order.getSku());
            if (callback != null)
                callback.onFailure(order, new IabResult(5002, "SERVER_BUSY", "Server is busy"));
            return;
        }
        // orderId here holds the SKU, which is the key for both the query and the stored entry.
        String orderId = order.getSku();
        List<String> sku = new ArrayList<>();
        sku.add(orderId);
        iabHelper.queryInventoryAsync(true, "inapp",
                sku,
                new IabHelper.QueryInventoryFinishedListener() {

                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (result.isFailure()) {
                            PreferencesHelper prefs = new PreferencesHelper(appContext, "incomplete");
                            prefs.remove("incomplete_info_" + order.getSku());
                            if (callback != null) {
                                callback.onFailure(order, result);
                            }
                            return;
                        }
                        Purchase purchase = inv.getPurchase(order.getSku());
                        if (purchase != null) {
                            verifyWithCallback(purchase, order, callback);
                        } else {
                            // recoverIncomplete passes a null previousResult, so an order no
                            // longer owned is dropped silently.
                            if (callback != null && previousResult != null) {
                                callback.onSuccess(order);
                            }
                            PreferencesHelper prefs = new PreferencesHelper(appContext, "incomplete");
                            prefs.remove("incomplete_info_" + order.getSku());
                        }
                    }
                });
    }

}
