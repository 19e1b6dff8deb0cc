package com.base.pay;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.PayClientConfig): the billing service can't be had.
 * Holds the client id and keys given to PaySdk.init.
 */
public class PayClientConfig {
    private static String clientId;
    private static String cryptoKey;
    private static String signatureKey;

    static void setValues(String id, String crypto, String signature) {
        clientId = id;
        cryptoKey = crypto;
        signatureKey = signature;
    }

    public static boolean isConfigured() {
        return clientId != null;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getCryptoKey() {
        return cryptoKey;
    }

    public static String getSignatureKey() {
        return signatureKey;
    }
}
