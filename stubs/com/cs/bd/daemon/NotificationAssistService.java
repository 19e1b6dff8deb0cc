package com.cs.bd.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the maker's keep-alive SDK (com.cs.bd.daemon.NotificationAssistService), which can't be had here.
 * A plain service that stops when started.
 */
public class NotificationAssistService extends Service {
    public NotificationAssistService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
