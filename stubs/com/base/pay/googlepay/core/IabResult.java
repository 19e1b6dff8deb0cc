package com.base.pay.googlepay.core;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.googlepay.core.IabResult): the billing service can't be had.
 * The Google billing helper's result: response code, error code and message.
 */
public class IabResult extends PayResult {
    private final String errorCode;

    public IabResult(int response, String errorCode, String message) {
        super(response, message);
        this.errorCode = errorCode;
    }

    public IabResult(int response, String message) {
        this(response, message, message);
    }

    public int getResponse() {
        return response;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
