package com.my.file.free.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.file.free.ActivityStack;
import com.my.file.free.function.applock.LockTestSupport;
import com.my.file.free.util.ClickThrottle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.FileClipboard;
import unnamed.PreferenceCache;
import unnamed.ScanTaskManager;
import unnamed.WidgetConfigUpdater;

/**
 * Steps the home tests share: a fresh process state (the app keeps singletons and the one event
 * bus in statics), starting a screen from the intent the app sent, running the clock, and finding
 * views by their text.
 */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    static void freshProcess() throws Exception {
        LockTestSupport.resetProcessState(PreferenceCache.class, FileClipboard.class, WidgetConfigUpdater.class,
                ActivityStack.class, ScanTaskManager.class);
        // The shared click throttle remembers clicks of earlier tests, whose clock started alike.
        java.lang.reflect.Field throttle = FastClickChecker.class.getDeclaredField("THROTTLE");
        throttle.setAccessible(true);
        java.lang.reflect.Field clicks = ClickThrottle.class.getDeclaredField("lastClicks");
        clicks.setAccessible(true);
        ((android.util.SparseArray<?>) clicks.get(throttle.get(null))).clear();
    }

    /** The next screen the app started, checked to be of the given class. */
    static Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void run(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the background work has made the condition true (10 s). */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible view (depth first) whose text is the given one. */
    static View withText(View root, CharSequence text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.toString().contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
