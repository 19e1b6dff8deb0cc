package com.cs.bd.dyload.pl.chargelocker;

/**
 * Stand-in for the maker's charge-locker plug-in (com.cs.bd.dyload.pl.chargelocker.CLProductType), which can't be had here.
 * The product kind the locker is set up for.
 */
public enum CLProductType {
    DefaultProduct
}
