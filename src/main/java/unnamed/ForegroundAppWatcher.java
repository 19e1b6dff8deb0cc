/*
 * On each tick, reads the foreground component from one configured source and posts two shared
 * singletons on the application event bus. ComponentHolder2 is updated and posted only when the
 * package differs from the previous tick's. ComponentState is updated and posted on every tick,
 * and its enabled flag marks whether the package changed. A missing result is replaced by a fixed
 * invalid component, so comparisons never see null after the first tick.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.my.file.free.TheApplication;
import com.my.file.free.util.TopComponentUtils;

/**
 * On every tick reads the top component, then posts the result on the application event bus.
 */
public class ForegroundAppWatcher implements PeriodicTicker.TickListener {
    private final static String TAG = ForegroundAppWatcher.class.getSimpleName();

    /**
     * Sentinel used when no source returns a component. Its package name equals the initial
     * lastPkgName below, so a first tick with no result counts as unchanged.
     */
    private final static ComponentName INVALID_COMPONENT = new ComponentName("invalid_package_name", "invalid_activity_name");

    /**
     * Volatile, so each tick sees the last value written, whatever thread runs it.
     */
    private volatile ComponentName lastComponent;

    private final ActivityManager activityManager;
    private Context appContext;

    public ForegroundAppWatcher(Context context) {
        // Holds the application context so that no activity is retained.
        this.appContext = context.getApplicationContext();
        activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private void refreshTopComponent() {
        ComponentName topComponent;
        // The primary source wins when its flag is set. If that source is unavailable the result
        // is null, and the secondary source is not tried.
        if (AppConfig.usePrimarySource) {
            if (TopComponentUtils.isPrimarySourceAvailable(appContext))
                topComponent = TopComponentUtils.getTopComponentFromPrimarySource(appContext);
            else topComponent = null;
        } else if (AppConfig.useSecondarySource) {
            if (TopComponentUtils.isSecondarySourceAvailable(appContext))
                topComponent = TopComponentUtils.getTopComponentFromSecondarySource(appContext);
            else topComponent = null;
        } else {
            // With neither flag set, the default lookup is used.
            topComponent = TopComponentUtils.getTopComponent(appContext);
        }
        // Before the first tick lastComponent is null, so the sentinel's package is the baseline.
        // A first tick that finds a real app therefore reports a change.
        String lastPkgName = "invalid_package_name";
        if (lastComponent != null)
            lastPkgName = lastComponent.getPackageName();
        lastComponent = topComponent != null ? topComponent : INVALID_COMPONENT;
        boolean changed = false;
        // Compares packages only. Moving between two activities of the same app is not a change,
        // yet ComponentState below still receives the new activity.
        if (!lastPkgName.equals(lastComponent.getPackageName())) {  // changed
            ComponentHolder2.getInstance().setComponent(lastComponent);
            TheApplication.getEventBus().post(ComponentHolder2.getInstance());
            changed = true;
        }
        ComponentState.getInstance().setComponent(lastComponent);
        // True only on a tick where the package changed; for example, ticks seeing A, A, B give
        // true, false, true.
        ComponentState.getInstance().setEnabled(changed);
        TheApplication.getEventBus().post(ComponentState.getInstance());
    }

    @Override
    public void onTick(long sequence) {
        refreshTopComponent();
    }
}
