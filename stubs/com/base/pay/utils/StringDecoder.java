package com.base.pay.utils;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.utils.StringDecoder): the billing service can't be had.
 * The SDK hides its server addresses; this stand-in decodes nothing and hands the text back as given.
 */
public class StringDecoder {
    public static String decode(String encoded) {
        return encoded;
    }
}
