package com.base.firebasesdk.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.base.firebasesdk.SdkContext;

/**
 * Stand-in for the maker's push SDK (Firebase instance id), which can't be had here.
 * No push server hands out tokens here; a token delivered as the extra token goes to onTokenRefresh.
 */
public class FirebaseSdkInstanceIdService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkContext.appContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("token") != null) {
            onTokenRefresh(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
