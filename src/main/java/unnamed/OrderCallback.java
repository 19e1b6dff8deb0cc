/*
 * Reports an order's outcome: onSuccess with the order, or onFailure with its IabResult.
 */
package unnamed;

import com.base.pay.googlepay.core.IabResult;

public interface OrderCallback {
    public void onSuccess(PayOrder order);

    public void onFailure(PayOrder order, IabResult result);
}
