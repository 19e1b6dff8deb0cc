package com.base.pay.googlepay.core.listener;

import com.base.pay.googlepay.core.PayInventory;
import com.base.pay.googlepay.core.PayResult;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.googlepay.core.listener.QueryListener): the billing service can't be had.
 * Told the result of a product query.
 */
public interface QueryListener {
    void onQueryFinished(PayResult result, PayInventory inventory);
}
