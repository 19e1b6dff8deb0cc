package unnamed;

import com.base.pay.googlepay.core.IabResult;

/**
 * onSuccess marks only the preorder; onFailure or onConsumed ends the payment flow.
 */
public interface PayListener {

    /**
     * @param order 预下单成功的订单
     */
    void onSuccess(PayOrder order);

    /**
     * @param order 失败的订单
     * @param result 错误码及错误信息
     */
    void onFailure(PayOrder order, IabResult result);

    /**
     * @param order 验证或消耗完成的订单
     */
    void onConsumed(PayOrder order);
}
