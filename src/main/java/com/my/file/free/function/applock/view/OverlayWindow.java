/*
 * Shows a view as a floating, translucent, portrait-only system-alert window over other apps. The
 * constructor builds one LayoutParams that every show reuses, and isShowing records whether the
 * last add or remove went through, so a repeated show removes first.
 */
package com.my.file.free.function.applock.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

// 创建一个悬浮的window窗体用来显示需要上锁的页面
public class OverlayWindow {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean isShowing = false;

    public OverlayWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = 17172512;
        // TYPE_SYSTEM_ALERT puts the window above other apps' activities; adding it needs the
        // overlay permission, and an addView failure lands in show's catch.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSLUCENT;   //让显示界面可以有透明度
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;  //设置竖屏显示
        layoutParams.packageName = context.getPackageName();
    }

    public void show(View contentView){
        // A second show without hide first removes the view passed in now, since
        // WindowManager.addView rejects a view that is already attached.
        if (isShowing) {
            hide(contentView);
        }
        try {
            windowManager.addView(contentView, layoutParams);
            isShowing = true;
        } catch (Exception e) {
            // A failed add leaves the flag false, so the next show skips the remove.
            isShowing = false;
            e.printStackTrace();
        }
    }

    public void hide(View contentView){
        try {
            windowManager.removeView(contentView);
            isShowing = false;
        } catch (Exception e) {
            // If removal fails the view is treated as still attached.
            isShowing = true;
            e.printStackTrace();
        }
    }
}
