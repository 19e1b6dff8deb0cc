/*
 * The activity form of the lock screens. It follows the same outer and inner flow as
 * LockerController, but adds the locker views to the activity's root FrameLayout instead of an
 * overlay. Removing the last visible locker also finishes the activity. It opens with the outer
 * locker for the package in the "pa" intent extra. onDonLockApp swaps to the inner locker, where
 * correct input locks the remembered package or, with none pending, opens AppLockActivity. Both
 * view references are cleared in onDestroy.
 */
package com.my.file.free.function.applock.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.activity.AppLockActivity;
import com.my.file.free.function.applock.activity.RetrievePasswordActivity;
import com.my.file.free.function.applock.view.FloatInnerAppLockerView;
import com.my.file.free.function.applock.view.FloatOuterAppLockerView;
import com.my.file.free.function.applock.view.LockPatternListener;
import com.my.file.free.function.applock.view.PatternView;

import java.util.List;

import unnamed.LockManager;
import unnamed.NamedValue;

public class LockerManagerActivity extends AppCompatActivity implements LockPatternListener {

    private FrameLayout rootLayout;

    private FloatOuterAppLockerView outerLocker;

    private FloatInnerAppLockerView innerLocker;

    private String packageName;

    private String pendingPackageName;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.locker_manager_activity);

        // rootLayout must be assigned before showOuterLocker, whose runnable adds the view to it.
        rootLayout = (FrameLayout) findViewById(R.id.root);

        // A missing or empty extra shows no locker, so the activity stays open with nothing in it.
        showOuterLocker(getIntent().getStringExtra("pa"));
    }

    private void initInnerLocker() {
        if (innerLocker == null) {
            // The locker views are built with the application context, not this activity.
            innerLocker = new FloatInnerAppLockerView(TheApplication.getAppContext());
            innerLocker.setIFloatAppLockerViewEvtListener(this);
        }
    }

    private void initOuterLocker() {
        if (outerLocker == null) {
            outerLocker = new FloatOuterAppLockerView(TheApplication.getAppContext());
            outerLocker.setIFloatAppLockerViewEvtListener(this);
        }
    }

    public void showOuterLocker(final String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            // The add is posted through TheApplication.runOnMainThread. The attached check is made
            // inside the runnable, so it sees the view's state when the runnable runs.
            TheApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (outerLocker == null || outerLocker.getParent() == null) {
                        packageName = pkgName;
                        initOuterLocker();
                        outerLocker.setPackageName(packageName);
                        outerLocker.resetPattern();
                        rootLayout.addView(outerLocker);
                    }
                }
            });
        }
    }



    public void showInnerLocker() {
        if (innerLocker == null || innerLocker.getParent() == null) {
            // As in LockerController, the inner locker takes this app's own package as its
            // package.
            packageName = TheApplication.getAppContext().getPackageName();
            initInnerLocker();
            innerLocker.resetPattern();
            rootLayout.addView(innerLocker);
        }
    }

    private boolean checkPattern(List<PatternView.Cell> patternValue, String[] passwordArray) {
        boolean ret = false;
        String password = LockManager.getInstance().getCachedPassword();

        if (password != null) {
            // This is the same check as LockerController: the trimmed password against the cell
            // list's toString, or else the joined entries, e.g. {"0","5","0","5"} becomes "0505",
            // compared trimmed. A null password fails.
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
            // The package is posted so LockEventHub kills its processes. The view is removed and
            // the activity finished only when no dialog was dismissed.
            TheApplication.getEventBus().post(new NamedValue(this.packageName));

            if (!outerLocker.dismissDialog()) {
                rootLayout.removeView(outerLocker);
                finish();
            }
        } else if (innerLocker != null && innerLocker.getParent() != null) {
            if (!innerLocker.dismissDialog()) {
                rootLayout.removeView(innerLocker);
                pendingPackageName = null;
                finish();
            }
        }
    }

    @Override
    public void onForgetClick(View view) {
        if (outerLocker != null && outerLocker.getParent() != null) {
            rootLayout.removeView(outerLocker);
        } else if (innerLocker != null && innerLocker.getParent() != null) {
            rootLayout.removeView(innerLocker);
        }

        // NEW_TASK is needed because the application context starts the activity. This activity
        // then finishes, since its locker is already removed.
        Intent i = new Intent(TheApplication.getAppContext(), RetrievePasswordActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TheApplication.getAppContext().startActivity(i);
        finish();
    }

    @Override
    public void onDonLockApp(View view) {
        // Saved before showInnerLocker replaces packageName with this app's package.
        pendingPackageName = packageName;

        if (outerLocker != null && outerLocker.getParent() != null) {
            rootLayout.removeView(outerLocker);
        }

        showInnerLocker();
    }

    @Override
    public void onPatternComplete(List<PatternView.Cell> patternValue, String[] passwordArray) {
        if (outerLocker != null && outerLocker.getParent() != null) {
            if (!checkPattern(patternValue, passwordArray)) {
                outerLocker.showWrongPattern();
            } else {
                // Correct outer input only removes the view and finishes here. Unlike
                // LockerController, nothing is reported to AppLockRules.
                rootLayout.removeView(outerLocker);
                outerLocker.resetPattern();
                finish();
            }
        } else if (innerLocker != null && innerLocker.getParent() != null) {
            if (!checkPattern(patternValue, passwordArray)) {
                innerLocker.showWrongPattern();
            } else {
                // A pending package is locked; with none pending, the app-lock settings screen
                // opens instead.
                if (!TextUtils.isEmpty(pendingPackageName)) {
                    LockManager.getInstance().lockPackage(pendingPackageName);
                } else {
                    AppLockActivity.start(TheApplication.getAppContext());
                }

                rootLayout.removeView(innerLocker);
                pendingPackageName = null;
                innerLocker.resetPattern();
                finish();
            }
        }
    }

    @Override
    public void onLockFailed() {
        if (outerLocker != null && outerLocker.getParent() != null) {
            // Failure is handled like onLockReset.
            TheApplication.getEventBus().post(new NamedValue(this.packageName));

            if (!outerLocker.dismissDialog()) {
                rootLayout.removeView(outerLocker);
                finish();
            }
        } else if (innerLocker != null && innerLocker.getParent() != null) {
            if (!innerLocker.dismissDialog()) {
                rootLayout.removeView(innerLocker);
                pendingPackageName = null;
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        clearLockers();
    }

    /**
     * Drops both view references, so the next show call builds new views through the init methods.
     */
    public void clearLockers() {
        outerLocker = null;
        innerLocker = null;
    }
}
