/*
 * Stores privacy consent and the user-experience choice in PreferenceCache under fixed keys, and
 * opens the law or user-experience page through ScreenUtils. The consent screen reaches it through
 * PrivacyPresenterImpl.
 */
package com.my.file.free.function.privacy;

import android.content.Context;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.ClearCacheEvent;
import com.my.file.free.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

import unnamed.PreferenceCache;

public class PrivacyAgreement {

    public static boolean isPrivacyAgreed() {
        // Reads past the cache and yields false when nothing has been stored yet.
        return PreferenceCache.getInstance(TheApplication.getAppContext()).getBooleanUncached(
                "key_agree_privacy", false);
    }

    public static void setPrivacyAgreed() {
        PreferenceCache.getInstance(TheApplication.getAppContext()).putBoolean("key_agree_privacy", true);
        // The agreement is saved before a ClearCacheEvent is posted to subscribers.
        EventBus.getDefault().post(new ClearCacheEvent());
    }

    public static void setJoinUserExperience(boolean p_join) {
        PreferenceCache.getInstance(TheApplication.getAppContext())
                .putBoolean("key_join_user_experience_program", p_join);
    }

    public static void openLawPage(Context context) {
        // The same string resource UserProtocolActivity loads for protocol type 2.
        String urlLaw = context.getResources().getString(
                R.string.about_law_url);
        ScreenUtils.openUrl(context, urlLaw);
    }

    public static void openUepPlanPage(Context context) {
        String url = context.getResources().getString(
                R.string.privacy_uep_plan_info_page);
        ScreenUtils.openUrl(context, url);
    }
}
