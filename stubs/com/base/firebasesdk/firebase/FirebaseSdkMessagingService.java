package com.base.firebasesdk.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.base.firebasesdk.SdkContext;

import java.util.HashMap;
import java.util.Map;

import unnamed.PushMessage;

/**
 * Stand-in for the maker's push SDK (Firebase messaging), which can't be had here.
 * No push server reaches this machine; a message delivered as an intent's extras is handed to
 * onDataReceived and onMessageReceived.
 */
public class FirebaseSdkMessagingService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkContext.appContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                data.put(key, String.valueOf(extras.get(key)));
            }
            onDataReceived(data);
            onMessageReceived(new PushMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(PushMessage message) {
    }

    public void onDataReceived(Map<String, String> data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
