/*
 * A process-wide singleton that ties account login, the pay SDK and locally stored subscription
 * state together to decide whether ads are removed. init must run first: it stores the context and
 * starts AccountSdk and PaySdk. Account listeners and login callbacks lead to initGooglePay, which
 * restarts PaySdk if needed and then runs querySubscriptions. That query fetches details for the
 * three fixed SKUs, caches them as JSON, and updates the ad state and the current, last and
 * expired flags from owned auto-renewing purchases. purchaseSubscription waits for an account
 * token before ordering, and the hosting activity must forward results through onActivityResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.base.pay.PaySdk;
import com.base.pay.googlepay.core.PayException;
import com.base.pay.googlepay.core.PayInventory;
import com.base.pay.googlepay.core.PayResult;
import com.base.pay.googlepay.core.SkuDetailInfo;
import com.base.pay.googlepay.core.listener.QueryListener;
import com.base.pay.googlepay.core.listener.SetupListener;
import com.cs.account.AccountListener;
import com.cs.account.AccountSdk;
import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.buyChannel.bean.BuyChannelBean;
import com.cs.statistic.StatisticsManager;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.my.file.free.TheApplication;
import com.my.file.free.function.noad.AdsRemovedEvent;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {

    /**
     * Set by init and read by the login fallbacks and the PaySdk restart in initGooglePay; it is
     * null until init runs.
     */
    private Context context;

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and JVM class initialization makes creation happen once.
     */
    private static class SingletonHolder {
        private static final GooglePayManager instance = new GooglePayManager();
    }

    public static GooglePayManager getInstance() {
        return SingletonHolder.instance;
    }

    private GooglePayManager() {

    }

    /**
     * Each SDK starts inside its own try, so an exception from AccountSdk does not stop PaySdk
     * from starting; it returns this so calls can be chained after getInstance.
     */
    public GooglePayManager init(Context context) {
        this.context = context;
        try {
            AccountSdk.initWithConfig(context, "YOUR_PRODUCT_CODE", "YOUR_APP_KEY", "YOUR_SECRET", "YOUR_AES_KEY");
            AccountSdk.setTestMode(false);
            PayLogger.setEnabled(false);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        try {
            PaySdk.init(context, "MIIBIjANBgkqhkiG9w0ZGAJAEPDKPZ4LUYKHGeTYTGEEjUrpaOD3mvH9ccfEjOEwCamYkv8MnLRIYatZNk02TMnZDcEnsKkJK0A0ygLVpYaYwN+Wj2AI9mY7kbZ5aSD5q5QZd3W1RjOJMsMZCkDI35mdmpqNam9Go3/XmOfx7IDmTtNRm1sNv+lFOpydKpRtP5LlgIqFrTD1MY5gRS/9A6Uxh3wT8h62YtDT6aPutLgejpoxYRcFhcNF8IDEVDBLIVK3gQ8nkBopWA2RaGH97alE/vKZKygAayXGMxuhLJ11sm1cV9P/qT5DZ6lKCr4YpXKLx3mKgFSrlHkgN7uWXJIGdKReOhvKN8HroebNBRMQ9sgAj4Ww82rU2vhugVZUjOMXSVSY", "YOUR_PRODUCT_CODE", "YOUR_APP_KEY", "YOUR_SECRET", "YOUR_AES_KEY");
            PaySdk.setTestMode(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Only registers a listener and does nothing if AccountSdk is not ready. A token goes straight
     * to initGooglePay with a null callback and retry allowed; a failure picks the keyed login
     * when the statistics user id is non-empty and the plain login otherwise.
     */
    public void loginSilently() {
        if(!AccountSdk.isInitialized()) return;
        AccountSdk.setAccountListener(new AccountListener() {
            @Override
            public void onSuccess(String token) {
                PayLogger.log("GooglePayInfo", "获取token成功");
                initGooglePay(null, true);
            }
            @Override
            public void onFailure(int i, String s) {
                PayLogger.log("GooglePayInfo", "获取token失败");
                if(TextUtils.isEmpty(StatisticsManager.getUserId(context))) {
                    loginAsGuest();
                } else {
                    loginWithUserId();
                }
            }
        });
    }

    /**
     * Logs in with the statistics user id as the key. Success continues like loginAsGuest, and
     * failure falls back to requesting ads for the buy channel.
     */
    private void loginWithUserId() {
        if(!AccountSdk.isInitialized()) return;
        AccountSdk.loginWithKey(StatisticsManager.getUserId(context), new LoginCallback() {
            @Override
            public void onSuccess() {
                PayLogger.log("GooglePayInfo", "游客身份登录成功");
                initGooglePay(null, true);
            }

            @Override
            public void onFailure(int i, String s) {
                PayLogger.log("GooglePayInfo", "游客身份登录失败 i = " + i + " s = " + s);
                // Any exception here, for example from a missing channel bean, is swallowed so the
                // failure callback never throws.
                try{
                    BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(context);

                    AdRequestManager.getInstance().requestAd(buyChannelBean.getChannel(), buyChannelBean.getChannelType());
                }catch (Exception e) {

                }
            }
        });
    }

    /**
     * Plain account login with the same success and failure handling as loginWithUserId.
     */
    private void loginAsGuest() {
        if(!AccountSdk.isInitialized()) return;
        AccountSdk.login(new LoginCallback() {
            @Override
            public void onSuccess() {
                PayLogger.log("GooglePayInfo", "游客身份登录成功");
                initGooglePay(null, true);
            }

            @Override
            public void onFailure(int i, String s) {
                PayLogger.log("GooglePayInfo", "游客身份登录失败 i = " + i + " s = " + s);
                try{
                    BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(context);

                    AdRequestManager.getInstance().requestAd(buyChannelBean.getChannel(), buyChannelBean.getChannelType());
                }catch (Exception e) {

                }
            }
        });
    }

    /**
     * If PaySdk is not initialized, the method shows a toast, reports onFailure and returns at
     * once. Otherwise it places the order only once the account listener reports a token, so a
     * token failure reaches the caller through the listener's onFailure.
     */
    public void purchaseSubscription(final Activity activity, final int requestCode, final String sku, final String extraInfo, final PayCallback callback) {
        if(!PaySdk.isInitialized()) {
            PayLogger.log("GooglePayInfo", "Google Pay no Setup");
            ToastUtils.show("Google Pay boot failure");
            if(callback != null) {
                callback.onFailure();
            }
            return;
        }
        AccountSdk.setAccountListener(new AccountListener() {
            @Override
            public void onSuccess(String token) {
                PayLogger.log("GooglePayInfo", "获取token成功");
                // The price is chosen by exact SKU match, and an unknown SKU keeps 0; for example
                // "myfile_adsfree_quarterly_test" gives 899.
                long price = 0;
                if(sku.equals("myfile_adsfree_monthly_test")) {
                    price = 399;
                } else if(sku.equals("myfile_adsfree_quarterly_test")) {
                    price = 899;
                } else if(sku.equals("myfile_adsfree_yearly_test")) {
                    price = 1199;
                }
                PayOrder payOrder = new PayOrder(token, sku, price, "No Ads pay info");
                payOrder.setExtraInfo(extraInfo);
                //执行购买操作
                PaySdk.purchase(activity, requestCode, payOrder, new PayListener() {
                    // onSuccess only reports that the order was placed (j005 with paid "0") and
                    // leaves the caller's callback untouched. The caller hears of success only
                    // from onConsumed, which also reports j005 with paid "1".
                    @Override
                    public void onSuccess(PayOrder payOrder) {
                        PayLogger.log("GooglePayInfo", "下单成功");
                        reportPurchaseStatistic("j005", sku, false);
                    }

                    @Override
                    public void onConsumed(PayOrder payOrder) {

                        PayLogger.log("GooglePayInfo", "购买成功");
                        if(callback != null) {
                            callback.onSuccess();
                        }
                        reportCategoryStatistics("t000_tool_tadcsucc");
                        reportPurchaseStatistic("j005", sku, true);
                    }

                    @Override
                    public void onFailure(PayOrder payOrder, PayResult payResult) {
                        PayLogger.log("GooglePayInfo", "购买失败 result = " + payResult);

                        // Result codes are compared as strings: "-1005" and "-2" get their own
                        // toasts, while any other code shows nothing but still reports failure.
                        if(payResult != null) {
                            String code = payResult.getCode();
                            if(code.equals("-1005")) {
                                ToastUtils.show("USER_CANCELLED");
                            } else if(code.equals("-2")) {
                                ToastUtils.show("NETWORK ERROR");
                            }
                        }
                        if(callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int i, final String s) {
                PayLogger.log("GooglePayInfo", "获取token失败 i = " + i + " s = " + s);
                // Only codes 401 and -2 show the server's message; for any other code the user
                // sees a generic error.
                boolean isShowMessage = false;
                if(i == 401) {
                    isShowMessage = true;
                } else if(i == -2) {
                    isShowMessage = true;
                }
                if(isShowMessage) {
                    ToastUtils.show(s);
                } else {
                    ToastUtils.show("SUBSCRIBE ERROR");
                }
                if(callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Sends a statistics bean that carries only the operate id and mirrors the id to the local
     * log.
     */
    private void reportCategoryStatistics(String operateId) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = operateId;

        StatisticsReporter.reportStatistics(statisticsBean);

        Logger2.log("CategoryStatistics", operateId);
    }

    /**
     * The callback may be null, as on the login paths. With PaySdk down and tryAgain false, it
     * reports the error and onResult(false) and stops. With tryAgain true, it registers the setup
     * listener before calling PaySdk.init, so a finished setup reaches querySubscriptions. When
     * PaySdk is already up, it queries directly.
     */
    public void initGooglePay(final BillingCallback callback, final boolean tryAgain) {
        if(!PaySdk.isInitialized()) {
            if(!tryAgain) {
                if(callback != null) {
                    callback.onError("Initialization failure");
                    callback.onResult(false);
                }
                return;
            }
            PayLogger.log("GooglePayInfo", "Google Pay no Setup");
            PaySdk.setConnectionListener(new SetupListener() {
                @Override
                public void onSetupFinished(PayResult payResult) {
                    if(payResult != null && payResult.isSuccess()) {
                        querySubscriptions(callback);
                    } else {
                        if(callback != null) {
                            callback.onError(payResult.getMessage());
                            callback.onResult(false);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    if(callback != null) {
                        callback.onError("onServiceDisconnected");
                        callback.onResult(false);
                    }
                }
            });

            try {
                PaySdk.init(context, "MIIBIjANBgkqhkiG9w0ZGAJAEPDKPZ4LUYKHGeTYTGEEjUrpaOD3mvH9ccfEjOEwCamYkv8MnLRIYatZNk02TMnZDcEnsKkJK0A0ygLVpYaYwN+Wj2AI9mY7kbZ5aSD5q5QZd3W1RjOJMsMZCkDI35mdmpqNam9Go3/XmOfx7IDmTtNRm1sNv+lFOpydKpRtP5LlgIqFrTD1MY5gRS/9A6Uxh3wT8h62YtDT6aPutLgejpoxYRcFhcNF8IDEVDBLIVK3gQ8nkBopWA2RaGH97alE/vKZKygAayXGMxuhLJ11sm1cV9P/qT5DZ6lKCr4YpXKLx3mKgFSrlHkgN7uWXJIGdKReOhvKN8HroebNBRMQ9sgAj4Ww82rU2vhugVZUjOMXSVSY", "YOUR_PRODUCT_CODE", "YOUR_APP_KEY", "YOUR_SECRET", "YOUR_AES_KEY");
                PaySdk.setTestMode(false);
            } catch (Exception e) {
                Log.d("AAA", e.getMessage());
            }
        } else {
            querySubscriptions(callback);
        }
    }

    /**
     * Returns silently, with no callback, when AccountSdk is not initialized. currentPaid is read
     * before the asynchronous query, so the paid-state transitions below compare against the state
     * at the start of the query.
     */
    private void querySubscriptions(final BillingCallback callback) {
        if(!AccountSdk.isInitialized()) return;
        final List<String> skus = getSkuList();
        final boolean currentPaid = isCurrentPaid();

        PaySdk.querySkuDetails(skus, "subs", new QueryListener() {
            @Override
            public void onQueryFinished(PayResult payResult, PayInventory payInventory) {
                if(payResult != null && payResult.isSuccess()) {
                    Gson gson = new Gson();
                    List<SkuInfo> skuInfoList = new ArrayList<>();
                    // Walks the requested SKUs in getSkuList order, so the list follows that
                    // order; SKUs without details are skipped.
                    for(String key : skus) {
                        SkuDetailInfo skuDetails = payInventory.getSkuDetails(key);
                        if(skuDetails != null) {
                            SkuInfo skuInfo = new SkuInfo();
                            skuInfo.setProductId(skuDetails.getProductId());
                            Log.d("AAA", " ProductId "+skuDetails.getProductId());
                            skuInfo.setCurrencyCode(skuDetails.getCurrencyCode());
                            skuInfo.setPrice(skuDetails.getPrice());
                            try {
                                // The period fields come from the raw JSON: optString yields an
                                // empty string when a key is absent, and a parse error leaves them
                                // null but still adds the entry.
                                JSONObject jsonObject = new JSONObject(skuDetails.getJson());
                                skuInfo.setSubscriptionPeriod(jsonObject.optString("subscriptionPeriod"));
                                skuInfo.setFreeTrialPeriod(jsonObject.optString("freeTrialPeriod"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(skuInfo!=null){
                                skuInfoList.add(skuInfo);
                            }
                        }
                    }
                    // The cache is overwritten only when at least one SKU was found, so an empty
                    // or failed query keeps the earlier list for getSubscriptionList.
                    if(skuInfoList.size() > 0) {
                        if(callback != null) {
                            callback.onSkuList(skuInfoList);
                        }
                        String str = gson.toJson(skuInfoList);
                        saveSubSkus(str);
                    }
                } else {
                    Log.d("AAA", "失败 ");
                    if(callback != null) {
                        callback.onError(payResult.getMessage());
                    }
                }
                // Ownership is checked whether or not the detail query succeeded; a null inventory
                // makes handleOwnedSkus return false.
                boolean result = handleOwnedSkus(payInventory, skus, true);
                if(result) {
                    TheApplication.adsRemoved = true;
                    EventBus.getDefault().post(new AdsRemovedEvent());
                    AdLoader.getInstance().disableAds();

                    // State is written only on an unpaid-to-paid change: last becomes false and
                    // current becomes true, so expired ends up false.
                    if(!currentPaid) {
                        setLastPaid(currentPaid);
                        setCurrentPaid(true);
                    }
                } else {
                    TheApplication.adsRemoved = false;
                    //广告
                    try{
                        BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(TheApplication.getAppContext());

                        AdRequestManager.getInstance().requestAd(buyChannelBean.getChannel(), buyChannelBean.getChannelType());
                    }catch (Exception e) {

                    }
                    // On a paid-to-unpaid change, last becomes true and current false, which makes
                    // expired true below. If the user was already unpaid, nothing is written and
                    // expired depends on the stored last flag.
                    if(currentPaid) {
                        setLastPaid(currentPaid);
                        setCurrentPaid(false);
                    }
                }
                // Expired is last && !current, recomputed and stored after every query. For
                // example, last=true and current=false give true.
                if(isLastPaid() && !isCurrentPaid()){
                    setExpired(true);
                }else{
                    setExpired(false);
                }
            }
        });
    }

    /**
     * Returns a new list on each call, ordered monthly, quarterly, yearly; this is both the query
     * set and the filter for owned SKUs.
     */
    public List<String> getSkuList() {
        List<String> skus = new ArrayList<>();
        skus.add("myfile_adsfree_monthly_test");
        skus.add("myfile_adsfree_quarterly_test");
        skus.add("myfile_adsfree_yearly_test");
        return skus;
    }

    /**
     * Owned SKUs outside allSubs are ignored. Each matching SKU checked sets hasFree and reports
     * p001, and the method returns true at the first auto-renewing one, so later owned SKUs are
     * not reported. fromQueryDetailed is passed on as the paid flag in the statistic.
     */
    private boolean handleOwnedSkus(PayInventory inv,
                                             final List<String> allSubs,
                                             boolean fromQueryDetailed) {
        if (inv == null) {
            PayLogger.log("GooglePayInfo", "inv == null");
            return false;
        }
        List<String> allOwnedSkus = inv.getOwnedSkus();
        if (allOwnedSkus == null || allOwnedSkus.size() == 0) {
            PayLogger.log("GooglePayInfo", "allOwnedSkus == null");
            return false;
        }

        for(String key : allOwnedSkus) {
            if(allSubs.contains(key)) {
                setHasFree(true);
                reportPurchaseStatistic("p001", key, fromQueryDetailed);
                if(isAutoRenewing(inv, key))
                    return true;
            }
        }
        return false;
    }


    /**
     * Any exception, such as a missing purchase or bad JSON, yields false, and optBoolean also
     * gives false when "autoRenewing" is absent.
     */
    private boolean isAutoRenewing(PayInventory inv, String sku) {
        boolean isAutoRenewing = false;
        try {
            Gson gson = new Gson();
            String originalJson = inv.getPurchase(sku).getOriginalJson();
            JSONObject jsonObject = new JSONObject(originalJson);
            isAutoRenewing = jsonObject.optBoolean("autoRenewing");
            PayLogger.log("GooglePayInfo", "isAutoRenewing = " + isAutoRenewing);
        } catch (Exception e) {
        }
        return isAutoRenewing;
    }

    /**
     * The purchase flow needs the activity result handed back here; a PayException is only
     * printed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            PaySdk.onActivityResult(requestCode, resultCode, data);
        } catch (PayException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both paid flags default to false until querySubscriptions first writes them.
     */
    public boolean isCurrentPaid() {
        return PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean(PayStateKeys.currentStateKey, false);
    }
    public boolean isLastPaid() {
        return PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean(PayStateKeys.lastStateKey, false);
    }


    /**
     * Returns an empty list when nothing is cached or the cached JSON fails to parse; the result
     * is a fresh list owned by the caller.
     */
    public List<SkuInfo> getSubscriptionList() {
        List<SkuInfo> list = new ArrayList<>();
        String string = PreferenceCache.getInstance(TheApplication.getAppContext()).getString(PayStateKeys.subSkusKey, null);
        if(!TextUtils.isEmpty(string)) {
            try {
                Gson gson = new Gson();
                List<SkuInfo> subs = gson.fromJson(string, new TypeReference<List<SkuInfo>>(){}.getType());
                list.addAll(subs);
            } catch (Exception e) {}
        }
        return list;
    }

    /**
     * In this class, handleOwnedSkus is the only caller, and it only ever passes true.
     */
    public void setHasFree(boolean hasFree) {
        PreferenceCache.getInstance(TheApplication.getAppContext()).putBoolean(PayStateKeys.hasFreeKey, hasFree);
    }

    public boolean isHasFree() {
        return PreferenceCache.getInstance(TheApplication.getAppContext()).getBoolean(PayStateKeys.hasFreeKey, false);
    }

    public void setCurrentPaid(boolean paid) {
        PreferenceCache.getInstance(TheApplication.getAppContext()).putBoolean(PayStateKeys.currentStateKey, paid);
    }

    public void setLastPaid(boolean paid) {
        PreferenceCache.getInstance(TheApplication.getAppContext()).putBoolean(PayStateKeys.lastStateKey, paid);
    }

    public void saveSubSkus(String skus) {
        PreferenceCache.getInstance(TheApplication.getAppContext()).putString(PayStateKeys.subSkusKey, skus);
    }
    public void setExpired(boolean isExpied) {
        PreferenceCache.getInstance(TheApplication.getAppContext()).putBoolean(PayStateKeys.expiredStateKey, isExpied);
    }
    
    /**
     * The paid flag is sent as "1" or "0" together with the product and operate ids.
     */
    private void reportPurchaseStatistic(String operateId, String productId, boolean paid) {
        PayStatisticBean payStatisticBean = new PayStatisticBean(TheApplication.getAppContext());
        payStatisticBean.productId = productId;
        payStatisticBean.operateId = operateId;
        payStatisticBean.payResult = paid ? "1" : "0";
        StatisticsManager.getInstance(TheApplication.getAppContext()).upLoadStaticData(payStatisticBean.build());
    }
}
