package com.my.file.free;

/**
 * App-wide constant values.
 */
public class ConstantValues {

    /** The empty default for string preferences that callers compare with equals. */
    public static final String NULLSTRING = "";

    private ConstantValues() {
    }
}
