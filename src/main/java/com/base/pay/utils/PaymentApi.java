/*
 * Builds signed, DES-flagged requests to the payment gateway and runs the purchase calls: creating
 * a preorder, verifying a Google purchase and checking an order's final state. Every request
 * starts from one of two shared builders, which add the client id, a timestamp, the crypto key and
 * a signature header, and then gets apiBaseUrl, a path and the user token as X-Auth-Token. The
 * preorder and verification calls run synchronously and return the raw NetworkResponse, or null on
 * any exception. The order check is queued on HttpDispatcher; it shows a progress dialog first,
 * then maps the response to PayListener callbacks on the main thread.
 */
package com.base.pay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.http.HttpCallback;
import com.base.http.HttpDispatcher;
import com.base.http.HttpLogger;
import com.base.http.HttpMethod;
import com.base.pay.PayClientConfig;
import com.base.pay.PayEnvironment;
import com.base.pay.PaySdkException;
import com.base.pay.TranPurpose;
import com.base.pay.googlepay.core.PayError;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpCall;
import unnamed.HttpRequest;
import unnamed.NetworkResponse;
import unnamed.PayOrder;
import unnamed.DeviceInfo;
import unnamed.PayListener;

/**
 * Pay api
 */
public class PaymentApi {

    /**
     * Holds the base URL for every request; it is replaced on each setEnvironment call.
     */
    private static String apiBaseUrl = "";
    static Handler mainHandler;

    static {
        // The static block runs after the field initializers above, so the URL chosen here is not
        // overwritten by the empty default. The client id read at class load time picks the
        // production host, so if PayClientConfig is configured later, setEnvironment must be
        // called again.
        setEnvironment(PayEnvironment.isTestEnv());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * True selects the staging host. False selects a host chosen by client id, falling back to the
     * generic gateway when the config is not set or the id differs.
     */
    public static void setEnvironment(boolean test) {
        if (test) {
            apiBaseUrl = StringDecoder.decode("aHR0cHM6Ly9wYXlnYXRld2F5LnN0YWdlLmdvbW8uY29t");
        } else {
            if (PayClientConfig.isConfigured() && "glive".equals(PayClientConfig.getClientId())) {
                apiBaseUrl = StringDecoder.decode("aHR0cHM6Ly9wYXkuZ2xpdmUubGl2ZQ==");
            } else {
                apiBaseUrl = "https://gateway.example";
            }
        }
    }

    /**
     * 构建get请求
     *
     * @return HttpRequest.Builder
     */
    private static HttpRequest.Builder buildGetRequest() {
        // GET requests carry device data as an encoded query parameter, while POST calls put the
        // device JSON object inside their body.
        String deviceInfo = DeviceInfo.encodeDeviceInfo(null);
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .addParam("timestamp", String.valueOf(System.currentTimeMillis()))
                .setMethod(HttpMethod.GET)
                .addHeader("X-Crypto", "des")
                .setCryptoKey(PayClientConfig.getCryptoKey())
                .addSignature(true, "X-Signature", PayClientConfig.getSignatureKey())
                .addParam("client_id", PayClientConfig.getClientId())
                .addParam("device", deviceInfo);
        return builder;
    }

    /**
     * The timestamp is taken when the builder is created, so a builder should be built and
     * executed right away rather than reused.
     */
    public static HttpRequest.Builder buildPostRequest() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.setMethod(HttpMethod.POST)
                .addHeader("X-Crypto", "des")
                .setCryptoKey(PayClientConfig.getCryptoKey())
                .addParam("client_id", PayClientConfig.getClientId())
                .addParam("timestamp", String.valueOf(System.currentTimeMillis()))
                .addSignature(true, "X-Signature", PayClientConfig.getSignatureKey());
        return builder;
    }

    /**
     * 获取订单
     *
     * @param uesrToken   用户登陆后的token
     * @param tranPurpose 交易目的
     * @param amount      交易金额
     * @param productId   商品的ID(谷歌内购的)
     * @param body        商品名称
     * @param detail      商品描述
     * @param currcode    商品的币种
     * @return NetworkResponse
     */
    public static NetworkResponse requestPreorder(
            String uesrToken, TranPurpose tranPurpose, long amount, String productId,
            String body, String detail, String currcode, JSONObject mPayload) {
        // Empty currency codes and a null payload are left out of the body rather than sent as
        // empty fields.
        try {
            JSONObject deviceInfo = DeviceInfo.buildDeviceInfo(null);
            JSONObject jsonPurchase = new JSONObject();
            jsonPurchase.put("device", deviceInfo);
            jsonPurchase.put("tran_purpose", tranPurpose.getType());
            jsonPurchase.put("amount", amount);
            jsonPurchase.put("product_id", productId);
            jsonPurchase.put("body", body);
            jsonPurchase.put("detail", detail);
            if (!TextUtils.isEmpty(currcode)) {
                jsonPurchase.put("currency_code", currcode);
            }
            if (mPayload != null) {
                jsonPurchase.put("attach_info", mPayload);
            }

            // execute() blocks the calling thread until the gateway answers, unlike
            // checkOrderResult, which enqueues its call.
            NetworkResponse response = buildPostRequest()
                    .setBaseUrl(apiBaseUrl)
                    .setPath("/api/v2/google/preorder")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-Auth-Token", uesrToken)
                    .setBody(jsonPurchase.toString()).build().execute();
            return response;
        } catch (JSONException e) {
            HttpLogger.logError("Http.java PayVerify", e.toString());
        } catch (Exception e) {
            HttpLogger.logError("Http.java PayVerify", e.toString());
        }
        // Reached only after a logged exception, so callers must handle a null response.
        return null;
    }

    /**
     * 请求订单验证
     *
     * @param orderId    标识这笔购买的订单号
     * @param packageName 购买时应用的包名
     * @param productId   商品编号
     * @param token       购买的验证标识
     */
    public static NetworkResponse verifyPurchase(
            String uesrToken, String orderId, String packageName,
            String type, String productId, String token, String tranPrice, String ranID) {

        // Empty package name, product id or token goes to PaySdkException.illegalArgument before
        // any body is built.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(token)) {
            PaySdkException.illegalArgument("orderId or packageName or productId or token can not be null");
        }

        try {
            JSONObject deviceInfo = DeviceInfo.buildDeviceInfo(null);
            JSONObject tjsonVerify = new JSONObject();
            tjsonVerify.put("device", deviceInfo);
            tjsonVerify.put("tran_id", ranID);
            tjsonVerify.put("order_id", orderId);
            tjsonVerify.put("package_name", packageName);
            tjsonVerify.put("token", token);
            tjsonVerify.put("price", tranPrice);
            String url;
            // Only the exact value "inapp" selects the product endpoint; any other type, including
            // null, is verified as a subscription.
            if ("inapp".equals(type)) {
                url = "/api/v2/google/verification/product";
            } else {
                url = "/api/v2/google/verification/subscription";
            }
            NetworkResponse response = buildPostRequest()
                    .setBaseUrl(apiBaseUrl)
                    .setPath(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-Auth-Token", uesrToken)
                    .setBody(tjsonVerify.toString()).build().execute();
            return response;
        } catch (JSONException e) {
            HttpLogger.logError("Http.java PayVerify", e.toString());
        } catch (Exception e) {
            HttpLogger.logError("Http.java PayVerify", e.toString());
        }

        return null;
    }

    public static void checkOrderResult(Activity activity, final PayOrder order,
                                        final PayListener listener) {
        // The order id is concatenated with an empty string so any id type formats into the path,
        // e.g. id 42 gives /api/v2/order/42.
        HttpRequest request = buildGetRequest()
                .setBaseUrl(apiBaseUrl)
                .setPath(String.format("/api/v2/order/%s", "" + order.getOrderId()))
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Auth-Token", order.getToken())
                .build();
        HttpCall call = new HttpCall(request, new HttpCallback() {
            @Override
            public void onResponse(final NetworkResponse response) {
                // Both callbacks dismiss the dialog first; dismissProgress posts to the main
                // thread, so it is safe to call from the dispatcher's thread.
                ProgressDialogHelper.dismissProgress();
                String body = response.getBody();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // The outcome is decided by error_result.error_code; pay_success is read up
                    // front but only consulted in the SUCCESS branch.
                    JSONObject errorResultObj = jsonObject.optJSONObject("error_result");
                    final String errorCode = errorResultObj.optString("error_code");
                    String errorMsg = errorResultObj.optString("error_msg");
                    final boolean paySuccess = jsonObject.optBoolean("pay_success");
                    // FAIL, INVALID_PARAM and any unknown code all report a PayError carrying the
                    // HTTP status, with the error code used as both code and message.
                    switch (errorCode) {
                        case "FAIL":
                        case "INVALID_PARAM":
                            // Every listener call is posted to mainHandler, so PayListener methods
                            // always run on the main thread, whichever thread delivered the
                            // response.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onPayFailed(order, new PayError(response.getCode(), errorCode, errorCode));
                                    }
                                }
                            });
                            break;
                        case "SUCCESS":
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only SUCCESS with pay_success true marks the order paid.
                                    // SUCCESS with pay_success false becomes the local code -3,
                                    // PAY_FAIL.
                                    if (paySuccess) {
                                        order.setPaid(true);
                                        if (listener != null) {
                                            listener.onPaySuccess(order);
                                        }
                                    } else if (listener != null) {
                                        listener.onPayFailed(order, new PayError(-3, "PAY_FAIL", "pay fail"));
                                    }
                                }
                            });
                            break;
                        default:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onPayFailed(order, new PayError(response.getCode(), errorCode, errorCode));
                                    }
                                }
                            });
                            break;
                    }
                } catch (final JSONException e) {
                    // A body that is not valid JSON yields the local code -1. Together with -2 and
                    // -3, these negative codes mark failures that are not HTTP statuses.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onPayFailed(order, new PayError(-1, "JSON_EXCEPTION", e.getMessage()));
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final Exception e) {
                // Transport failures report -2, NETWORK_ERROR, with the exception message.
                ProgressDialogHelper.dismissProgress();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPayFailed(order, new PayError(-2, "NETWORK_ERROR", e.getMessage()));
                        }
                    }
                });
            }
        });
        // The dialog is shown in its red style, not cancelable, before the call is queued, so the
        // dismiss posted by either callback comes after it.
        ProgressDialogHelper.showError(activity, false);
        HttpDispatcher.getInstance().enqueue(call);
    }
}
