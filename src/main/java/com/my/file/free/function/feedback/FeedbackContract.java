/*
 * Declares the feedback screen's three roles: the view FeedbackActivity implements, the presenter
 * that drives it, and a Refreshable data source supplying strings, network state, the mail intent
 * and persisted tip flags.
 */
package com.my.file.free.function.feedback;

import android.content.Intent;

import unnamed.Refreshable;

public interface FeedbackContract {

    interface FeedbackView {
        void showNetworkError();

        void showReportPrompt();

        void showThankYouTip();

        void showNoEmailError();

        void clearInput();

        void hideTip();

        void startActivity(Intent intent);
    }

    interface FeedbackPresenter {
        void submitFeedback(String content, String subject);

        void onSendConfirmed();

        void onExit();

        void loadContent();

        void onCloseClicked();
    }

    interface FeedbackDataSource extends Refreshable {
        String[] getQuestionList();

        boolean isNetworkConnected();

        String getFeedbackContent();

        String resolveString(String content);

        /**
         * In FeedbackDataSourceImpl the first argument becomes the mail text, the second the
         * subject and the third the mailto recipient.
         */
        Intent buildFeedbackIntent(String content, String subject, String feedbackContent);

        boolean isWarnTipShown();

        boolean isWarnTip2Shown();

        void markWarnTipShown();

        void markWarnTip2Shown();
    }

}
