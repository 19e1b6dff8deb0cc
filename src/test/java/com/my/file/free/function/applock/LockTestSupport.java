package com.my.file.free.function.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.my.file.free.function.applock.view.PatternView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Shared steps of the lock tests: a clean process state per test (the app keeps its singletons
 * and the one event bus in statics), installed launcher apps, usage access, and drawing a pattern
 * on a PatternView with touch events.
 */
public final class LockTestSupport {

    private LockTestSupport() {
    }

    /**
     * Unregisters every subscriber of the default bus and drops the static singletons (fields
     * of the class's own type) of the given classes, so a test does not see the previous test's
     * application.
     */
    public static void resetProcessState(Class<?>... singletons) throws Exception {
        EventBus bus = EventBus.getDefault();
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) f.get(bus)).keySet())) {
            bus.unregister(subscriber);
        }
        bus.removeAllStickyEvents();
        for (Class<?> c : singletons) {
            for (Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Installs an app with one launcher activity.
     */
    public static void installLauncherApp(String packageName, String label) {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.name = label;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = packageName;
        ri.activityInfo.name = packageName + ".MainActivity";
        ri.activityInfo.applicationInfo = app;
        ri.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, ri);
    }

    public static void grantUsageAccess() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
    }

    /** As on a device where the user has not granted usage access. */
    public static void denyUsageAccess() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
    }

    private static void setUsageAccess(int mode) {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper and lets background work finish until the check holds (5 s at most).
     */
    public static boolean await(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            if (check.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return check.call();
    }

    /**
     * Gives a detached view (an overlay) a screen-sized layout so that touches land.
     */
    public static void layoutDetached(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Drags a finger over the given cells (row, column pairs) of the pattern grid.
     */
    public static void drawPattern(PatternView view, int... rowColumn) {
        float cw = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float ch = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        List<float[]> points = new ArrayList<>();
        for (int i = 0; i < rowColumn.length; i += 2) {
            points.add(new float[]{view.getPaddingLeft() + cw * (rowColumn[i + 1] + 0.5f),
                    view.getPaddingTop() + ch * (rowColumn[i] + 0.5f)});
        }
        for (int i = 0; i < points.size(); i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, points.get(i)[0], points.get(i)[1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        float[] last = points.get(points.size() - 1);
        MotionEvent up = MotionEvent.obtain(t, t + points.size() * 10, MotionEvent.ACTION_UP, last[0], last[1], 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
