/*
 * Receives setup errors, fetched subscription details and failure results from initGooglePay.
 */
package unnamed;

import java.util.List;

public interface BillingCallback {
    void onError(String message);
    void onSkuList(List<SkuInfo> skuInfoList);
    void onResult(boolean success);
}
