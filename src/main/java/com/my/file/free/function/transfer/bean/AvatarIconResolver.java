/*
 * Maps a user name to one of fourteen avatar drawables, using the uppercased initial that
 * PinyinUtil derives from the name. It also exposes a separate table of eight head drawables.
 * After A, which has its own slot, letters share slots in pairs, and every initial past Y shares
 * the last slot.
 */
package com.my.file.free.function.transfer.bean;

import android.text.TextUtils;

import com.my.file.free.R;
import com.my.file.free.function.transfer.PinyinUtil;

public class AvatarIconResolver {

    /**
     * Avatar drawables in slot order. getAvatarIndex reads indexes 0 through 13, so it relies on
     * exactly fourteen entries.
     */
    public final static int[] userLogoIds = {
            R.drawable.user_logo_1,
            R.drawable.user_logo_2,
            R.drawable.user_logo_3,
            R.drawable.user_logo_4,
            R.drawable.user_logo_5,
            R.drawable.user_logo_6,
            R.drawable.user_logo_7,
            R.drawable.user_logo_8,
            R.drawable.user_logo_9,
            R.drawable.user_logo_10,
            R.drawable.user_logo_11,
            R.drawable.user_logo_12,
            R.drawable.user_logo_13,
            R.drawable.user_logo_14
    };

    public final static int[] headIds = {
            R.drawable.head_1,
            R.drawable.head_2,
            R.drawable.head_3,
            R.drawable.head_4,
            R.drawable.head_5,
            R.drawable.head_6,
            R.drawable.head_7,
            R.drawable.head_8,
    };

    /**
     * Returns a drawable resource ID taken from userLogoIds, not a position in the array. An empty
     * or null name yields userLogoIds[0], the same result as an initial of A.
     */
    public static int getAvatarIndex(String userName) {
        int resId = 0;

        if (TextUtils.isEmpty(userName)) {
            return userLogoIds[0];
        }

        char firstChar = PinyinUtil.getInitial(userName, true);
        // Uppercasing lets lower-case initials share the same slots. For example, an initial of
        // 'm' becomes 'M', falls in L to M and returns userLogoIds[6].
        firstChar = Character.toUpperCase(firstChar);

        if (firstChar == 'A') {
            resId = userLogoIds[0];
        } else if (firstChar >= 'B' && firstChar <= 'C') {
            resId = userLogoIds[1];
        } else if (firstChar >= 'D' && firstChar <= 'E') {
            resId = userLogoIds[2];
        } else if (firstChar >= 'F' && firstChar <= 'G') {
            resId = userLogoIds[3];
        } else if (firstChar >= 'H' && firstChar <= 'I') {
            resId = userLogoIds[4];
        } else if (firstChar >= 'J' && firstChar <= 'K') {
            resId = userLogoIds[5];
        } else if (firstChar >= 'L' && firstChar <= 'M') {
            resId = userLogoIds[6];
        } else if (firstChar >= 'N' && firstChar <= 'O') {
            resId = userLogoIds[7];
        } else if (firstChar >= 'P' && firstChar <= 'Q') {
            resId = userLogoIds[8];
        } else if (firstChar >= 'R' && firstChar <= 'S') {
            resId = userLogoIds[9];
        } else if (firstChar >= 'T' && firstChar <= 'U') {
            resId = userLogoIds[10];
        } else if (firstChar >= 'V' && firstChar <= 'W') {
            resId = userLogoIds[11];
        } else if (firstChar >= 'X' && firstChar <= 'Y') {
            resId = userLogoIds[12];
        } else {
            resId = userLogoIds[13];
        }
        return resId;
    }
}
