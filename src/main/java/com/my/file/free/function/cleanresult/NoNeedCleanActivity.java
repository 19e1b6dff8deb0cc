/*
 * Shows a screen for when there is nothing to clean; its only interaction is leaving. onCreate
 * inflates the layout, finds the shared action-bar title view and makes a click on it finish the
 * activity.
 */
package com.my.file.free.function.cleanresult;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;

public class NoNeedCleanActivity extends BaseActivity {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_need_clean);

        bindViews();
        // Runs after bindViews, because it attaches the listener to the title view that bindViews
        // looked up.
        setupListeners();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_common_action_bar_title);
    }

    private void setupListeners() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
