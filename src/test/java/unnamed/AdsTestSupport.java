/*
 * Shared helpers for the ad and billing tests. freshProcess uses reflection to reset the static
 * singletons, flags, ad loader caches and click throttle so each test begins like a new process.
 * launcher resolves the app's launcher activity. open builds a screen and advances the clock, and
 * next takes the next activity the app started, so tests walk the app screen by screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.base.pay.googlepay.core.BillingTestAccess;
import com.cs.account.AccessTokenManager;
import com.cs.account.AccountSdk;
import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.LockTestSupport;
import com.my.file.free.home.FastClickChecker;
import com.my.file.free.util.ClickThrottle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the ads and billing tests share: a new process (the app keeps its state in statics, and
 * an earlier test's consent may have run the start-up in onCreate), the launcher's intent, and
 * opening the screens the app starts.
 */
final class AdsTestSupport {

    /**
     * Holds only static helpers, so it has no instances.
     */
    private AdsTestSupport() {
    }

    /**
     * The looper is idled first so tasks left by the previous test run before the reset, not after
     * it.
     */
    static void freshProcess() throws Exception {
        shadowOf(getMainLooper()).idle();
        LockTestSupport.resetProcessState(PreferenceCache.class, ABConfigManager.class, AccessTokenManager.class);
        LockTestSupport.setStatic(AccountSdk.class, "initialized", false);
        LockTestSupport.setStatic(PayService.class, "iabHelper", null);
        // Both start-up flags are set to false so TheApplication runs its start-up again.
        for (String flag : new String[]{"initialized", "delayInitDone"}) {
            set(TheApplication.getInstance(), TheApplication.class, flag, false);
        }
        TheApplication.adsRemoved = false;
        BillingTestAccess.clear();
        set(AdLoader.getInstance(), AdLoader.class, "disabled", false);
        ((Collection<?>) get(AdLoader.getInstance(), "loading")).clear();
        ((Map<?, ?>) get(AdLoader.getInstance(), "loaded")).clear();
        ((SparseArray<?>) get(get(null, FastClickChecker.class, "THROTTLE"), ClickThrottle.class, "lastClicks")).clear();
    }

    /**
     * Resolves the MAIN/LAUNCHER intent within the app's package to the activity that answers it,
     * so tests start at the declared launcher without naming its class. If no launcher were
     * declared, resolveActivity would give null and this would throw.
     */
    static Intent launcher() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        return launch.setClassName(pkg, RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name);
    }

    /** The next screen the app started. */
    static Intent next() {
        // Robolectric removes the intent it returns, so each call gives the following activity,
        // and null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen and lets the clock run the given seconds. */
    static Activity open(Intent intent, int seconds) throws Exception {
        // asSubclass throws if the intent names a class that is not an Activity. setup() creates,
        // starts and resumes the activity with the intent.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Advances the main looper clock by the given seconds and runs each task that falls due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return activity;
    }

    private static Object get(Object owner, String name) throws Exception {
        // Looks the field up on the owner's own runtime class, so owner must be non-null and the
        // field must be declared on that exact class.
        return get(owner, owner.getClass(), name);
    }

    private static Object get(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField finds private fields but searches only the given class, not its
        // superclasses. A null owner reads a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void set(Object owner, Class<?> type, String name, Object value) throws Exception {
        // A null owner writes a static field. For a primitive field such as a boolean flag, the
        // value is unboxed.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
