/*
 * Static helpers for the transfer screens. They pick a display name from the device's accounts,
 * store and read per-name integers in a private preferences file, build random index orders, map
 * month numbers to short localized names, and convert dp to pixels. Each helper reads the
 * application context from TheApplication.
 */
package com.my.file.free.function.transfer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.text.TextUtils;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

import java.util.ArrayList;
import java.util.Random;

public class TransferUtils {
    public static String getGoogleAccountName() {
        String accountName = "";
        AccountManager accountManager = AccountManager.get(TheApplication.getAppContext());
        Account[] account = accountManager.getAccountsByType("com.google");
        if (account.length > 0 && !TextUtils.isEmpty(account[0].name)) {
            accountName = account[0].name.replaceAll("\\@gmail.com", "");
        }
        if (TextUtils.isEmpty(accountName)) {
            Account[] accountTwiter = accountManager.getAccountsByType("com.twitter.android.auth.login");
            if (accountTwiter.length > 0) {
                accountName = accountTwiter[0].name;
            }
        }
        if (TextUtils.isEmpty(accountName)) {
            Account[] accountWeixin = accountManager.getAccountsByType("com.tencent.mm.account");
            if (accountWeixin.length > 0) {
                accountName = accountWeixin[0].name;
            }
        }
        return accountName;
    }

    /**
     * Reads from the "head_index" preferences file opened in private mode (0); -1 means nothing
     * stored for the key.
     */
    public static int getHeadIndex(String key) {
        return TheApplication.getAppContext().getSharedPreferences("head_index", 0).getInt(key, -1);
    }

    /**
     * Produces a random permutation of 0 to count-1 by drawing and removing a random remaining
     * value each round. For count 3, a result could be {2, 0, 1}. A count of 0 gives an empty
     * array.
     */
    public static int[] shuffledIndices(int count) {
        int[] ret = new int[count];
        ArrayList<Integer> temp = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            temp.add(i);
        }
        for (int i2 = 0; temp.size() > 0; i2++) {
            // remove(int) takes an index here, so it returns the drawn value and shrinks the pool;
            // the loop ends when the pool is empty.
            ret[i2] = temp.remove(new Random().nextInt(temp.size())).intValue();
        }
        return ret;
    }

    /**
     * Months 1 to 12 map to short localized names from resources; any other number returns "".
     */
    public static String getMonthName(int currentMonth) {
        String monthString = "";
        switch (currentMonth) {
            case 1:
                String month = getStringById(R.string.january_simple);
                monthString = month;
                return monthString;
            case 2:
                String month2 = getStringById(R.string.february_simple);
                monthString = month2;
                return monthString;
            case 3:
                String month3 = getStringById(R.string.march_simple);
                monthString = month3;
                return monthString;
            case 4:
                String month4 = getStringById(R.string.april_simple);
                monthString = month4;
                return monthString;
            case 5:
                String month5 = getStringById(R.string.may_simple);
                monthString = month5;
                return monthString;
            case 6:
                String month6 = getStringById(R.string.june_simple);
                monthString = month6;
                return monthString;
            case 7:
                String month7 = getStringById(R.string.july_simple);
                monthString = month7;
                return monthString;
            case 8:
                String month8 = getStringById(R.string.august_simple);
                monthString = month8;
                return monthString;
            case 9:
                String month9 = getStringById(R.string.september_simple);
                monthString = month9;
                return monthString;
            case 10:
                String month10 = getStringById(R.string.october_simple);
                monthString = month10;
                return monthString;
            case 11:
                String month11 = getStringById(R.string.november_simple);
                monthString = month11;
                return monthString;
            case 12:
                String month12 = getStringById(R.string.december_simple);
                monthString = month12;
                return monthString;
            default:
                return monthString;
        }
    }

    public static String getStringById(int resId) {
        return TheApplication.getAppContext().getResources().getString(resId);
    }

    /**
     * commit writes synchronously and blocks until the value is saved.
     */
    public static void putHeadIndex(String name, int index) {
        TheApplication.getAppContext().getSharedPreferences("head_index", 0).edit().putInt(name, index).commit();
    }

    public static int dpToPx(int dp) {
        float scale = TheApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) ((dp * scale) + 0.5f);
    }
}
