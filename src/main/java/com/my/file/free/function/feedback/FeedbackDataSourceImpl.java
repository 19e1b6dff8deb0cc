/*
 * Backs the feedback presenter with app-wide services: it reads resources and network state,
 * builds the report text and the mail intent, and keeps two tip-shown flags in PreferenceCache.
 * Each method reaches these through TheApplication.getInstance(), so the class holds no state of
 * its own.
 */
package com.my.file.free.function.feedback;

import android.content.Intent;
import android.net.Uri;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.NetworkUtils;

import unnamed.FeedbackInfo;
import unnamed.PreferenceCache;
import unnamed.RateManager;

class FeedbackDataSourceImpl implements FeedbackContract.FeedbackDataSource {

    @Override
    public String[] getQuestionList() {
        return TheApplication.getInstance().getResources().getStringArray(R.array.feedback_common_question_list);
    }

    @Override
    public boolean isNetworkConnected() {
        return NetworkUtils.isNetworkConnected(TheApplication.getInstance());
    }

    @Override
    public void refresh() {
        // Refreshing only asks RateManager to show its prompt if needed.
        RateManager.getInstance().showIfNeeded();
    }

    @Override
    public String resolveString(String userInput) {
        return FeedbackInfo.buildFeedbackReport(TheApplication.getInstance(), userInput);
    }

    @Override
    public String getFeedbackContent() {
        return TheApplication.getInstance().getResources().getString(R.string.feedback_content);
    }

    @Override
    public Intent buildFeedbackIntent(String question, String content, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, question);
        intent.putExtra(Intent.EXTRA_SUBJECT, content);
        String uriString = "mailto:" + subject;
        Uri uri = Uri.parse(uriString);
        // The action becomes ACTION_SENDTO and setData clears the rfc822 type set above, so the
        // final intent is a mailto URI carrying the text and subject extras.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(uri);
        return intent;
    }

    @Override
    public boolean isWarnTipShown() {
        // Both flags read false until the matching mark method writes true; nothing here clears
        // them again.
        return PreferenceCache.getInstance(TheApplication.getInstance())
                .getBoolean("key_feedback_warn_tip_showed", false);
    }

    @Override
    public boolean isWarnTip2Shown() {
        return PreferenceCache.getInstance(TheApplication.getInstance())
                .getBoolean("key_feedback_warn_tip2_showed", false);
    }

    @Override
    public void markWarnTipShown() {
        PreferenceCache.getInstance(TheApplication.getInstance())
                .putBoolean("key_feedback_warn_tip_showed", true);
    }

    @Override
    public void markWarnTip2Shown() {
        PreferenceCache.getInstance(TheApplication.getInstance())
                .putBoolean("key_feedback_warn_tip2_showed", true);
    }

}
