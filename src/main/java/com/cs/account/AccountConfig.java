/*
 * Holds the four account credentials as static values, supplied either directly through setValues
 * or from a JSON raw resource chosen by environment. The getters fail until one of these paths has
 * run. Values set directly block later loads, so they take priority over the resource files.
 */
package com.cs.account;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountConfig {

    /**
     * The indexes hold, in order, client id, client secret, signature key and secret key.
     */
    private static String[] configValues = new String[4];
    /**
     * initialized gates the getters. configLoaded is set only by setValues and turns every later
     * load into a no-op.
     */
    private static boolean initialized = false;
    private static boolean configLoaded = false;

    /**
     * Each getter throws IllegalArgumentException until setValues or a successful load has run.
     */
    public static String getClientId() {
        if (!initialized) {
            throw new IllegalArgumentException("the context have not init");
        }
        return configValues[0];
    }

    public static String getClientSecret() {
        if (!initialized) {
            throw new IllegalArgumentException("the context have not init");
        }
        return configValues[1];
    }

    public static String getSignatureKey() {
        if (!initialized) {
            throw new IllegalArgumentException("the context have not init");
        }
        return configValues[2];
    }

    public static String getSecretKey() {
        if (!initialized) {
            throw new IllegalArgumentException("the context have not init");
        }
        return configValues[3];
    }

    /**
     * 初始化数据
     */
    public static void setValues(String clientId, String clientSecret, String key, String secretKey) {
        configValues[0] = clientId;
        configValues[1] = clientSecret;
        configValues[2] = key;
        configValues[3] = secretKey;
        configLoaded = true;
        initialized = true;
    }

    public static void load(Context context) {
        loadWithState(context, false);
    }

    /**
     * 根据指定环境读取配置文件
     */
    public static void loadWithState(Context context, boolean isTestState) {
        if (context == null) {
            throw new IllegalArgumentException("the context have not init");
        }

        // After setValues, the test or production resource is never read, even when the
        // environment changes.
        if (configLoaded) {
            return;
        }

        try {
            int resId;
            if (isTestState) {
                resId = context.getResources().getIdentifier("cs_account_state_config",
                        "raw", context.getPackageName());
            } else {
                resId = context.getResources().getIdentifier("cs_account_config",
                        "raw", context.getPackageName());
            }
            // getIdentifier returns 0 for a missing resource, and openRawResource then throws
            // NotFoundException, which is turned into the config error below.
            String result = readStream(context.getResources().openRawResource(resId));
            JSONObject config = new JSONObject(result);

            // optString returns an empty string for any missing key, so an incomplete file still
            // marks the config initialized.
            configValues[0] = config.optString("cs_account_client_id");
            configValues[1] = config.optString("cs_account_client_secret");
            configValues[2] = config.optString("cs_account_signature_key");
            configValues[3] = config.optString("cs_account_secret_key");

            initialized = true;

        } catch (Resources.NotFoundException e) {
            throw new IllegalArgumentException("Need to add config.json in res/raw");

        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage() + " check your res/raw/config.json ");
        }

    }

    /**
     * Reads the whole stream in 1 KB chunks and decodes it with the platform default charset. On
     * an IOException it returns an empty string, which JSONObject then rejects, so load reports a
     * JSON error. Both streams are closed in every case.
     */
    private static String readStream(InputStream inputStream) {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            return outputStream.toString();
        } catch (IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {

                }
            }
        }

        return "";
    }
}
