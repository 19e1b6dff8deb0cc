/*
 * Collects a new lock pattern and, depending on the mode, a recovery question and answer, while
 * PatternLockPresenter decides every step. The activity forwards pattern, button, submit and exit
 * events to the presenter and answers its calls. setStage switches between the draw, draw-again
 * and question views, getters read the inputs, and commitPattern hands everything back as the
 * activity result. The mode comes from the psd_setting_mode extra and is 2 when the extra is
 * absent.
 */
package com.my.file.free.function.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.function.applock.view.PatternView;

import java.util.List;

import unnamed.AppSelectPopup;
import unnamed.LockContracts;
import unnamed.LockHostImpl;
import unnamed.PatternLockPresenter;

/**
 * Pattern screen driven by PatternLockPresenter. Extra psd_setting_mode: 2 (default) draws a new
 * pattern twice and then asks a recovery question and answer, returning them as the result; 1
 * (after a forgotten pattern) draws a new pattern twice and saves it at once.
 */
public class PsdSettingActivity extends AppCompatActivity implements LockContracts.PatternLockView {

    private TextView titleView;
    private TextView tipView;
    private PatternView patternView;
    private TextView redrawButton;
    private View questionPanel;
    private EditText questionInput;
    private EditText answerInput;
    private CheckBox newAppCheck;
    /**
     * Wraps the lock-options text view and the options array; its selected index is what getChoice
     * reports.
     */
    private AppSelectPopup lockOptionsPopup;
    private PatternLockPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psd_setting);
        titleView = (TextView) findViewById(R.id.common_applock_bar_layout_title);
        titleView.setText(R.string.psd_setting_title);
        tipView = (TextView) findViewById(R.id.psd_setting_tip);
        patternView = (PatternView) findViewById(R.id.psd_setting_pattern);
        redrawButton = (TextView) findViewById(R.id.psd_setting_redraw);
        questionPanel = findViewById(R.id.psd_setting_question_panel);
        questionInput = (EditText) findViewById(R.id.psd_setting_question);
        answerInput = (EditText) findViewById(R.id.psd_setting_answer);
        newAppCheck = (CheckBox) findViewById(R.id.psd_setting_new_app);
        final TextView lockOptions = (TextView) findViewById(R.id.psd_setting_lock_options);
        lockOptionsPopup = new AppSelectPopup(lockOptions, R.array.pupup_window_lock_options);

        presenter = new PatternLockPresenter(this, new LockHostImpl());
        // The mode is set before setStage(1) and before any listener is registered, so the
        // presenter has it when the first event arrives.
        presenter.setMode(getIntent().getIntExtra("psd_setting_mode", 2));
        setStage(1);

        patternView.setOnPatternListener(new PatternView.PatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<PatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {
                // Only a finished pattern is passed on; start, clear and cell-added events are
                // ignored.
                presenter.onPatternDrawn(pattern);
            }
        });
        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onButtonClick();
            }
        });
        lockOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockOptionsPopup.show(v);
            }
        });
        findViewById(R.id.psd_setting_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSubmit();
            }
        });
        findViewById(R.id.common_applock_bar_layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back reports onExit(true) and the system back reports
                // onExit(false), so the presenter can tell the two apart.
                presenter.onExit(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the system back does not close the screen by
        // itself; closing is left to the presenter.
        presenter.onExit(false);
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    /**
     * Example: stage 2 shows the pattern and the redraw button, hides the question panel and sets
     * the draw-again tip, while stage 3 hides the pattern and shows the panel. Any stage other
     * than 1 or 2 gets the question tip.
     */
    @Override
    public void setStage(int stage) {
        // 1 draw, 2 draw again, 3 recovery question.
        patternView.setVisibility(stage == 3 ? View.GONE : View.VISIBLE);
        questionPanel.setVisibility(stage == 3 ? View.VISIBLE : View.GONE);
        redrawButton.setVisibility(stage == 2 ? View.VISIBLE : View.GONE);
        if (stage == 1) {
            tipView.setText(R.string.psd_setting_draw);
        } else if (stage == 2) {
            tipView.setText(R.string.psd_setting_draw_again);
        } else {
            tipView.setText(R.string.psd_setting_question_tip);
        }
    }

    @Override
    public String getSecret() {
        // Both the answer and the question are trimmed, so text made only of spaces comes back
        // empty.
        return answerInput.getText().toString().trim();
    }

    @Override
    public String getHint() {
        return questionInput.getText().toString().trim();
    }

    @Override
    public boolean isFlagEnabled() {
        return newAppCheck.isChecked();
    }

    @Override
    public int getChoice() {
        return lockOptionsPopup.getSelectedIndex();
    }

    @Override
    public void showTooShort() {
        tipView.setText(R.string.psd_setting_too_short);
    }

    @Override
    public void showMismatch() {
        tipView.setText(R.string.psd_setting_mismatch);
    }

    @Override
    public void commitPattern(String pattern, String secret, String hint, boolean reset, boolean installDetected) {
        Intent data = new Intent();
        // The result carries the pattern, the answer and the question, then reset under
        // psd_lock_options and installDetected under psd_open_wifiscan. setResult comes before
        // finish, so the caller receives RESULT_OK with this data.
        data.putExtra("psd_graphical_passcode", pattern);
        data.putExtra("psd_answer_word", secret);
        data.putExtra("psd_question_word", hint);
        data.putExtra("psd_lock_options", reset);
        data.putExtra("psd_open_wifiscan", installDetected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showNoQuestion() {
        Toast.makeText(this, R.string.psd_setting_no_question, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEndState() {
        // Unlike setStage(3), this leaves the tip and the redraw button as they are.
        questionPanel.setVisibility(View.VISIBLE);
        patternView.setVisibility(View.GONE);
    }

    @Override
    public void showAlternate() {
        titleView.setText(R.string.psd_setting_reset_title);
    }

    @Override
    public void finishUnlock() {
        finish();
    }

    @Override
    public void clearPattern() {
        patternView.clearPattern();
    }

    @Override
    public void onIdleTimeout() {
        patternView.clearPattern();
        // After an idle timeout the drawing is wiped and the display mode goes back to Correct,
        // undoing a Wrong mode set by showErrorFeedback.
        patternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    public void showErrorFeedback() {
        // Only the display mode changes; the drawn cells stay until clearPattern or onIdleTimeout.
        patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
    }
}
