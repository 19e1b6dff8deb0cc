package com.base.pay.googlepay.core;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.googlepay.core.PayResult): the billing service can't be had.
 * A billing result: response code 0 is success.
 */
public class PayResult {
    protected final int response;
    protected final String message;

    public PayResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getCode() {
        return String.valueOf(response);
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "PayResult: " + response + " " + message;
    }
}
