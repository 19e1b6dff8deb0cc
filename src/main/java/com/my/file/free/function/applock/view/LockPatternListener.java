/*
 * Callbacks a lock pattern view reports through; onPatternComplete gets the drawn cells plus a
 * string array form of the same pattern.
 */
package com.my.file.free.function.applock.view;

import android.view.View;

import java.util.List;

public interface LockPatternListener {
    void onLockFailed();

    void onForgetClick(View v);

    void onLockReset();

    void onDonLockApp(View v);

    void onPatternComplete(List<PatternView.Cell> pattern, String[] strPattern);

}
