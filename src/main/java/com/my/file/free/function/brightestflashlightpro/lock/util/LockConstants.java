package com.my.file.free.function.brightestflashlightpro.lock.util;

/**
 * Constants of the lock screen part.
 */
public class LockConstants {
    /**
     * The product id this app is known by to the charge-locker service.
     */
    public static final int PRODUCT_ID = 344;
}
