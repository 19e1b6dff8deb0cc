/*
 * Base for the transfer screens. On creation it registers a receiver for transfer-progress
 * broadcasts and sets IpMessenger's callback to the shared TransferNotifier. On destruction it
 * unregisters that receiver. A progress broadcast brings TransferProgressActivity to the front.
 * The close action is subscribed to, and acted on, only when the screen is itself a
 * TransferProgressActivity.
 */
package com.my.file.free.function.transfer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.my.file.free.BaseActivity;
import com.my.file.free.function.transfer.sdk.entity.TransferNotifier;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager;
import com.my.file.free.util.ToastUtils;

import unnamed.TransferSession;

public abstract class ConnectionBaseActivity extends BaseActivity {
	private ReceiveFileReceiver receiver;
	public WifiHotspotManager wifiHelper;
	private IntentFilter intentFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiHelper = WifiHotspotManager.getInstance();

		receiver = new ReceiveFileReceiver();
		intentFilter = new IntentFilter("com.my.file.transfer.updatingtransferprogress");
		// Only the progress screen subscribes to the close action, so other screens never receive
		// it.
		if(this instanceof TransferProgressActivity) {
			intentFilter.addAction("cn.m15.app.android.transfer.close.transferprogressactivity");
		}
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
		
		// This runs on every screen creation, and each call installs the same singleton notifier.
		IpMessenger.getInstance().setCallback(TransferNotifier.getInstance());
		
	}
	
	public void setWifiEnabled(boolean enabled) {
		TransferSession.getInstance().resetTransfer(enabled);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	public class ReceiveFileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.my.file.transfer.updatingtransferprogress")) {
				// The new activity's action comes from the action_detail extra, and pack_no falls
				// back to 0 when absent. REORDER_TO_FRONT brings an existing progress screen
				// forward instead of stacking another.
				Intent intent2 = new Intent(context, TransferProgressActivity.class);
				intent2.setAction(intent.getStringExtra("action_detail"));
				intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent2.putExtra("pack_no", intent.getLongExtra("pack_no", 0));
				context.startActivity(intent2);
			} else if (intent.getAction().equals("cn.m15.app.android.transfer.clearfile")) {
				ToastUtils.show("ConnectionBaseActivity BROADCAST_ACTION_CLEAR_TRANSFER_FILE_MAP");
			} else if (intent.getAction().equals("cn.m15.app.android.transfer.close.transferprogressactivity")) {
				if(ConnectionBaseActivity.this instanceof TransferProgressActivity) {
					ConnectionBaseActivity.this.finish();
				}
			}
		}
	}


	public void notifyUserOnlineStatus(String userName,int mode){
		Intent intent = new Intent(this,TransferProgressActivity.class);
		intent.setAction("com.my.file.transfer.useronlinestatuschanged");
		intent.putExtra("extra_nickname", userName);
		intent.putExtra("online_status", mode);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// On the progress screen, while PicturePreviewActivity reports itself in the foreground,
		// the status change is handled in place; otherwise the intent goes through startActivity.
		if(this instanceof TransferProgressActivity && PicturePreviewActivity.isForeground){
			((TransferProgressActivity)this).handleUserStatusChange(intent);
		}else{
			startActivity(intent);
		}
	}
}
