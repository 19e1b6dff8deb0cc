package com.base.pay;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.TranPurpose): the billing service can't be had.
 * The purpose of a transaction, sent with the preorder.
 */
public enum TranPurpose {
    PURCHASE(1);

    private final int type;

    TranPurpose(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
