/*
 * Defines a service that refuses binding and asks to be restarted after the system kills it, plus
 * a nested NotificationAssistService subclass that only calls its parent's no-argument
 * constructor.
 */
package com.my.file.free.function.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cs.bd.daemon.NotificationAssistService;

public class DaemonService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
     }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it, possibly calling
        // this again with a null intent.
        return START_STICKY;
    }

    public static class InnerDaemonNotifService extends NotificationAssistService {

        public InnerDaemonNotifService() {
            super();
        }

    }

}
