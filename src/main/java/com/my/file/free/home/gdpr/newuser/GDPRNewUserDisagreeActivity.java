package com.my.file.free.home.gdpr.newuser;

import android.content.Intent;
import android.view.View;

import com.my.file.free.ActivityStack;
import com.my.file.free.R;
import com.my.file.free.home.gdpr.GDPRActivity;
import com.my.file.free.home.gdpr.GDPRBaseActivity;

/**
 * Shown when a new user declines the GDPR consent: nothing was collected yet, so the user can
 * reconsider (back to the consent page) or leave the app.
 */
public class GDPRNewUserDisagreeActivity extends GDPRBaseActivity {

    @Override
    protected void initViews() {
        findViewById(R.id.consider).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GDPRNewUserDisagreeActivity.this, GDPRActivity.class));
                finish();
            }
        });
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().finishAll();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gdpr_newuser_disagree;
    }
}
