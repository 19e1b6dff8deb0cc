/*
 * Offers three ways to share the app itself: backing up its own APK through ApkUtils, opening
 * OwnAppShareActivityNew to serve the APK over a Wi-Fi hotspot, or sending a plain-text invitation
 * through the system share chooser.
 */
package com.my.file.free.function.transfer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.home.ApkUtils;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        initActionBar();
        findViewById(R.id.iv_main_action_bar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The three share rows route to onClick in this activity, which dispatches on the view id.
        findViewById(R.id.layout_blue_tooth).setOnClickListener(this);
        findViewById(R.id.layout_web_share).setOnClickListener(this);
        findViewById(R.id.layout_link_share).setOnClickListener(this);
	}

    private void backupOwnApk() {
        // Looks up this app's own package info by its package name and hands it to ApkUtils for
        // backup.
        ApkUtils.backupApp(ApkUtils.findPackageInfo(this.getPackageName()));
    }

    public void shareLink() {
        Intent in = new Intent(Intent.ACTION_SEND);
        // The new-task flag lets the share target start in its own task.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_eamil_subject)); // 主题
        in.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_eamil_content)); // 内容
        in.setType("text/plain");
        // createChooser makes the system show the app picker with this title every time, even if
        // the user has picked a default app before.
        this.startActivity(Intent.createChooser(in, getString(R.string.dialog_share_title))); // Title
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_blue_tooth:
                backupOwnApk();
                break;
            case R.id.layout_web_share:
                startActivity(new Intent(this, OwnAppShareActivityNew.class));
                break;
            case R.id.layout_link_share:
                shareLink();
                break;
        }
    }

}
