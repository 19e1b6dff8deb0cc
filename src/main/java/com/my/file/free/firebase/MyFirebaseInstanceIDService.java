package com.my.file.free.firebase;

import android.util.Log;

import com.base.firebasesdk.firebase.FirebaseSdkInstanceIdService;

/**
 * Receives token refreshes from the base SDK service and only logs them.
 */
public class MyFirebaseInstanceIDService extends FirebaseSdkInstanceIdService {

    @Override
    public void onTokenRefresh(String token) {
        // the token itself is not written to the log
        Log.d("BBB", "刷新的token");
    }
}
