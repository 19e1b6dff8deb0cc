/*
 * Runs the feedback screen: the user types a message, picks a category from a popup list and sends
 * it, while a tip panel with send and close buttons shows a report prompt or a thank-you note.
 * initViews builds FeedbackPresenterImpl over FeedbackDataSourceImpl, wires every listener and
 * only then calls loadContent, so the presenter's calls into the FeedbackView methods find all
 * views ready. Those calls switch the tip panel between its two states, reset the category label,
 * clear the input and show error toasts. Taps are reported to StatisticsReporter, and onDestroy
 * cancels the keyboard timer and detaches the popup before teardown.
 */
package com.my.file.free.function.feedback;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.util.BitmapDisplayUtils;
import com.my.file.free.util.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppSelectPopup;
import unnamed.StatisticsReporter;

public class FeedbackActivity extends BaseActivity implements FeedbackContract.FeedbackView {

    /**
     * Set at the start of initViews; the null checks in the click handlers and onBackPressed guard
     * calls made before that.
     */
    private FeedbackContract.FeedbackPresenter presenter;
    private TextView titleText;
    private ImageView sendIcon;
    private EditText feedbackInput;
    private TextView menuSelectText;
    private ImageView menuArrow;
    private LinearLayout menuLayout;
    private TextView tipContent;
    private View tipLayout;
    private TextView sendButton;
    private TextView closeButton;
    private AppSelectPopup questionPopup;
    /**
     * Runs one delayed task on its own thread to raise the soft keyboard; onDestroy cancels it so
     * a pending task is dropped.
     */
    private Timer inputTimer;
    private View virusInstallTip;
    private View virusInstallLayout;
    private View virusInstallArrow;
    private View trickingAdTip;
    private View trickingAdLayout;
    private View trickingAdArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // initViews must follow setContentView, since every findViewById inside it needs the
        // inflated layout.
        initViews();
    }

    private void initViews() {
        presenter = new FeedbackPresenterImpl(this, new FeedbackDataSourceImpl());
        titleText = (TextView) findViewById(R.id.tv_common_action_bar_title);
        sendIcon = (ImageView) findViewById(R.id.iv_common_action_bar_send);
        feedbackInput = (EditText) findViewById(R.id.container_setting_feedback);
        menuSelectText = (TextView) findViewById(R.id.setting_feedback_menu_select);
        TextView noticeText = (TextView) findViewById(R.id.notice_setting_feedback);
        menuArrow = (ImageView) findViewById(R.id.menu_imageview);
        menuLayout = (LinearLayout) findViewById(R.id.setting_feedback_menu);
        tipContent = (TextView) findViewById(R.id.activity_menu_feedback_tip_content);
        tipLayout = findViewById(R.id.activity_menu_feedback_tip_layout);
        sendButton = (TextView) findViewById(R.id.activity_menu_feedback_send);
        virusInstallLayout = findViewById(R.id.activity_menu_feedback_virus_install_ll);
        trickingAdLayout = findViewById(R.id.activity_menu_feedback_tricking_ad_ll);
        virusInstallTip = findViewById(R.id.activity_menu_feedback_virus_install_tip);
        trickingAdTip = findViewById(R.id.activity_menu_feedback_tricking_ad_tip);
        trickingAdArrow = findViewById(R.id.activity_menu_feedback_tricking_ad_arrow);
        virusInstallArrow = findViewById(R.id.activity_menu_feedback_virus_install_arrow);
        closeButton = (TextView) findViewById(R.id.activity_menu_feedback_close);

        // The tip text takes the app name as its format argument; showReportPrompt sets the same
        // text again.
        tipContent.setText(getResources().getString(R.string.feedback_tip_content, getResources().getString(R.string.app_name)));

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final int margin16dp = BitmapDisplayUtils.dpToPx(16.0f);
        final int padding20dp = BitmapDisplayUtils.dpToPx(20.0f);
        // The popup spans the screen minus 16dp on each side: if 16dp is 48px on a 1080px-wide
        // screen, it is 1080 - 96 = 984px wide.
        final int popupWidth = screenWidth - margin16dp * 2;
        questionPopup = new AppSelectPopup(menuSelectText, R.array.feedback_common_question_list) {

            @Override
            public void onContainerLayoutParams(ViewGroup.LayoutParams params) {
                params.width = popupWidth;
            }

            @Override
            public void onItemLayoutParams(LinearLayout.LayoutParams params) {
                params.gravity = Gravity.CENTER;
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }

            @Override
            public void onItemViewCreated(TextView tv) {
                // Items get 13sp bold grey text, left-aligned and vertically centred, with a 20dp
                // left padding.
                tv.setTextSize(13);
                tv.setTextColor(0xff666666);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv.setPadding(padding20dp, 0, 0, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }

            @Override
            public int getPopupOffset() {
                // The popup is offset by the same 16dp used for the side margins.
                return margin16dp;
            }

        };
        questionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal turns the arrow back to 0 degrees, undoing the 180-degree turn made
                // when the menu opens.
                menuArrow.setRotation(0f);
            }
        });
        questionPopup.setOnItemSelectedListener(new AppSelectPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The reported index is 1-based: the first item is sent as "1".
                StatisticsReporter.reportStatisticsFields("c000_feedback_change", "", String.valueOf(index + 1));
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close hides the tip panel itself, then notifies the presenter and reports the
                // "no" event.
                tipLayout.setVisibility(View.GONE);
                if (presenter != null) {
                    presenter.onCloseClicked();
                }
                StatisticsReporter.reportStatisticsFields(new String[]{"c000_feedback_no"});
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send runs reportForceInstall, notifies the presenter, reports "yes" and then
                // switches the panel to the thank-you state itself, whatever the presenter did.
                handleYesClicked();
                if (presenter != null) {
                    presenter.onSendConfirmed();
                }
                StatisticsReporter.reportStatisticsFields(new String[]{"c000_feedback_yes"});
                showThankYouTip();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    // Tapping the title exits the same way as back: presenter.onExit, then finish.
                    presenter.onExit();
                }
                finish();
            }
        });
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuArrow.setRotation(180f);
                showQuestionMenu(v);
            }
        });
        sendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed, so whitespace-only text counts as empty: that reports "1",
                // shows a toast and keeps the screen open; any other text reports "2", is
                // submitted with the current category label and closes the screen.
                String userInput = feedbackInput.getText().toString().trim();
                String question = menuSelectText.getText().toString();

                if (userInput.equals("")) {
                    StatisticsReporter.reportStatisticsFields("c000_feedback_report",
                            "", String.valueOf(1));
                    Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_no_contain),
                            Toast.LENGTH_SHORT).show();
                } else {
                    StatisticsReporter.reportStatisticsFields("c000_feedback_report",
                            "", String.valueOf(2));
                    submitFeedback(userInput, question);
                    finish();
                }
            }
        });
        sendIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing dims the icon to 30% alpha and release, cancel or outside restores it;
                // returning false leaves the event unconsumed so the click listener still fires.
                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        sendIcon.setAlpha(0.3f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        sendIcon.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });
        virusInstallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible tip hides with its arrow at 180 degrees, a hidden one shows with its
                // arrow at 0.
                if (virusInstallTip.getVisibility() == View.VISIBLE) {
                    virusInstallTip.setVisibility(View.GONE);
                    virusInstallArrow.setRotation(180f);
                } else {
                    virusInstallTip.setVisibility(View.VISIBLE);
                    virusInstallArrow.setRotation(0f);
                }
            }
        });
        trickingAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the virus-install row, for the tricking-ad tip and arrow.
                if (trickingAdTip.getVisibility() == View.VISIBLE) {
                    trickingAdTip.setVisibility(View.GONE);
                    trickingAdArrow.setRotation(180f);
                } else {
                    trickingAdTip.setVisibility(View.VISIBLE);
                    trickingAdArrow.setRotation(0f);
                }
            }
        });
        feedbackInput.setHint(R.string.feedback_container_hint);
        feedbackInput.setFocusable(true);
        feedbackInput.setFocusableInTouchMode(true);
        // Focus is requested first so the keyboard raised below has a focused field to attach to.
        feedbackInput.requestFocus();
        inputTimer = new Timer();
        // After 100 ms the Timer's own thread asks InputMethodManager to show the keyboard for the
        // input, skipping the call if that thread was interrupted.
        inputTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) feedbackInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!Thread.currentThread().isInterrupted()) {
                    inputManager.showSoftInput(feedbackInput, 0);
                }
            }
        }, 100);
        noticeText.setText(R.string.feedback_notice);
        // Called last, after every view and listener is in place.
        presenter.loadContent();
    }

    @Override
    public void onBackPressed() {
        // The base class handles back first; the presenter is told about the exit afterwards.
        super.onBackPressed();
        if (presenter != null) {
            presenter.onExit();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer drops the keyboard task if it has not run yet.
        if (inputTimer != null) {
            inputTimer.cancel();
        }
        ScreenUtils.applyScreenSettings(this);
        if (questionPopup != null) {
            // Listeners are cleared before dismiss, so dismissing here does not run the arrow
            // reset on a screen being destroyed.
            questionPopup.setOnDismissListener(null);
            questionPopup.setOnItemSelectedListener(null);
            questionPopup.dismiss();
        }
        super.onDestroy();
    }

    private void showQuestionMenu(View anchorView) {
        this.questionPopup.show(anchorView);
    }

    private void submitFeedback(String feedback, String category) {
        // The category is the label shown in menuSelectText, not an index; the send handler
        // finishes the screen right after this returns.
        presenter.submitFeedback(feedback, category);
    }

    private void showToast(int messageResId) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void showNetworkError() {
        showToast(R.string.feedback_check_network);
    }

    @Override
    public void showReportPrompt() {
        // Puts the tip panel back in its prompt state: send button shown with the report text,
        // close relabelled as "no", and the category reset to the first entry of the question
        // list.
        tipContent.setText(getResources().getString(R.string.feedback_tip_content, getResources().getString(R.string.app_name)));
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.feedback_tip_send_report);
        closeButton.setText(R.string.feedback_tip_no);
        String[] categories = getResources().getStringArray(R.array.feedback_common_question_list);
        menuSelectText.setText(categories[0]);
    }

    @Override
    public void showThankYouTip() {
        tipContent.setText(getResources().getString(R.string.feedback_tip_content2));
        sendButton.setVisibility(View.GONE);
        closeButton.setText(R.string.common_ok);
        String[] categories = getResources().getStringArray(R.array.feedback_common_question_list);
        // The thank-you state hides send, relabels close as OK and sets the category to the fourth
        // entry, so the question list needs at least four entries; hideTip uses the same index.
        menuSelectText.setText(categories[3]);
    }

    @Override
    public void showNoEmailError() {
        Toast.makeText(this, getResources().getString(R.string.feedback_no_email), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clearInput() {
        // Passing null empties the EditText.
        feedbackInput.setText(null);
    }

    @Override
    public void hideTip() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
        String[] categories = getResources().getStringArray(R.array.feedback_common_question_list);
        menuSelectText.setText(categories[3]);
    }

    private void handleYesClicked() {
        StatisticsReporter.reportForceInstall();
    }

}
