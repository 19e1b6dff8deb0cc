package com.base.pay.googlepay.core;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.googlepay.core.PayException): the billing service can't be had.
 * A billing error with its code.
 */
public class PayException extends Exception {
    private final int code;

    public PayException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
