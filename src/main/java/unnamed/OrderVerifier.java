package unnamed;

import com.base.pay.googlepay.core.IabResult;
import com.base.pay.utils.PaymentApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the pay server verify a Google purchase (PaymentApi.verifyPurchase). Runs on the caller's
 * worker thread. No answer from the server throws Exception("timeout"); an error_code other than
 * SUCCESS is a failure with that code.
 */
public class OrderVerifier {

    public interface Callback {
        void onSuccess(PayOrder order);

        void onFailure(PayOrder order, IabResult result);
    }

    public static void verify(String userToken, String googleOrderId, String receiptJson, String sku, String signature,
                              String price, PayOrder order, Callback callback) throws Exception {
        JSONObject receipt = new JSONObject(receiptJson);
        NetworkResponse response = PaymentApi.verifyPurchase(userToken, googleOrderId, receipt.optString("packageName"),
                order.getItemType(), sku, receipt.optString("purchaseToken"), price, order.getOrderId());
        if (response == null) {
            throw new Exception("timeout");
        }
        try {
            JSONObject error = new JSONObject(response.getBody()).optJSONObject("error_result");
            String errorCode = error == null ? "" : error.optString("error_code");
            if ("SUCCESS".equals(errorCode)) {
                order.setPaid(true);
                callback.onSuccess(order);
            } else {
                callback.onFailure(order, new IabResult(response.getCode(), errorCode, error == null ? "" : error.optString("error_msg")));
            }
        } catch (JSONException e) {
            callback.onFailure(order, new IabResult(-1, "JSON_EXCEPTION", e.getMessage()));
        }
    }
}
