/*
 * Handles a broadcast, meant for a notification click, by telling the NotificationController
 * singleton that the notification was clicked.
 */
package com.my.file.free.function.zipfile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.my.file.free.function.zipfile.NotificationController;

public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationController.getInstance().onNotificationClick();
	}
}
