/*
 * Overlay that a locker puts over a locked app. It shows the app's icon and label, hosts a
 * PatternView and forwards each user action to one LockPatternListener: forget and don't-lock
 * taps, each finished pattern, the back key and a home press. The view never checks a pattern
 * itself; the listener side can answer through showWrongPattern or resetPattern. The Handler and
 * the home watcher work only between onAttachedToWindow and onDetachedFromWindow, so the delayed
 * clear after a wrong pattern and home detection are active only while the view is attached.
 */
package com.my.file.free.function.applock.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.receiver.HomeWatcherReceiver;

import java.util.List;

/**
 * Overlay shown over a locked app: the app's icon and name, the pattern grid, "forgot pattern" and
 * a settings dialog whose entry hands the app over to the inner locker (onDonLockApp).
 */
public class FloatOuterAppLockerView extends RelativeLayout {

    /**
     * Milliseconds a wrong pattern stays red before resetRunnable clears it.
     */
    private final long delayMillis = 1000;
    private ImageView iconView;
    private TextView nameView;
    private PatternView patternView;
    private View dialogView;
    private HomeWatcherReceiver homeWatcher;
    /**
     * Created on attach and set back to null on detach, so a null handler means no delayed clear
     * can be posted.
     */
    private Handler handler;
    private LockPatternListener listener;

    public FloatOuterAppLockerView(Context context) {
        super(context);
        // With this view as the root, the layout's children are added to it and the call returns
        // this view, so rootView is this.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_applock_outer_float_layout, this);
        iconView = (ImageView) rootView.findViewById(R.id.view_applock_outer_float_layout_icon);
        nameView = (TextView) rootView.findViewById(R.id.view_applock_outer_float_layout_name);
        patternView = (PatternView) rootView.findViewById(R.id.view_applock_outer_float_layout_patternview);
        dialogView = rootView.findViewById(R.id.view_applock_outer_float_layout_dialog);
        // An opaque background keeps whatever lies under the overlay from showing through.
        setBackgroundColor(Color.WHITE);

        rootView.findViewById(R.id.view_applock_outer_float_layout_forget_psd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForgetClick(v);
                }
            }
        });
        rootView.findViewById(R.id.view_applock_outer_float_layout_setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.setVisibility(View.VISIBLE);
            }
        });
        // A tap anywhere on the dialog view closes it.
        dialogView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.setVisibility(View.GONE);
            }
        });
        rootView.findViewById(R.id.view_applock_outer_float_layout_dont_lock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden before the listener runs, so it is already gone whatever
                // the listener then does.
                dialogView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDonLockApp(v);
                }
            }
        });
        patternView.setOnPatternListener(new PatternView.PatternListener() {
            @Override
            public void onPatternStart() {
                // A new drag cancels a pending clear from an earlier wrong pattern; otherwise that
                // clear could wipe the new pattern up to a second after it starts.
                cancelReset();
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<PatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {
                if (listener != null) {
                    // The list is a copy made by PatternView; null is passed as the second
                    // argument.
                    listener.onPatternComplete(pattern, null);
                }
            }
        });
        // Made once per view; attach and detach register and unregister it.
        homeWatcher = new HomeWatcherReceiver();
    }

    public void setIFloatAppLockerViewEvtListener(LockPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the locked app's icon and label; an unknown package shows the bare package name.
     */
    public void setPackageName(String packageName) {
        PackageManager pm = getContext().getPackageManager();
        try {
            // Example: a package that is not installed throws NameNotFoundException, and the
            // header shows the raw name with this app's launcher icon.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            nameView.setText(info.loadLabel(pm));
            iconView.setImageDrawable(info.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            nameView.setText(packageName);
            iconView.setImageResource(R.mipmap.ic_launcher);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler = new Handler();
        // Pressing home while the overlay is attached is reported to the listener as a failed
        // unlock.
        homeWatcher.setListener(new HomeWatcherReceiver.HomeWatcherListener() {
            @Override
            public void onHomePressed() {
                if (listener != null) {
                    listener.onLockFailed();
                }
            }
        });
        // The guard keeps a view that is attached again from registering the same receiver twice.
        if (!homeWatcher.isRegistered()) {
            homeWatcher.register(getContext(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Drops a pending resetRunnable so it never runs on a detached view.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (homeWatcher.isRegistered()) {
            homeWatcher.unregister(getContext());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key release is handled, so one back press reports onLockReset once; returning
        // false leaves the event unconsumed here.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onLockReset();
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Puts the grid back to an empty pattern in the normal colour and closes the settings dialog.
     */
    public void resetPattern() {
        if (patternView != null) {
            patternView.clearPattern();
            patternView.setDisplayMode(PatternView.DisplayMode.Correct);
        }
        if (dialogView != null) {
            dialogView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the drawn pattern in red; it is cleared a second later (only while attached).
     */
    public void showWrongPattern() {
        if (patternView != null) {
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
        }
        // When the view is detached there is no handler, so the red pattern stays until the next
        // touch, whose ACTION_DOWN clears it.
        if (handler != null) {
            handler.postDelayed(resetRunnable, delayMillis);
        }
    }

    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            // clearPattern also sets the display mode back to Correct, which ends the red state.
            if (patternView != null) {
                patternView.clearPattern();
            }
        }
    };

    private void cancelReset() {
        if (handler != null) {
            handler.removeCallbacks(resetRunnable);
        }
    }

    /**
     * True only when the dialog was showing and this call hid it; otherwise nothing changes.
     */
    public boolean dismissDialog() {
        if (dialogView != null && dialogView.getVisibility() == View.VISIBLE) {
            dialogView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
