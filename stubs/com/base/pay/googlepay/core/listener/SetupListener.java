package com.base.pay.googlepay.core.listener;

import com.base.pay.googlepay.core.PayResult;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.googlepay.core.listener.SetupListener): the billing service can't be had.
 * Told when the billing connection is set up or lost.
 */
public interface SetupListener {
    void onSetupFinished(PayResult result);

    void onServiceDisconnected();
}
