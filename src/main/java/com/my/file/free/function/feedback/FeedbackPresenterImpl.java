package com.my.file.free.function.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Builds the feedback mail and hands it to a mail app; keeps the state of the report tip.
 */
class FeedbackPresenterImpl implements FeedbackContract.FeedbackPresenter {

    private final FeedbackContract.FeedbackView view;
    private final FeedbackContract.FeedbackDataSource dataSource;

    FeedbackPresenterImpl(FeedbackContract.FeedbackView view, FeedbackContract.FeedbackDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    /**
     * No network: the error is shown and nothing is sent. Otherwise the mail (report body,
     * category as subject, the feedback address as recipient) goes to a mail app; with none
     * installed the no-mail error is shown.
     */
    @Override
    public void submitFeedback(String content, String subject) {
        if (!dataSource.isNetworkConnected()) {
            view.showNetworkError();
            return;
        }
        Intent intent = dataSource.buildFeedbackIntent(dataSource.resolveString(content), subject,
                dataSource.getFeedbackContent());
        try {
            view.startActivity(intent);
            view.clearInput();
        } catch (ActivityNotFoundException e) {
            view.showNoEmailError();
        }
    }

    @Override
    public void onSendConfirmed() {
        dataSource.markWarnTip2Shown();
    }

    @Override
    public void onExit() {
        dataSource.refresh();
    }

    /**
     * The report prompt is offered once; later visits start with the tip hidden.
     */
    @Override
    public void loadContent() {
        if (!dataSource.isWarnTipShown()) {
            view.showReportPrompt();
            dataSource.markWarnTipShown();
        } else {
            view.hideTip();
        }
    }

    @Override
    public void onCloseClicked() {
        view.hideTip();
    }
}
