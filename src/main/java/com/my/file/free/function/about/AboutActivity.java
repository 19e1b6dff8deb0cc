/*
 * Shows the about screen with the app name, the formatted version, a logo and three links, and
 * wires a click handler to each in onCreate once the layout is set. initViews must run before
 * bindListeners, because the listeners attach to the views it looks up. Each of the policy,
 * user-experience and contact links ignores repeated fast taps through the inherited clickFilter,
 * reports one statistics field, then opens its page. The title bar closes the activity and the
 * logo opens ModifyTestActivity.
 */
package com.my.file.free.function.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.function.privacy.PrivacyAgreement;
import com.my.file.free.util.ScreenUtils;

import unnamed.StatisticsReporter;

public class AboutActivity extends BaseActivity {
    //logo
    private ImageView logoView;
    //标题
    private TextView titleView;

    private View policyView;
    private TextView policyTextView;
    private View userExperienceView;
    private View contactUsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        bindListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_action_bar_title);
        titleView.setText(R.string.about_about_us);
        policyView = findViewById(R.id.tv_about_policy);
        policyTextView = (TextView) findViewById(R.id.tv_about_policy_txt);
        userExperienceView = findViewById(R.id.tv_about_user_experience);
        contactUsView = findViewById(R.id.tv_about_contact_us);

        // app_name
        TextView appName = (TextView) findViewById(R.id.tv_about_app_name);
        // Only the name and version views are null-checked; the title, the links and the logo are
        // used without a check in bindListeners, so those must exist in the layout.
        if (appName != null) {
            appName.getPaint().setAntiAlias(true);
            appName.setText(getString(R.string.app_name));
        }
        // app_version
        TextView appVersion = (TextView) findViewById(R.id.tv_about_app_version);
        if (appVersion != null) {
            appVersion.getPaint().setAntiAlias(true);
            // The about_app_version string acts as a format pattern, with the version name from
            // ScreenUtils as its only argument.
            appVersion.setText(String.format(getString(R.string.about_app_version),
                    ScreenUtils.getVersionName(this)));
        }
        //logo
        logoView = (ImageView) findViewById(R.id.iv_about_logo);
    }

    private void bindListeners() {
        // The action bar title doubles as the back control: tapping it ends this activity.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick is keyed by the view id, so returning early skips both the
                // statistics report and the page opening for that repeated tap.
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                // The field is reported before the page opens, so each accepted tap is counted
                // whether or not the page then shows.
                StatisticsReporter.reportStatisticsFields(new String[]{"c000_About_pro"});
                PrivacyAgreement.openLawPage(AboutActivity.this);
            }
        });
        userExperienceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                StatisticsReporter.reportStatisticsFields(new String[]{"c000_About_yuser"});
                PrivacyAgreement.openUepPlanPage(AboutActivity.this);
            }
        });
        contactUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                StatisticsReporter.reportStatisticsFields(new String[]{"c000_About_contact"});
                ScreenUtils.openContactUs();
            }
        });
        // The logo opens the hidden test page that sits beside this page.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the three links, this handler has no fast-click check and no statistics
                // report, so each tap calls startActivity again.
                startActivity(new Intent(AboutActivity.this, ModifyTestActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
