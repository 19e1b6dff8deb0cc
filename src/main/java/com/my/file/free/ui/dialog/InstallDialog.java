/*
 * Dialog that offers to install an APK file: init inflates the layout and sizes the panel as a
 * share of the screen. It also wires the install row to launch a viewer for the stored path and
 * then dismiss the dialog.
 */
package com.my.file.free.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.ScreenUtils;

import java.io.File;

/**
 * 安装弹窗
 */

public class InstallDialog extends BaseDialog {

    private String apkPath;

    /**
     * apkPath is set after init, and the click reads the field at tap time. The one-argument
     * constructor is only this one's first step, so no dialog is built without a path.
     */
    public InstallDialog(Activity context, String apkPath) {
        this(context);
        this.apkPath = apkPath;
    }

    private InstallDialog(Activity activity) {
        super(activity);
        init();
    }

    private void init() {

        // The layout is inflated with the application context rather than the activity.
        View rootView = View.inflate(TheApplication.getAppContext(), R.layout.dialog_install, null);
        setContentView(rootView);

        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        // When the screen size is unknown, a 1080 by 1920 screen is assumed.
        if (screenWidth <= 0 || screenHeight <= 0) {
            screenWidth = 1080;
            screenHeight = 1920;
        }

        // On a 1080 by 1920 screen the panel is 936 wide and 360 high; the casts truncate any
        // fraction.
        int dialogWidth = (int) (screenWidth*0.8666667f);
        int dialogHeight = (int) (screenHeight*0.1875f);

        LinearLayout parentLL = (LinearLayout) rootView.findViewById(R.id.ll_parent);
        // The cast holds only if ll_parent sits directly inside a FrameLayout in dialog_install.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentLL.getLayoutParams();
        params.height = dialogHeight;
        params.width = dialogWidth;
        parentLL.setLayoutParams(params);

        View installLL = rootView.findViewById(R.id.ll_install);
        installLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uri.fromFile gives a file URI for the APK path, typed as an Android package
                // archive so a package installer can handle it.
                intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                // Needed because the activity is started from the application context, not from an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TheApplication.getAppContext().startActivity(intent);
                dismiss();
            }
        });
    }
}
