/*
 * Decides when to offer ad removal and shows a custom dialog that leads to NoAdActivity.
 * showDialogIfNeeded counts its calls in preferences and shows the dialog once, on the third call,
 * then records that it was shown so this path never shows it again. showDialog does nothing once
 * the application flag says ads are removed; otherwise it builds the dialog, sets the width of its
 * text view, and logs each show and each button tap.
 */
package com.my.file.free.function.noad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.ScreenUtils;

import unnamed.CustomDialog;
import unnamed.PreferenceCache;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

/**
 * 广告相关处理管理类
 */
public class NoAdDialogManager {

    public static String needShowNoAdKey = "NEEDSHOWNOAD";

    /** 自定义的对话框类 */
    private CustomDialog dialog;

    /**
     * 显示去除广告的对话框
     */
    public void showDialog(Activity activity){

        if (TheApplication.adsRemoved){
            return;
        }

        int animationStyle = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(45);

        // The dialog field is replaced on every call, and the click handlers read the field rather
        // than a local variable, so they act on the most recently built dialog.
        dialog = new CustomDialog.Builder(activity)
                .setLayout(R.layout.dialog_no_ad)
                .setAnimationStyle(animationStyle)
                .setOnClickListener(R.id.remove, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity,NoAdActivity.class);
                        activity.startActivity(intent);
                        // The event is logged only when a dialog that was showing is actually
                        // dismissed.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            logEvent("c000_tool_wadc");
                        }
                    }
                })
                .setOnClickListener(R.id.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            logEvent("c000_tool_wade");
                        }
                    }
                })
                .build();
        TextView test = (TextView) dialog.findView(R.id.test);
        // The text width is the screen width minus 120dp. With 1080 px and 120dp = 360 px, this
        // gives 720. The cast requires the view's parent to be a LinearLayout.
        int width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(120);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) test.getLayoutParams();
        layoutParams.width = width;
        test.setLayoutParams(layoutParams);

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            logEvent("t000_tool_wadplay");
        }

    }

    /**
     * 根据具体的情况判断是否显示对话框
     */
    public void showDialogIfNeeded(Activity activity){

        int deleteCount = PreferenceCache.getInstance(activity).getInt("DELETE_TIME",0);
        boolean shown = PreferenceCache.getInstance(activity).getBoolean("SHOW_NOADDIALOG_THREE",false);

        // The count is stored before it is checked. Calls one and two only count. The third call
        // raises it to 3 > 2 and, if the dialog has not been shown yet, shows it and sets the
        // flag. Later calls keep counting but show nothing.
        deleteCount++;
        PreferenceCache.getInstance(activity).putInt("DELETE_TIME",deleteCount);

        if (deleteCount > 2 && !shown){
            showDialog(activity);
            PreferenceCache.getInstance(activity).putBoolean("SHOW_NOADDIALOG_THREE",true);
        }
    }

    private void logEvent(String operateId) {
        StatisticsBean statBean = StatisticsBean.create();
        statBean.operateId = operateId;

        StatisticsReporter.reportStatistics(statBean);
        Logger2.log("CategoryStatistics", operateId);
    }
}
