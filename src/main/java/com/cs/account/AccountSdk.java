/*
 * Entry point of the account SDK: init records the application context, loads credentials through
 * AccountConfig, and starts whichever third-party login SDKs are present. Login, key login,
 * listener and test-mode calls are passed on to AccountLoginHandler. initWithConfig supplies
 * credentials first so the resource file is skipped. getAppContext is the shared accessor other
 * classes use and reports an error before init.
 */
package com.cs.account;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.widget.Toast;

import java.io.File;

import unnamed.AccountLoginManager;
import unnamed.FacebookLoginHelper;
import unnamed.GoogleLoginHelper;
import unnamed.LoginCallback;
import unnamed.AccountLoginHandler;

public class AccountSdk {
    protected static Context appContext;
    protected static Context currentContext;
    protected static boolean testMode = false;
    protected static boolean initialized = false;
    private static String logTag = "AccountSdk";

    /**
     * 初始化
     */
    public static void init(@NonNull Context context) {

        // Only the first call has any effect; later calls, even with another context, are ignored.
        if (initialized) {
            return;
        }
        // The context is stored as given, so passing an Activity keeps that Activity for the life
        // of the process.
        appContext = context;
        AccountConfig.load(context);
        // 初始化第三方登录
        try {
            // Class.forName probes whether the optional login SDK is on the classpath; each helper
            // is initialized only when its SDK is present.
            Class.forName("com.facebook.FacebookSdk");
            FacebookLoginHelper.init(context);
        } catch (ClassNotFoundException e) {
            com.base.http.HttpLogger.logInfo(logTag, "did not compile facebook sdk");
        }
        try {
            Class.forName("com.google.android.gms.plus.Plus");
            GoogleLoginHelper.init(context);
        } catch (ClassNotFoundException e) {
            com.base.http.HttpLogger.logInfo(logTag, "did not compile google sdk");
        }
        // 外部存储中存在 livesdk 目录时开启日志
        String logPath = Environment.getExternalStorageDirectory() + "/livesdk";
        if (new File(logPath).exists()) {
            setLoggingEnabled(true);
        }

        com.base.http.HttpLogger.logInfo(logTag, "ccount sdk init success");
        // The flag is set last, so if AccountConfig.load throws, init can be retried.
        initialized = true;
    }

    /**
     * 初始化，可以让使用的地方直接传入参数，而不必读取配置文件
     */
    public static void initWithConfig(@NonNull Context context, String clientId, String clientSecret, String clientKey, String clientSecretKey) {
        // Values are stored before init so that AccountConfig.load becomes a no-op and the raw
        // resource is not needed.
        AccountConfig.setValues(clientId, clientSecret, clientKey, clientSecretKey);
        init(context);
    }

    public static Context getContext() {
        return currentContext;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setLoggingEnabled(boolean enabled) {
        com.base.http.HttpLogger.setLoggingEnabled(enabled);
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * 开启测试模式
     */
    public static void setTestMode(boolean testEnv) {
        // This uses appContext, so it must be called after init. After initWithConfig, the test
        // config file is not loaded, but AccountLoginHandler is still switched.
        if (testEnv) {
            Toast.makeText(appContext, "账号 SDK 进入测试环境", Toast.LENGTH_LONG).show();
        }
        AccountConfig.loadWithState(appContext, testEnv);
        AccountLoginHandler.setTestMode(testEnv);
        testMode = testEnv;
    }

    /**
     * cs储的登陆实现
     */
    public static void login(LoginCallback listener) {
        AccountLoginManager manager = AccountLoginManager.getInstance(getAppContext());
        AccountLoginHandler.login(manager, listener);
    }

    public static void loginWithKey(String key, LoginCallback listener) {
        AccountLoginHandler.loginWithKey(key, listener);
    }

    /**
     * 设置cs账号登陆回调
     */
    public static void setAccountListener(AccountListener listener) {
        AccountLoginHandler.setAccountListener(listener);
    }

    public static Context getAppContext() {
        if (appContext == null) {
            // This is called before returning, so an uninitialized SDK is reported here rather
            // than returning a null context silently.
            AccountSdkException.illegalArgument("The SDK has not been initialized, make sure to call LiveSdk.init() first.");
        }
        return appContext;
    }

}
