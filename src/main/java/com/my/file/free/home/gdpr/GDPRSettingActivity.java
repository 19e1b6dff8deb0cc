/*
 * Settings screen that lets a user who has agreed to GDPR revoke that consent. The switch image
 * shows the current agreed state. Tapping it while agreed opens a confirm dialog. One button there
 * closes every activity through ActivityStack; the other calls revokeConsent. revokeConsent shows
 * a progress dialog, waits for the GdprManager result, and on success wipes app data through
 * clearAppData.
 */
package com.my.file.free.home.gdpr;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.ActivityStack;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.util.ScreenUtils;

import unnamed.CustomDialog;
import unnamed.GdprApi;
import unnamed.GdprManager;

public class GDPRSettingActivity extends GDPRBaseActivity {

    private ImageView switchView;
    private CustomDialog agreeDialog;
    private CustomDialog progressDialog;
    /**
     * Assigned in initViews after the switch listener is set. The listener reads it only on a tap,
     * which happens after assignment.
     */
    private int screenWidth;
    private ImageView iconView;
    private TextView statusText;

    @Override
    protected void initViews() {
        SearchTitleView titleView = (SearchTitleView) findViewById(R.id.search_title);
        titleView.setTitleName("GDPR Setting");
        titleView.setDisplayVisibility(false);
        titleView.setSearchIconVisibility(false);
        titleView.setSortVisibility(false);
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                GDPRSettingActivity.this.finish();
            }
        });
        switchView = (ImageView) findViewById(R.id.gdpr_switch);
        switchView.setSelected(TheApplication.getInstance().isGdprAgreed());
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean alreadyAgree = TheApplication.getInstance().isGdprAgreed();
                // Taps have no effect while the user has not agreed.
                if (alreadyAgree) {
                    float percent = 0.8666667f;
                    // On a 1080-pixel-wide screen this gives 936, which is passed as an int to
                    // setAnimationStyle.
                    float width = percent*screenWidth;
                    // A new dialog is built on every tap and stored in agreeDialog, so the button
                    // listeners dismiss the most recent one.
                    agreeDialog = new CustomDialog.Builder(GDPRSettingActivity.this)
                            .setLayout(R.layout.dialog_gdpr_setting)
                            .setAnimationStyle((int) width)
                            .setOnClickListener(R.id.consider, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    agreeDialog.dismiss();
                                    ActivityStack.getInstance().finishAll();
                                }
                            })
                            .setOnClickListener(R.id.close, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    agreeDialog.dismiss();
                                    revokeConsent();
                                }
                            })
                            .build();
                    agreeDialog.show();
                }
            }
        });
        screenWidth = ScreenUtils.getScreenWidth();
        // On a 1080-pixel-wide screen this gives 792. The progress dialog is built once here and
        // reused for each revoke attempt.
        float width = 0.73333335f*screenWidth;
        progressDialog = new CustomDialog.Builder(this)
                .setLayout(R.layout.dialog_gpdr)
                .setAnimationStyle((int) width)
                .setImageResource(R.id.iv_icon, R.drawable.ic_gdpr_bar)
                .setText(R.id.src, getString(R.string.gdpr_dialog_pre))
                .build();
        // The icon and text views are kept so revokeConsent can change the dialog's state without
        // rebuilding it.
        iconView = (ImageView) progressDialog.findView(R.id.iv_icon);
        statusText = (TextView) progressDialog.findView(R.id.src);
    }

    private void revokeConsent() {
        // The icon and text are reset first, because an earlier failed attempt leaves the error
        // image and message in the reused dialog.
        iconView.setImageResource(R.drawable.ic_gdpr_bar);
        statusText.setText(getString(R.string.gdpr_dialog_pre));
        progressDialog.show();
        GdprManager.getInstance().revoke(new GdprApi.ResultCallback() {
            @Override
            public void onResult(final int code, final boolean success) {
                // The callback's thread is not assumed, so all view changes are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both code 0 and success true. Any other combination takes
                        // the error branch, which leaves the dialog showing with the error state.
                        if (code == 0 && success) {
                            switchView.setSelected(false);
                            iconView.clearAnimation();
                            iconView.setImageResource(R.drawable.ic_gdpr_delete);
                            statusText.setText(R.string.gdpr_dialog_sucess);
                            // The success state stays visible for 500 ms before the dialog closes
                            // and the data wipe starts.
                            TheApplication.runOnUiThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    clearAppData();
                                }
                            }, 500);
                        } else {
                            iconView.clearAnimation();
                            iconView.setImageResource(R.drawable.ic_gdpr_newwork);
                            statusText.setText(R.string.gdpr_dialog_error);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected boolean canExit() {
        // Overrides the base default so Back works normally on this screen.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gdpr_setting;
    }
}
