package com.base.pay;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.PaySdkException): the billing service can't be had.
 * Throws an IllegalArgumentException for a bad argument.
 */
public class PaySdkException {
    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
