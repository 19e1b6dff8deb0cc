/*
 * Holds the process-wide application object and the shared plumbing the rest of the app reaches
 * through static calls. A static initializer installs EventBus's default bus, with an index that
 * makes subscriber methods accessible, before any instance exists. attachBaseContext publishes the
 * instance. onCreate then records the first-install time, starts tracking activities and, only
 * once consent is stored, runs the guarded start-up in initialize(). Most helper methods are
 * aliases over one main-thread Handler, one cached thread pool and the one default bus. The
 * lifecycle tracker keeps currentActivity and the foreground flag in step with the activities
 * shown.
 */
package com.my.file.free;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.my.file.free.function.applock.manager.AppLockManager;
import com.my.file.free.function.brightestflashlightpro.lock.keyguard.KeyguardService;
import com.my.file.free.function.privacy.PrivacyAgreement;
import com.my.file.free.globaldata.GlobalFileManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ABConfigManager;
import unnamed.CallerSdkManager;
import unnamed.ChargeLockerManager;
import unnamed.EightHourAlarm;
import unnamed.GooglePayManager;
import unnamed.ImageLoaderManager;
import unnamed.LossSpaceMonitor;
import unnamed.NewAppInstallMonitor;
import unnamed.Position;
import unnamed.PreferenceCache;
import unnamed.UninstallMonitor;
import unnamed.WifiAutoScanManager;

/**
 * The application: the process-wide context, the one event bus, the main-thread and background
 * runners, the app-wide flags and the start-up work.
 */
public class TheApplication extends Application {

    /**
     * Set in attachBaseContext and again in onCreate; every static getter below returns null until
     * attachBaseContext has run.
     */
    private static TheApplication sInstance;
    /**
     * Bound to the main looper explicitly, so it can be created at class load and used from any
     * thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts a new thread whenever no idle one is free and reuses idle ones, so the
     * thread count has no fixed bound.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * True from an activity's resume until the next pause of any activity; when one screen opens
     * another, the old one pauses first, so it reads false briefly in between.
     */
    private static boolean sForeground;

    /** The no-ads state (purchase or reward). Every caller reads and writes this one field. */
    public static boolean adsRemoved;
    public static boolean isScanning;
    /**
     * Read by isScanAllowed; while true, no media rescan is allowed.
     */
    public static boolean isCleaning;
    /** Set while a tip page is showing, so the monitors don't stack another one on it. */
    public static boolean sTipBlocked;
    /** The activity last resumed. */
    public static WeakReference<Activity> currentActivity;

    public boolean ultraSpeedFlag;
    public boolean transferRunning;

    private boolean launchFlag;
    private boolean privacyShowing;
    private boolean splashStarted;
    private boolean guideShowing;
    private boolean guideMode;
    private boolean fromGuide;
    /**
     * Written only through markStarted and read through isStarted.
     */
    private boolean started;
    /**
     * Guards initialize() so its start-up work runs at most once per process.
     */
    private boolean initialized;
    private boolean delayInitDone;
    /**
     * Computed once in onCreate from the stored first-install time.
     */
    private boolean oldUser;

    static {
        // Runs once, when the class is loaded, so the default bus is configured before this class
        // hands it out.
        installEventBus();
    }

    /**
     * EventBus invokes @Subscribe methods by reflection; on a JVM that fails for the methods of
     * non-public (e.g. anonymous) classes. The default bus gets an index that finds the same
     * methods as EventBus's own search and makes them accessible.
     */
    private static void installEventBus() {
        try {
            // installDefaultEventBus throws EventBusException when a default bus already exists;
            // the catch keeps that existing bus.
            EventBus.builder().addIndex(new AccessibleSubscriberIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            // Already installed by an earlier load of this class in the same process.
        }
    }

    /**
     * Consulted by the bus for each subscriber class it has not seen before, ahead of its own
     * reflective search.
     */
    static class AccessibleSubscriberIndex implements SubscriberInfoIndex {
        @Override
        public SubscriberInfo getSubscriberInfo(final Class<?> subscriberClass) {
            // Built afresh on each call from that class's own declared methods; inherited methods
            // are not read here.
            final List<SubscriberMethod> methods = new ArrayList<>();
            // getDeclaredMethods returns the class's methods of every access level, but none
            // inherited from its superclasses.
            for (Method method : subscriberClass.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                int modifiers = method.getModifiers();
                // The methods EventBus's own search takes: public, not static or abstract, no bridge.
                if (subscribe == null || !Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)
                        || Modifier.isAbstract(modifiers) || method.isBridge() || method.isSynthetic()
                        || method.getParameterTypes().length != 1) {
                    // A method that fails this filter is dropped without error, so it never
                    // receives events.
                    continue;
                }
                // Done on the Method object that is stored, since EventBus later invokes that same
                // object.
                method.setAccessible(true);
                // The event type is the class of the single parameter; thread mode, priority and
                // sticky come from the annotation.
                methods.add(new SubscriberMethod(method, method.getParameterTypes()[0],
                        subscribe.threadMode(), subscribe.priority(), subscribe.sticky()));
            }
            return new SubscriberInfo() {
                @Override
                public Class<?> getSubscriberClass() {
                    return subscriberClass;
                }

                @Override
                public SubscriberMethod[] getSubscriberMethods() {
                    // Returns a new array on every call, so callers can't change the collected
                    // list.
                    return methods.toArray(new SubscriberMethod[0]);
                }

                @Override
                public SubscriberInfo getSuperSubscriberInfo() {
                    return null;
                }

                @Override
                public boolean shouldCheckSuperclass() {
                    // No superclass info is linked (null above), but superclass checking stays on.
                    return true;
                }
            };
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before anything else runs: providers and static fields read the context early.
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Registered here, before any activity is created, so the tracker sees every activity of
        // the process.
        registerActivityLifecycleCallbacks(new LifecycleTracker());
        PreferenceCache cache = PreferenceCache.getInstance(this);
        // A stored 0 counts as no record. On the very first run the key is absent, so oldUser is
        // false and the current time is stored. Every later process reads that non-zero time and
        // gets true.
        oldUser = cache.getLong("key_first_install_time", 0L) != 0L;
        if (!oldUser) {
            cache.putLong("key_first_install_time", System.currentTimeMillis());
        }
        // Runs on every start, even before consent is given.
        ImageLoaderManager.getInstance().init(this);
        // A start after consent (also a start by a receiver or an alarm) runs the full start-up;
        // otherwise the consent screens call initialize() / delayInit().
        if (PrivacyAgreement.isPrivacyAgreed()) {
            // Without stored consent nothing below runs here. initialize() is guarded, so a later
            // call from the consent screens does the work exactly once.
            initialize();
        }
    }

    // ---- context ----

    public static Context getAppContext() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static Context getAdContext() {
        return sInstance;
    }

    public static TheApplication getInstance() {
        return sInstance;
    }

    public static TheApplication getApp() {
        return sInstance;
    }

    public static String getAppPackageName() {
        // Needs sInstance already set; before attachBaseContext this dereferences null.
        return sInstance.getPackageName();
    }

    public static int getColorCompat(int colorId) {
        return ContextCompat.getColor(sInstance, colorId);
    }

    public static int getColorById(int colorId) {
        return getColorCompat(colorId);
    }

    public static LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(sInstance);
    }

    // ---- event bus: one bus under every name ----

    public static EventBus getEventBus() {
        // Every bus accessor here returns the default bus, the one installed with the accessible
        // index.
        return EventBus.getDefault();
    }

    public static EventBus getGlobalEventBus() {
        return EventBus.getDefault();
    }

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void register(Object subscriber) {
        // The check makes a repeated register a no-op; EventBus itself throws when a subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        // No such check here.
        EventBus.getDefault().unregister(subscriber);
    }

    // ---- main thread ----

    public static Handler getHandler() {
        return sHandler;
    }

    public static void post(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void postRunnable(Runnable runnable) {
        post(runnable);
    }

    public static void postTask(Runnable runnable) {
        post(runnable);
    }

    public static void postToMainThread(Runnable runnable) {
        post(runnable);
    }

    /** Runs at once when already on the main thread, else posts. */
    public static void runOnUiThread(Runnable runnable) {
        // Compares this thread's looper with the main looper to tell whether the caller is already
        // on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously, so the work is finished before this method returns; from any
            // other thread it is queued and this returns at once.
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // The delay is counted on the uptime clock, which does not advance while the device is in
        // deep sleep.
        sHandler.postDelayed(runnable, delayMillis);
    }

    public static void postTask(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void postTaskDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void postMainDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void runLater(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        // Removes only pending posts of this exact Runnable object; an equal but different
        // instance matches nothing.
        sHandler.removeCallbacks(runnable);
    }

    public static void removeRunnable(Runnable runnable) {
        removeCallbacks(runnable);
    }

    public static void removeTask(Runnable runnable) {
        removeCallbacks(runnable);
    }

    // ---- background ----

    public static void runInBackground(Runnable runnable) {
        // The task starts at once on an idle or new pool thread; no ordering between tasks is
        // kept.
        sExecutor.execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void execute(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runInBackgroundDelayed(final Runnable runnable, long delayMillis) {
        // The wait happens on the main handler, so no pool thread is held during the delay. The
        // queued object is this wrapper, so removeCallbacks with the original runnable does not
        // cancel it.
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runInBackground(runnable);
            }
        }, delayMillis);
    }

    // ---- app state ----

    /** No media rescan while a clean deletes files. */
    public static boolean isScanAllowed() {
        return !isCleaning;
    }

    /** No activity of the app is resumed until the next one resumes. */
    public static void onActivityPaused() {
        // Called from the lifecycle tracker on every pause; the next resume sets the flag back.
        sForeground = false;
    }

    public boolean isForeground() {
        return sForeground;
    }

    public boolean isLocked() {
        KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unlocked.
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /** Whether the lock-screen service runs, which takes the settings broadcasts. */
    public boolean isServiceStarted() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Newer Android versions return only the caller's own services here, which still covers
        // KeyguardService since it belongs to this app.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Matches by fully qualified class name, so any running instance of the service
                // counts.
                if (KeyguardService.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether this is the app's main process (settings are written from there only). */
    public boolean isMainProcess() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list can't be read, the caller is treated as the main process.
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                // The main process is named after the package; extra processes carry a suffix, for
                // example package plus ":remote", and fail this test.
                return getPackageName().equals(info.processName);
            }
        }
        // Our own pid not being in the list also counts as the main process.
        return true;
    }

    public boolean isPremiumUser() {
        return GooglePayManager.getInstance().isCurrentPaid();
    }

    public boolean isAdRemoved() {
        return adsRemoved;
    }

    /** A user whose first start was before this process. */
    public boolean isOldUser() {
        return oldUser;
    }

    /** The consent that GdprManager.agree() stores and revoke() clears. */
    public boolean isGdprAgreed() {
        return PreferenceCache.getInstance(this).getBoolean("key_gdpr_agreed", false);
    }

    public boolean isStarted() {
        return started;
    }

    public void markStarted() {
        started = true;
    }

    public void setLaunchFlag(boolean launchFlag) {
        this.launchFlag = launchFlag;
    }

    public void setPrivacyShowing(boolean privacyShowing) {
        this.privacyShowing = privacyShowing;
    }

    public void setSplashStarted(boolean splashStarted) {
        this.splashStarted = splashStarted;
    }

    public void setGuideShowing(boolean guideShowing) {
        this.guideShowing = guideShowing;
    }

    public void setGuideMode(boolean guideMode) {
        this.guideMode = guideMode;
    }

    public void setFromGuide(boolean fromGuide) {
        this.fromGuide = fromGuide;
    }

    // ---- start-up ----

    public boolean isInitialized() {
        return initialized;
    }

    /** The start-up work that waits for consent: first file scan, config, billing and monitors. */
    public void initialize() {
        if (initialized) {
            return;
        }
        // Set before the work starts, so a call back into initialize() from any step below returns
        // at once.
        initialized = true;
        GlobalFileManager.getInstance().startScan();
        ABConfigManager.getInstance().requestConfig();
        GooglePayManager.getInstance().init(this).loginSilently();
        LossSpaceMonitor.getInstance().start();
        UninstallMonitor.getInstance().registerIfEnabled();
        NewAppInstallMonitor.getInstance().restoreIfEnabled();
        WifiAutoScanManager.getInstance().resumeIfEnabled();
        ChargeLockerManager.getInstance().initChargeLocker();
        CallerSdkManager.getInstance().init2();
        new EightHourAlarm(this);
        // The app lock's receiver starts the lock watch when apps are locked and the lock is on.
        AppLockManager.getInstance();
        // Posted last, after every start-up call above has returned.
        getEventBus().post(new Position(1));
    }

    public boolean isDelayInitDone() {
        return delayInitDone;
    }

    public void delayInit() {
        // Set even when initialize() already ran, so it records that delayInit was called, not
        // that it did the work.
        delayInitDone = true;
        initialize();
    }

    private static class LifecycleTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Each activity is added when created and removed at destroy, so ActivityStack holds
            // exactly the activities between those two calls.
            ActivityStack.getInstance().addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // A weak reference, so a paused or finished activity is not kept in memory. Pausing
            // does not clear it, so get() may return an activity that is no longer resumed, or
            // null once it is collected.
            currentActivity = new WeakReference<>(activity);
            sForeground = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            TheApplication.onActivityPaused();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStack.getInstance().removeActivity(activity);
        }
    }
}
