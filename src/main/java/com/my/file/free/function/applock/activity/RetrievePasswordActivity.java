/*
 * Checks a recovery answer through PasswordPresenterImpl, backed by PasswordStoreImpl. The stored
 * question is requested at start and arrives through showHint. The confirm button runs onVerify,
 * and the presenter answers with onPasswordCorrect or onPasswordWrong.
 */
package com.my.file.free.function.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.my.file.free.R;

import unnamed.PasswordContracts;
import unnamed.PasswordPresenterImpl;
import unnamed.PasswordStoreImpl;

/**
 * Forgotten pattern: shows the stored recovery question; the right answer opens the pattern
 * screen in mode 1 to draw a new pattern.
 */
public class RetrievePasswordActivity extends AppCompatActivity implements PasswordContracts.PasswordView {

    private TextView questionView;
    private EditText answerInput;
    private TextView errorView;
    private PasswordContracts.PasswordPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        ((TextView) findViewById(R.id.common_applock_bar_layout_title)).setText(R.string.retrieve_password_title);
        questionView = (TextView) findViewById(R.id.retrieve_password_question);
        answerInput = (EditText) findViewById(R.id.retrieve_password_answer);
        errorView = (TextView) findViewById(R.id.retrieve_password_error);
        presenter = new PasswordPresenterImpl(this, new PasswordStoreImpl());
        // Requested right after the presenter exists and before any click, so the question can be
        // shown before the user types.
        presenter.onHintRequest();
        findViewById(R.id.retrieve_password_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onVerify();
            }
        });
        findViewById(R.id.common_applock_bar_layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getEnteredPassword() {
        // Trimmed, so "  blue " is checked as "blue".
        return answerInput.getText().toString().trim();
    }

    @Override
    public void onPasswordCorrect() {
        Intent intent = new Intent(this, PsdSettingActivity.class);
        // Mode 1 makes the pattern screen save the new pattern at once rather than return it.
        // finish removes this screen, so going back does not lead here again.
        intent.putExtra("psd_setting_mode", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPasswordWrong() {
        // Nothing on this screen hides the error again, so it stays visible through later attempts
        // until the screen closes.
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(R.string.retrieve_password_wrong);
    }

    @Override
    public void showHint(String hint) {
        questionView.setText(hint);
    }
}
