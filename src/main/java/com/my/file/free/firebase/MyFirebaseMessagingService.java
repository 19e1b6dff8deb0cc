/*
 * Messaging service subclass whose push-message callback and data callback both have empty bodies,
 * so this class takes no action on incoming messages.
 */
package com.my.file.free.firebase;

import com.base.firebasesdk.firebase.FirebaseSdkMessagingService;

import java.util.Map;

import unnamed.PushMessage;

public class MyFirebaseMessagingService extends FirebaseSdkMessagingService {

    private static int notificationId = 1;

    @Override
    public void onMessageReceived(PushMessage remoteMessage) {

    }

    @Override
    public void onDataReceived(Map<String, String> data) {

    }
}
