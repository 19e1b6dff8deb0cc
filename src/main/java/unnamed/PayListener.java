package unnamed;

import com.base.pay.googlepay.core.PayError;
import com.base.pay.googlepay.core.PayResult;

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
    void onFailure(PayOrder order, PayResult result);

    /**
     * @param order 验证或消耗完成的订单
     */
    void onConsumed(PayOrder order);

    /** The server's answer to an order check: not paid. */
    default void onPayFailed(PayOrder order, PayError error) {
        onFailure(order, error);
    }

    /** The server's answer to an order check: paid. */
    default void onPaySuccess(PayOrder order) {
        onConsumed(order);
    }
}
