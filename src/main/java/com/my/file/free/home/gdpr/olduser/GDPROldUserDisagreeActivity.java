/*
 * Lets a user who declined consent either go on to GDPRSucessActivity or ask for their data to be
 * deleted. The delete button puts the loading dialog into its pending state, a rotating bar icon
 * with the pre-delete text, and then calls GdprManager.deleteUserData through
 * submitDisagreeRequest. The callback result is handled on the UI thread: success switches the
 * dialog to its done state and failure switches it to its error state. statusIcon and statusText
 * are views inside that one dialog, so each state change is made on them directly.
 */
package com.my.file.free.home.gdpr.olduser;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.home.gdpr.GDPRBaseActivity;
import com.my.file.free.home.gdpr.GDPRSucessActivity;
import com.my.file.free.util.ScreenUtils;

import unnamed.GdprManager;
import unnamed.CustomDialog;
import unnamed.GdprApi;

public class GDPROldUserDisagreeActivity extends GDPRBaseActivity {

    /**
     * Icon view inside loadingDialog; it shows the spinning, done or error image in turn.
     */
    private ImageView statusIcon;
    private TextView statusText;

    private CustomDialog loadingDialog;

    @Override
    protected void initViews() {
        // Finishing after the start removes this screen, so Back from GDPRSucessActivity does not
        // come back here.
        findViewById(R.id.consider).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GDPROldUserDisagreeActivity.this, GDPRSucessActivity.class));
                finish();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending state is set again only when the dialog is not already showing, so a
                // retry from the error state restarts the spinner and text; the delete request is
                // sent in either case.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    Animation mAnim = AnimationUtils.loadAnimation(GDPROldUserDisagreeActivity.this, R.anim.rotate_anim);
                    LinearInterpolator lin = new LinearInterpolator();
                    mAnim.setInterpolator(lin);
                    statusIcon.setImageResource(R.drawable.ic_gdpr_bar);
                    statusText.setText(getString(R.string.gdpr_dialog_pre));
                    if (mAnim != null) {
                        statusIcon.startAnimation(mAnim);
                    } else {
                        statusIcon.setAnimation(mAnim);
                        statusIcon.startAnimation(mAnim);
                    }
                    loadingDialog.show();
                }
                submitDisagreeRequest();
            }
        });
        // The dialog width is about 73% of the screen, for example 1080 px gives 792, and it is
        // passed as an int through setAnimationStyle.
        final float width = ScreenUtils.getScreenWidth() * 0.73333335F;
        // The dialog is built after the listeners are attached, which works because the listeners
        // read loadingDialog only when clicked.
        loadingDialog = new CustomDialog.Builder(this)
                .setLayout(R.layout.dialog_gpdr)
                .setAnimationStyle((int) width)
                .setImageResource(R.id.iv_icon, R.drawable.ic_gdpr_bar)
                .setText(R.id.src, getString(R.string.gdpr_dialog_pre))
                .build();
        // Both views are looked up in the dialog's layout, not in the activity's.
        statusIcon = (ImageView) loadingDialog.findView(R.id.iv_icon);
        statusText = (TextView) loadingDialog.findView(R.id.src);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gdpr_olduser_disagreee;
    }

    private void submitDisagreeRequest() {
        GdprManager.getInstance().deleteUserData(new GdprApi.ResultCallback() {
            @Override
            public void onResult(int resultCode, boolean result) {
                // The view changes are posted with runOnUiThread so they run on the main thread
                // whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only resultCode 0 together with result true counts as success; any other
                        // combination shows the error state.
                        if (resultCode==0&&result) {
                            statusIcon.clearAnimation();
                            statusIcon.setImageResource(R.drawable.ic_gdpr_delete);
                            statusText.setText(R.string.gdpr_dialog_sucess);
                            // The success state stays visible for 500 ms before the dialog closes
                            // and clearAppData runs.
                            TheApplication.postMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    clearAppData();
                                }
                            },500);
                        } else {
                            // On failure the dialog stays open with the error state, and
                            // clearAppData is not called.
                            statusIcon.clearAnimation();
                            statusIcon.setImageResource(R.drawable.ic_gdpr_newwork);
                            statusText.setText(R.string.gdpr_dialog_error);
                        }
                    }
                });
            }
        });
    }
}
