/*
 * Shows the app's two floating lock screens through an OverlayWindow and handles their pattern
 * callbacks. The outer locker guards a locked package; the inner locker carries this app's own
 * package. Input is checked against LockManager's cached password. On success the outer locker
 * reports the unlock to AppLockRules, and the inner locker either locks a pending package or opens
 * AppLockActivity. onDonLockApp passes the outer package to the inner locker through
 * pendingPackageName. Every callback acts on whichever locker is attached, checking the outer one
 * first.
 */
package com.my.file.free.function.applock.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.activity.AppLockActivity;
import com.my.file.free.function.applock.activity.RetrievePasswordActivity;
import com.my.file.free.function.applock.view.FloatInnerAppLockerView;
import com.my.file.free.function.applock.view.FloatOuterAppLockerView;
import com.my.file.free.function.applock.view.LockPatternListener;
import com.my.file.free.function.applock.view.OverlayWindow;
import com.my.file.free.function.applock.view.PatternView;

import java.util.List;

import unnamed.LockManager;
import unnamed.NamedValue;

/**
 * 定义锁管理机制
 */
public class LockerController implements LockPatternListener {

    private static LockerController instance;

    /**
     * Each view is created once on first use and then reused. A non-null getParent() is how every
     * method tells that a locker is on screen.
     */
    private FloatOuterAppLockerView outerLocker;
    private FloatInnerAppLockerView innerLocker;

    private OverlayWindow windowHelper = new OverlayWindow(TheApplication.getAppContext());

    /**
     * This is the package of the visible locker. getCurrentPackage returns it, or "" before any
     * locker has been shown.
     */
    private String currentPackageName;
    /**
     * Set by onDonLockApp. It is cleared when the inner locker succeeds or is hidden after a reset
     * or failure.
     */
    private String pendingPackageName;

    private LockerController() {
    }

    private void initOuterLocker() {
        if (outerLocker == null) {
            outerLocker = new FloatOuterAppLockerView(TheApplication.getAppContext());
            outerLocker.setIFloatAppLockerViewEvtListener(this);
        }
    }

    private void initInnerLocker() {
        if (innerLocker == null) {
            innerLocker = new FloatInnerAppLockerView(TheApplication.getAppContext());
            innerLocker.setIFloatAppLockerViewEvtListener(this);
        }
    }

    public static LockerController getInstance() {
        if (instance == null) {
            instance = new LockerController();
        }

        return instance;
    }

    /**
     * 打开应用锁锁屏界面
     *
     * @param packageName 被锁应用的包名
     */
    public void showOuterLocker(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            // While the outer locker is attached it keeps its first package. A request for another
            // package is ignored until the locker is hidden.
            if (outerLocker == null || outerLocker.getParent() == null) {
                currentPackageName = packageName;
                initOuterLocker();
                outerLocker.setPackageName(currentPackageName);
                outerLocker.resetPattern();

                windowHelper.show(outerLocker);
            }
        }
    }

    /**
     * Entry from the drawer once app lock is set up: the inner locker asks for the pattern, and the
     * right one opens AppLockActivity.
     */
    public void launch() {
        showInnerLocker();
    }

    /**
     * 显示本应用的密码验证界面
     */
    public void showInnerLocker() {
        if (innerLocker == null || innerLocker.getParent() == null) {
            // The inner locker records this app's own package, so AppLockDispatcher does not
            // recheck while this app stays on top under it.
            currentPackageName = TheApplication.getAppContext().getPackageName();
            initInnerLocker();
            innerLocker.resetPattern();

            windowHelper.show(innerLocker);
        }
    }

    /**
     * 检测用户输入应用锁密码是否正确
     *
     * @param patternValue  图案锁
     * @param passwordArray 传统数字键盘式应用锁密码验证
     * @return 密码是否正确
     */
    private boolean checkPattern(List<PatternView.Cell> patternValue, String[] passwordArray) {
        boolean ret = false;
        String password = LockManager.getInstance().getCachedPassword();

        if (password != null) {
            // A pattern matches when the trimmed stored password equals the cell list's toString
            // form. Otherwise the keypad entries are joined, e.g. {"1","2","3","4"} becomes
            // "1234", and compared with both sides trimmed. A null stored password always fails.
            if (patternValue != null && password.trim().equals(patternValue.toString())) {
                ret = true;
            } else if (passwordArray != null) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String str : passwordArray) {
                    stringBuilder.append(str);
                }
                if (password.trim().equals(stringBuilder.toString().trim())) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    @Override
    public void onLockReset() {
        if (outerLocker != null && outerLocker.getParent() != null) {
            // The package is posted so that LockEventHub kills its processes. The view is hidden
            // only when dismissDialog reports that no dialog was closed.
            TheApplication.getEventBus().post(new NamedValue(this.currentPackageName));

            if (!outerLocker.dismissDialog()) {
                windowHelper.hide(outerLocker);
            }
        } else if (innerLocker != null && innerLocker.getParent() != null) {
            if (!innerLocker.dismissDialog()) {
                windowHelper.hide(innerLocker);
                // The pending package is dropped only when the inner locker really hides.
                pendingPackageName = null;
            }
        }
    }

    @Override
    public void onForgetClick(View view) {
        if (outerLocker != null && outerLocker.getParent() != null) {
            windowHelper.hide(outerLocker);
        } else if (innerLocker != null && innerLocker.getParent() != null) {
            windowHelper.hide(innerLocker);
        }

        // Whichever locker was up is hidden first. FLAG_ACTIVITY_NEW_TASK is required because the
        // activity is started from the application context, not an Activity.
        Intent i = new Intent(TheApplication.getAppContext(), RetrievePasswordActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TheApplication.getAppContext().startActivity(i);
    }

    @Override
    public void onDonLockApp(View view) {
        // The package is captured before showInnerLocker replaces currentPackageName with this
        // app's package.
        pendingPackageName = currentPackageName;

        if (outerLocker != null && outerLocker.getParent() != null) {
            windowHelper.hide(outerLocker);
        }

        showInnerLocker();
    }

    @Override
    public void onPatternComplete(List<PatternView.Cell> patternValue, String[] passwordArray) {
        if (outerLocker != null && outerLocker.getParent() != null) {
            // Wrong input leaves the locker up with an error shown. Correct input hides it and
            // resets the pattern for its next use.
            if (!checkPattern(patternValue, passwordArray)) {
                outerLocker.showWrongPattern();
            } else {
                windowHelper.hide(outerLocker);
                outerLocker.resetPattern();
                AppLockRules.getInstance().onUnlocked(currentPackageName);
            }
        } else if (innerLocker != null && innerLocker.getParent() != null) {
            if (!checkPattern(patternValue, passwordArray)) {
                innerLocker.showWrongPattern();
            } else {
                // When a package is pending, correct input locks that package instead of opening
                // AppLockActivity.
                if (!TextUtils.isEmpty(pendingPackageName)) {
                    LockManager.getInstance().lockPackage(pendingPackageName);
                } else {
                    AppLockActivity.start(TheApplication.getAppContext());
                }

                windowHelper.hide(innerLocker);
                pendingPackageName = null;
                innerLocker.resetPattern();
            }
        }
    }

    @Override
    public void onLockFailed() {
        // This handles failure the same way as onLockReset: the package is posted for killing, and
        // the view is hidden unless a dialog was dismissed instead.
        if (outerLocker != null && outerLocker.getParent() != null) {
            TheApplication.getEventBus().post(new NamedValue(this.currentPackageName));

            if (!outerLocker.dismissDialog()) {
                windowHelper.hide(outerLocker);
            }
        } else if (innerLocker != null && innerLocker.getParent() != null) {
            if (!innerLocker.dismissDialog()) {
                windowHelper.hide(innerLocker);
                pendingPackageName = null;
            }
        }
    }

    /**
     * 判断锁屏界面是否显示
     * @return 锁屏是否显示
     */
    public boolean isLockerShowing() {
        // AppLockDispatcher reads this to decide whether a top-component change needs checking.
        return (outerLocker != null && outerLocker.getParent() != null) ||
                (innerLocker != null && innerLocker.getParent() != null);
    }

    /**
     * 获取当前管控的应用包名
     * @return 应用包名
     */
    public String getCurrentPackage(){
        return currentPackageName == null ? "" : currentPackageName;
    }

}
