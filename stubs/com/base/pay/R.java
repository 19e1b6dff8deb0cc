package com.base.pay;

/**
 * Stand-in for the maker's pay SDK (the pay SDK's resource class com.base.pay.R): the billing service can't be had.
 * Its strings are the app's own (src/main/res/values/ads_strings.xml).
 */
public final class R {
    public static final class string {
        public static final int pay_progress_dialog_message = com.my.file.free.R.string.pay_progress_dialog_message;
        public static final int pay_progress_dialog_incomplete_message = com.my.file.free.R.string.pay_progress_dialog_incomplete_message;
    }
}
