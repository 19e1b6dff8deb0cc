package com.base.pay;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.PayEnvironment): the billing service can't be had.
 * Tells whether PaySdk.setTestMode(true) was called.
 */
public class PayEnvironment {
    private static boolean testEnv;

    static void setTestEnv(boolean test) {
        testEnv = test;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }
}
