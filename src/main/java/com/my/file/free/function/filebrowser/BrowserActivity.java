/*
 * Shows a titled frame and, on first creation, puts a StorageFragment into it, with this screen's
 * extras as its arguments. The fragment does all the browsing. The back arrow simply finishes the
 * screen.
 */
package com.my.file.free.function.filebrowser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.BrowserFinishEvent;
import unnamed.StorageFragment;

/**
 * The file browser outside the home screen: a title bar over a StorageFragment that gets this
 * screen's extras as its arguments ("param_path", "TARGET", "param_paths", "from_category",
 * "param_file_type"...). Closing it posts BrowserFinishEvent.
 */
public class BrowserActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        TextView titleView = (TextView) findViewById(R.id.tv_browser_title);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing or empty title extra falls back to the storage title.
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.main_storage_title) : title);
        findViewById(R.id.iv_browser_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After a re-creation, the fragment manager restores the fragment it had, so a new one is
        // added only on the first creation.
        if (savedInstanceState == null) {
            StorageFragment fragment = new StorageFragment();
            // With no extras, the fragment still gets an empty Bundle rather than null arguments.
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_browser_content, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().post(new BrowserFinishEvent());
        super.onDestroy();
    }
}
