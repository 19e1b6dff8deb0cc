/*
 * Final GDPR step after the user accepts. It records consent, initializes the application if
 * needed, and then routes to a guide screen or MainActivity. When the app is already initialized,
 * the start button routes straight on. Otherwise it shows a non-cancelable loading dialog and
 * schedules initialization 300 ms later on the UI thread. The handler then, on message 10, closes
 * the dialog, stores the show_gdpr flag and continues routing.
 */
package com.my.file.free.home.gdpr;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.activity.AppLockPreActivity;
import com.my.file.free.function.privacy.PrivacyAgreement;
import com.my.file.free.function.trash.CleanTrashActivity;
import com.my.file.free.home.MainActivity;
import com.my.file.free.home.guideanalyze.GuideAnalyzeActivity;
import com.my.file.free.util.ScreenUtils;

import unnamed.ABConfigManager;
import unnamed.CustomDialog;
import unnamed.DrawerConfig;
import unnamed.GdprManager;
import unnamed.PreferenceCache;

public class GDPRSucessActivity extends GDPRBaseActivity {

    private ImageView iconView;
    private CustomDialog dialog;
    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * messages are handled on the main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Message 10 is the only one handled; it is sent after initialize() completes.
            if (msg.what == 10) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The show_gdpr flag is written only on this path; the already-initialized branch
                // calls goToNext without it.
                PreferenceCache.getInstance(TheApplication.getAppContext()).putBoolean("show_gdpr", true);
                goToNext();
            }
        }
    };

    /**
     * Set to false on the first tap and never reset, so agree and the routing run at most once per
     * activity instance.
     */
    private boolean clickable = true;

    @Override
    protected void initViews() {
        findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    clickable = false;

                    // Consent is recorded before the initialization check, so both branches run
                    // with agreement already set.
                    GdprManager.getInstance().agree();
                    PrivacyAgreement.setPrivacyAgreed();

                    if (TheApplication.getInstance().isInitialized()) {
                        goToNext();
                    } else {
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                        // The delay timer runs in the background, but initialize() and the message
                        // are posted back to the UI thread.
                        TheApplication.runInBackgroundDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TheApplication.getInstance().initialize();
                                        handler.sendEmptyMessage(10);
                                    }
                                });
                            }
                        }, 300L);
                    }
                }
            }
        });
        float percent = 0.73333335f;
        float width = ScreenUtils.getScreenWidth()*percent;
        dialog = new CustomDialog.Builder(this)
                .setLayout(R.layout.dialog_gpdr)
                .setAnimationStyle((int) width)
                .setCancelable(false)
                .setImageResource(R.id.iv_icon, R.drawable.ic_gdpr_bar)
                .setText(R.id.src, "Loading...")
                .build();
        iconView = (ImageView) dialog.findView(R.id.iv_icon);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gdpr_sucess;
    }

    private void goToNext() {
        jumpNext();
    }

    /* ---------------------- 跳转逻辑处理 --------------------- */
    protected void jumpNext() {
        boolean isShowGuide = PreferenceCache.getInstance(getApplicationContext()).getBoolean("first_guide_show16", false);
        DrawerConfig config = ABConfigManager.getInstance().getDrawerConfig();
        boolean guideSwitch = false;
        if(config != null) {
            // guideSwitch is true only when config is non-null, so the later config calls cannot
            // see null.
            guideSwitch = config.isGuideSwitch() || config.isLockGuideSwitch()|| config.isAnalysisGuideSwitch();
        }
        // A guide screen is shown only when first_guide_show16 is still false and at least one
        // guide switch is on. The switches are checked in order: trash cleaning, then app lock,
        // then analysis. Each passes form_guide as true.
        if (!isShowGuide && guideSwitch) {
            if (config.isGuideSwitch()) {
                Intent intent = new Intent(GDPRSucessActivity.this, CleanTrashActivity.class);
                intent.putExtra("form_guide", true);
                startActivity(intent);
            } else if (config.isLockGuideSwitch()) {
                Intent intent = new Intent(GDPRSucessActivity.this, AppLockPreActivity.class);
                intent.putExtra("form_guide", true);
                startActivity(intent);
            } else if (config.isAnalysisGuideSwitch()) {
                Intent intent = new Intent(GDPRSucessActivity.this, GuideAnalyzeActivity.class);
                intent.putExtra("form_guide", true);
                startActivity(intent);
            }
            overridePendingTransition(R.anim.aty_enter, R.anim.aty_exit);
            finish();
        } else {
            startActivity(new Intent(GDPRSucessActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // iconView is assigned in initViews, which onCreate always runs.
        iconView.clearAnimation();
    }


}
