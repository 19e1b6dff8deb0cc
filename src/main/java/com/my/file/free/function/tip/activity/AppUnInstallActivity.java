/*
 * Shows a card after an app removal, naming the app found for the "packageName" extra or falling
 * back to "an app". The AutoCleanSettings uninstall flag, read in onCreate, picks the mode: in
 * auto mode the checkbox and both buttons are hidden, the card is shorter, and dismissHandler
 * opens CleanTrashActivity after one second; otherwise the user chooses with ok or cancel. The
 * checkbox writes the flag as soon as it changes, which also changes how the back key behaves.
 * While TheApplication.isScanning is set, both paths close without opening the cleaner.
 */
package com.my.file.free.function.tip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.AbsAdView;
import com.my.file.free.ad.view.AdConfig;
import com.my.file.free.ad.view.adview.OuterNativeAdView;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.trash.CleanTrashActivity;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.ToastUtils;

import unnamed.AutoCleanSettings;
import unnamed.InstalledAppDao;
import unnamed.StatisticsReporter;

public class AppUnInstallActivity extends BaseActivity {

    private TextView src;
    private String packageName;
    private OuterNativeAdView adView;
    private CheckBox cb;
    private View cancle;
    private View ok;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_app_uninstall);
        CardView card = findViewById(R.id.card_view);
        src = findViewById(R.id.src);
        cancle = findViewById(R.id.cancle);
        ok = findViewById(R.id.ok);
        cb = findViewById(R.id.checkbox);
        packageName = getIntent().getStringExtra("packageName");
        // n stays null when no package name was given, and the lookup can also return an empty
        // name; either way the check below replaces the text with the generic wording.
        String n = null;
        if (!TextUtils.isEmpty(packageName)) {
            n = InstalledAppDao.getInstance().getAppName(packageName);
            String info = getString(R.string.app_uninstall_src, n);
            // The string resource is parsed as HTML, so its markup is rendered.
            src.setText(Html.fromHtml(info));
        }
        if (TextUtils.isEmpty(n)) {
            String info = getString(R.string.app_uninstall_src, "an app");
            src.setText(Html.fromHtml(info));
        }
        final ViewGroup.LayoutParams lp = card.getLayoutParams();
        // Example on 1080x1920: width 0.8666667*1080 = 936; height 0.4234375*1920 = 813 in auto
        // mode or 0.5953125*1920 = 1143 otherwise.
        lp.width = (int) (0.8666667f * ScreenUtils.getScreenWidth());
        float h;
        if (AutoCleanSettings.getInstance().isAppUninstallAutoClean()) {
            h = 0.4234375f;
            cb.setVisibility(View.GONE);
            cancle.setVisibility(View.GONE);
            ok.setVisibility(View.GONE);
            // Message 100 reaches dismissHandler after 1000 ms; onDestroy removes it if the
            // activity goes away first.
            dismissHandler.sendEmptyMessageDelayed(100, 1000);
        } else {
            h = 0.5953125f;
            cb.setVisibility(View.VISIBLE);
            cancle.setVisibility(View.VISIBLE);
            ok.setVisibility(View.VISIBLE);
        }
        lp.height = (int) (h * ScreenUtils.getScreenHeight());
        card.setLayoutParams(lp);

        adView = findViewById(R.id.ad_view);
        if(TheApplication.adsRemoved && adView != null)
        {
            adView.setVisibility(View.GONE);
        }
        AdConfig config = adView.getAdSupporter();
        // The ad type and action listener are set only when the view supplies a config.
        if (config != null) {
            config.setAdType(126);
            adView.setAdActionListener(new AbsAdView.AdActionListener() {
                @Override
                public void onAdTypeSelected(int adType) {
                    // Reports a statistics event each time an ad type is chosen, before resizing
                    // the ad view.
                    StatisticsReporter.reportStatisticsFields("t000_AD_unstallad");
                    ViewGroup.LayoutParams lp = adView.getLayoutParams();
                    lp.width = (int) (0.86f * ScreenUtils.getScreenWidth());
                    lp.height = (int) (0.215f * ScreenUtils.getScreenHeight());
                    adView.setLayoutParams(lp);
                }

                @Override
                public void onAdClicked() {
                    new NoAdDialogManager().showDialogIfNeeded(activity);
                }
            });
        }
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox listener has already stored its state, so this only repeats true
                // when the box is checked.
                if (cb != null && cb.isChecked()) {
                    AutoCleanSettings.getInstance().setAppUninstallAutoClean(true);
                }
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null && cb.isChecked()) {
                    AutoCleanSettings.getInstance().setAppUninstallAutoClean(true);
                }
                // While a scan runs the cleaner is not opened; the user gets a toast and the card
                // closes.
                if (TheApplication.isScanning) {
                    ToastUtils.show("My File is scanning, please wait");
                    finish();
                } else {
                    Intent it = new Intent(Intent.ACTION_MAIN);
                    it.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Same launch as in dismissHandler: an explicit intent to CleanTrashActivity
                    // carrying "form_uninstall" set to true.
                    it.putExtra("form_uninstall", true);
                    it.setClass(AppUnInstallActivity.this, CleanTrashActivity.class);
                    startActivity(it);
                    finish();
                }
            }
        });
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking stores false as well, so the flag follows the box exactly; once it is
                // true, the back key is ignored on this screen.
                AutoCleanSettings.getInstance().setAppUninstallAutoClean(isChecked);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In auto mode, or once the box has been checked, the back key does nothing, so the card
        // closes only through its buttons or the timed launch.
        if (!AutoCleanSettings.getInstance().isAppUninstallAutoClean()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dismissHandler != null) {
            // Drops the pending message 100 so the cleaner is not started for a destroyed
            // activity.
            dismissHandler.removeCallbacksAndMessages(null);
            dismissHandler = null;
        }
    }

    // In auto-clean mode, opens the trash cleaner shortly after the dialog is shown
    private Handler dismissHandler = new Handler() {
        // The Handler was made with the no-argument constructor while the activity was being
        // constructed, so it is bound to the main thread's looper and runs this code there. Only
        // message 100 triggers the cleaner launch.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 100) {
                if (TheApplication.isScanning) {
                    finish();
                } else {
                    Intent it = new Intent(Intent.ACTION_MAIN);
                    it.addCategory(Intent.CATEGORY_LAUNCHER);
                    it.putExtra("form_uninstall", true);
                    it.setClass(AppUnInstallActivity.this, CleanTrashActivity.class);
                    startActivity(it);
                    finish();
                }
            }
        }
    };

}
