package com.base.pay.googlepay.core;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.googlepay.core.PayError): the billing service can't be had.
 * An order-check failure from the pay server.
 */
public class PayError extends IabResult {
    public PayError(int response, String errorCode, String message) {
        super(response, errorCode, message);
    }
}
