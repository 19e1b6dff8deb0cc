/*
 * Drives the hotspot-creation screen. It turns Wi-Fi off and starts a hotspot on a background
 * thread while the rocket animation plays, and the finished animation shows success or failure
 * from the current AP state. When the ready callback sees the AP READY, IpMessenger starts as
 * sender, and the first added peer starts the transfer server, notifies the progress screen and
 * closes this screen. A failure shows a retry layout and reveals the bottom views 5000 ms later.
 * Back or a connect button runs stopCreateNet, which tells peers to exit, closes the hotspot and
 * restores Wi-Fi on delayed background tasks.
 */
package com.my.file.free.function.transfer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.transfer.MyFiletransfer;
import com.my.file.free.function.transfer.bean.AvatarIconResolver;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TUser;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TaskRunner;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.UserPair;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager2;
import com.my.file.free.function.transfer.widget.UltraSpeedDialog;
import com.my.file.free.function.transfer.widget.send.CreateNetAniView2;
import com.my.file.free.function.webshare.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.TransferPrefs;
import unnamed.TransferRecordQuery;
import unnamed.TransferSession;

public class CreateNetActivity extends ConnectionBaseActivity implements View.OnClickListener, IpMessenger.MessageListener, WifiHotspotManager.ApStateListener, UltraSpeedDialog.ActivateListener {
	private CreateNetAniView2 rocketView;
	private ImageView backButton ;
	private MyFiletransfer pcConnectButton;
	private MyFiletransfer iosConnectButton;
	private View retryLayout;
	private RelativeLayout openWifiView;
	private ImageView wifiMarkImage;
	private View ultraSpeedLayout;
	private LinearLayout webshareLayout;
	/**
	 * The background task in startNet reads this when it runs, so callers set it before calling
	 * startNet. It is copied to the application flag when a peer is added.
	 */
	private boolean ultraSpeedMode = false;
	private CreateNetHandler handler;
	private static final int SHOW_BOTTOM_VIEW = 0x01;

	/**
	 * Holds the activity only weakly, so a pending delayed message does not keep a closed screen
	 * alive. Messages for a finishing or collected activity are dropped.
	 */
	private static class CreateNetHandler extends Handler {
		private WeakReference<CreateNetActivity> activityRef;
		
		public CreateNetHandler(CreateNetActivity activity) {
			activityRef = new WeakReference<CreateNetActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			CreateNetActivity activity = activityRef == null ? null : activityRef.get();
			if(activity == null || activity.isFinishing()) {
				return;
			}
			
			switch(msg.what) {
			// This message is sent 5000 ms after a failed create and reveals the bottom bar and
			// the ios/wp button, which by then reads open_again.
			case SHOW_BOTTOM_VIEW:
				activity.bottomLayout.setVisibility(View.VISIBLE);
				activity.iosConnectButton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	private View speedIcon;
	private View tipsView;
	AnimationSet waveSetThree;
	AnimationSet waveSetTwo;
	AnimationSet waveSetOne;
	private View waveView1;
	private View waveView2;
	private View waveView3;
	private MyFiletransfer userNameText;
	private View retryButton;
	private LinearLayout bottomLayout;
	/**
	 * True until the first animation run; later runs show the rocket after a 250 ms delay instead
	 * of at once.
	 */
	private boolean firstRun = true;
	private  MyFiletransfer networkNameText;
	private UltraSpeedDialog ultraSpeedDialog;
	private MyFiletransfer ultraSpeedButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_net);
		handler = new CreateNetHandler(this);
		rocketView = (CreateNetAniView2) findViewById(R.id.create_net_view);
		openWifiView = (RelativeLayout) findViewById(R.id.open_wifi_connection_view);
		retryLayout = findViewById(R.id.iv_retry);
		iosConnectButton = (MyFiletransfer) findViewById(R.id.tv_connect_to_ios_or_wp);
		pcConnectButton = (MyFiletransfer) findViewById(R.id.tv_connect_to_pc);
		networkNameText = (MyFiletransfer) findViewById(R.id.self_network_name);
		tipsView = findViewById(R.id.tv_tips);
        userNameText = (MyFiletransfer) findViewById(R.id.self_user_name_creating);
        String currUserName = TransferSession.getInstance().getUserName();
        
        userNameText.setText(currUserName);
        
		wifiMarkImage = (ImageView) findViewById(R.id.wifi_mark);
		// headIds is indexed directly by the stored head index, so that index must lie within the
		// array.
		wifiMarkImage.setImageResource(AvatarIconResolver.headIds[TransferSession.getInstance().getHeadIndex()]);
		waveView1 = findViewById(R.id.wave_view1);
		waveView2 = findViewById(R.id.wave_view2);
		waveView3 = findViewById(R.id.wave_view3);
		speedIcon = findViewById(R.id.iv_sudu);

		// This is the same view as retryLayout; tapping it restarts creation and hides the ios/wp
		// button.
		retryButton = findViewById(R.id.iv_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startNet();
				iosConnectButton.setVisibility(View.GONE);
			}
		});
		
		iosConnectButton.setOnClickListener(this);
		pcConnectButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.btn_create_net_back);
		webshareLayout = (LinearLayout) findViewById(R.id.to_webshare_ll);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_ll);
		backButton.setOnClickListener(this);
		// Posted so that checkAndStart runs on the UI thread after onCreate has returned.
		rocketView.post(new Runnable() {

			@Override
			public void run() {
				checkAndStart();
			}
		});
		
		// This listener is removed again in onDestroy.
		wifiHelper.addApStateListener(this);
		
		// The count uses the previous connect time, so it must run before that time is overwritten
		// just below. Any record created since the last visit sets the unread flag.
		if (TransferRecordQuery.countCreatedAfter(this, TransferPrefs.getLastConnectNetTime(this)) > 0) {
			TransferPrefs.setHasUnreadRecord(this, true);
		}
		TransferPrefs.setLastConnectNetTime(this, System.currentTimeMillis());
		
		initUltraSpeedButton();
		// The flag is cleared here and set again from ultraSpeedMode only once a peer is added.
		TheApplication.getInstance().ultraSpeedFlag = false;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	private void initUltraSpeedButton() {
		ultraSpeedLayout = findViewById(R.id.rl_feel_ultra_fast_speed);
		ultraSpeedButton = (MyFiletransfer) findViewById(R.id.tv_feel_ultra_fast_speed);
		ultraSpeedButton.setOnClickListener(this);
		// This listener replaces the one set just above, so taps on this button land here. If the
		// button reads switch_to_regular_mode, creation restarts in regular mode; otherwise the
		// dialog opens, and its onActivate restarts in ultra-speed mode.
		ultraSpeedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.equals(ultraSpeedButton.getText().toString(), getString(R.string.switch_to_regular_mode))) {
					ultraSpeedMode = false;
					startNet();
				} else {
					if(ultraSpeedDialog == null) {
						// The dialog is created once and reused on later taps.
						ultraSpeedDialog = new UltraSpeedDialog(CreateNetActivity.this, CreateNetActivity.this);
					}
					ultraSpeedDialog.show();
				}
			}
		});
	}
	

	private void checkAndStart() {
		// The receiver starts on every entry, but a new hotspot is created only when
		// TransferPrefs.isWifiEnabled returns false.
		IpMessenger.getInstance().startReceiver();
		if(!TransferPrefs.isWifiEnabled(TheApplication.getAppContext())){
			startNet();
		}
	}

	private void startNet() {
		// The service stop, Wi-Fi disable and hotspot start run in that order off the UI thread,
		// with the mode read at run time. The view changes below happen at once, without waiting
		// for them.
		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				TransferSession.getInstance().stopService();
				wifiHelper.setWifiEnabled(false);
				wifiHelper.startHotspot(ultraSpeedMode);

			}
		});
		userNameText.setVisibility(View.VISIBLE);
		hideBottomViews();
		hideCreateButtons();
		String currUserName = TransferSession.getInstance().getUserName();
		MyFiletransfer tvUserName = (MyFiletransfer) findViewById(R.id.self_user_name);
		tvUserName.setTextCustom(currUserName);
		playCreateAnimation(true,false);
		

	}

	public void playCreateAnimation(boolean isFirstCreate,boolean isAlreadyOpenWifi) {
		hideViews();
		rocketView.resetState();
		rocketView.startRotate();
		rocketView.setRocketRoundAnimatorDuration(isFirstCreate);
		
		rocketView.setAccelerate(false);
		// The listener clears itself when it fires, so each animation run gives one
		// showCreateState call and one name update.
		rocketView.setAnimationListener(new com.my.file.free.function.transfer.widget.send.CreateNetAniView2.OnFinishListener() {
			
			@Override
			public void onFinish() {
				showCreateState(isWifiApMode());
				updateNetworkName();
				rocketView.setAnimationListener(null);
			}
		});
		// Only the first run shows the rocket at once; a later run, such as a retry, waits 250 ms.
		if(!firstRun){
			rocketView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					rocketView.setVisibility(View.VISIBLE);
					rocketView.cancelAccelerate();
					firstRun = false;
				}
			}, 250);
		}else{
			rocketView.setVisibility(View.VISIBLE);
			rocketView.cancelAccelerate();
			firstRun = false;
		}


	}

	private void showCreateState(boolean success) {
		// Drops a pending reveal left by an earlier failure, so it cannot show the bottom views
		// over this result.
		handler.removeMessages(SHOW_BOTTOM_VIEW);
		userNameText.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webshareLayout.getLayoutParams();
		if(success) {
			startWaveAnimations();
			bottomLayout.setVisibility(View.VISIBLE);
			tipsView.setVisibility(View.VISIBLE);
			ultraSpeedLayout.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.GONE);
			openWifiView.setVisibility(View.VISIBLE);
			// The ultra-speed button appears only when WifiHotspotManager2 reports support.
			if(WifiHotspotManager2.getInstance().isUltraSpeedSupported()) {
				ultraSpeedButton.setVisibility(View.VISIBLE);
			} else {
				ultraSpeedButton.setVisibility(View.GONE);
			}
			
			iosConnectButton.setVisibility(View.GONE);
			pcConnectButton.setVisibility(View.GONE);
			iosConnectButton.setTextCustom(R.string.connect_to_ios);
			pcConnectButton.setTextCustom(R.string.connect_to_pc);
			// The button text doubles as state: the click listener from initUltraSpeedButton
			// compares it with switch_to_regular_mode to pick the mode to restart in.
			if(ultraSpeedMode) {
				ultraSpeedButton.setTextCustom(R.string.switch_to_regular_mode);
				speedIcon.setVisibility(View.VISIBLE);
			} else {
				ultraSpeedButton.setTextCustom(R.string.feel_ultra_speed);
				speedIcon.setVisibility(View.GONE);
			}
		} else {
			retryLayout.setVisibility(View.VISIBLE);
			openWifiView.setVisibility(View.GONE);
			pcConnectButton.setVisibility(View.GONE);
			ultraSpeedLayout.setVisibility(View.GONE);
			// With this text, a later tap on the ios/wp button goes to startNet in onClick instead
			// of opening the file manager.
			iosConnectButton.setTextCustom(R.string.open_again);
			iosConnectButton.setVisibility(View.GONE);
			// bottom views come back after a delay
			handler.sendEmptyMessageDelayed(SHOW_BOTTOM_VIEW, 5000);
		}
	}

	private void hideBottomViews() {
		bottomLayout.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
	}

	/**
	 * The listener is registered here, on the calling thread, before IpMessenger starts. onDestroy
	 * removes it.
	 */
	private void startHotspot() {
		IpMessenger.getInstance().addListener(CreateNetActivity.this);
		// Enabling, marking this side as sender and starting IpMessenger all happen on a
		// background thread through startHotspotNow.
		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				startHotspotNow();
			}
		});
	}

	private void hideCreateButtons() {
		iosConnectButton.setVisibility(View.INVISIBLE);
		pcConnectButton.setVisibility(View.INVISIBLE);
	}

	private void enableHotspot(boolean enable) {
		IpMessenger.getInstance().setEnabled(enable);
		IpMessenger.getInstance().setSender(true);
		IpMessenger.getInstance().start();

	}
	
	private void startHotspotNow() {
		enableHotspot(true);
	}

	private void startWaveAnimations() {
		// Each wave scales from 1x to 5x around its centre while fading from opaque to clear over
		// 1000 ms. fillAfter holds the last frame until the set restarts.
		waveSetOne = new AnimationSet(true);
		waveSetTwo = new AnimationSet(true);
		waveSetThree = new AnimationSet(true);

		AlphaAnimation alpha1 = new AlphaAnimation(1.0f, 0.0f);
		AlphaAnimation alpha2 = new AlphaAnimation(1.0f, 0.0f);
		AlphaAnimation alpha3 = new AlphaAnimation(1.0f, 0.0f);

		alpha1.setDuration(1000);
		alpha2.setDuration(1000);
		alpha3.setDuration(1000);

		alpha1.setFillAfter(true);
		alpha2.setFillAfter(true);
		alpha3.setFillAfter(true);

		waveSetOne.addAnimation(alpha1);
		waveSetTwo.addAnimation(alpha2);
		waveSetThree.addAnimation(alpha3);

		ScaleAnimation sa1 = new ScaleAnimation(1.0f, 5.0f, 1.0f, 5.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ScaleAnimation sa2 = new ScaleAnimation(1.0f, 5.0f, 1.0f, 5.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ScaleAnimation sa3 = new ScaleAnimation(1.0f, 5.0f, 1.0f, 5.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		sa1.setDuration(1000);
		sa2.setDuration(1000);
		sa3.setDuration(1000);

		sa1.setFillAfter(true);
		sa2.setFillAfter(true);
		sa3.setFillAfter(true);

		// When a wave's fade ends its whole set starts again, so each wave loops until
		// stopCreateNet cancels it.
		alpha1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				waveSetOne.start();
			}
		});

		alpha2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				waveSetTwo.start();
			}
		});
		alpha3.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				waveSetThree.start();
			}
		});
		waveSetOne.addAnimation(sa1);
		waveSetTwo.addAnimation(sa2);
		waveSetThree.addAnimation(sa3);

		waveView1.startAnimation(waveSetOne);

		// Starts at 0, 333 and 666 ms split the 1000 ms cycle into thirds, which keeps the three
		// rings evenly spaced.
		waveView2.postDelayed(new Runnable() {

			@Override
			public void run() {
				waveView2.startAnimation(waveSetTwo);
			}
		}, 333);

		waveView3.postDelayed(new Runnable() {

			@Override
			public void run() {
				waveView3.startAnimation(waveSetThree);
			}
		}, 666);

	}

	private void updateNetworkName() {
		// show hotspot name
		if (isWifiApMode()) {
			String apName = WifiHotspotManager2.getInstance().getApSsid();
			networkNameText.setText(apName);
		} else {
			if (!TextUtils.isEmpty(NetworkUtil.getWifiInfo(this).getBSSID())) {
				String ssid = NetworkUtil.getWifiInfo(this).getSSID().replaceAll("\"", "");

			}
		}
	}

	private boolean isWifiApMode() {
		int wifiApState = wifiHelper.getApState();
		// Only READY counts as the hotspot being up.
		return (wifiApState == WifiHotspotManager.ApState.READY);
	}

	public void hideViews() {
		openWifiView.setVisibility(View.INVISIBLE);
		rocketView.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_create_net_back:
			stopCreateNet();
			break;
			
		// Toggles ultraSpeedMode and restarts creation in the new mode.
		case R.id.tv_feel_ultra_fast_speed:
			if(ultraSpeedMode) {
				ultraSpeedMode = false;
				startNet();
			} else {
				ultraSpeedMode = true;
				startNet();
			}
			break;
			
		case R.id.tv_connect_to_ios_or_wp:
			// The button's text separates the failure state, where it reads open_again, from the
			// success state.
			if(TextUtils.equals(iosConnectButton.getText().toString(), getString(R.string.open_again))) {
				startNet();
			} else {
				openFileManager(false);
			}
			break;
			
		case R.id.tv_connect_to_pc:
			openFileManager(true);
			break;

		case R.id.switch_to_ultra_speed_mode: 
			ultraSpeedMode = true;
			startNet();
			break;
			
		default:
			break;
		}
	}

	private void openFileManager(boolean toConnectPc) {
		Intent intent = new Intent(this, FilemanagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The file manager receives action_from 1 and whether the PC button was used. This screen
		// then tears down its hotspot and closes.
		intent.putExtra("action_from", 1);
		intent.putExtra("to_connect_pc", toConnectPc);
		startActivity(intent);
		stopCreateNet();
	}

	private void stopCreateNet() {
		// The wave sets exist only after a successful create, so each one is null-checked before
		// cancel.
		if (waveSetOne != null) {
			waveSetOne.cancel();
		}
		if (waveSetThree != null) {
			waveSetThree.cancel();
		}
		if (waveSetTwo != null) {
			waveSetTwo.cancel();
		}
		rocketView.setVisibility(View.GONE);
		// Peers are told to exit and the AP state is reset on a background thread. At 300 ms Wi-Fi
		// is re-enabled through setWifiEnabled and the hotspot closed, and at 350 ms
		// enableWifiIfNeeded runs. finish is called without waiting for any of them.
		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				IpMessenger.getInstance().cancelRefresh();
				IpMessenger.getInstance().sendExitToPeers();
				wifiHelper.resetApState();
			}
		});
		TaskRunner.executeDelayed(new Runnable() {
			
			@Override
			public void run() {
				setWifiEnabled(true);
				wifiHelper.closeHotspot();
			}
		}, 300);
		
		TaskRunner.executeDelayed(new Runnable() {
			
			@Override
			public void run() {
				WifiHotspotManager.getInstance().enableWifiIfNeeded();
			}
		}, 350);
		
		finish();
	}

	@Override
	public void onBackPressed() {
		stopCreateNet();
	}

	@Override
	public void onUserAdded(List<TUser> users, TUser user) {
		// An empty list is ignored. With at least one peer, the transfer server starts, the mode
		// is kept on the application, each listed user is reported online with mode 0, and this
		// screen closes.
		if (users.size() > 0) {
			TransferManager.getInstance().startServer();
			TheApplication.getInstance().ultraSpeedFlag = ultraSpeedMode;
			for(TUser tUser : users){
				notifyUserOnlineStatus(tUser.getUserName(), 0);
			}
			finish();
		}

	}

	@Override
	public void onUserListChanged(List<TUser> users, UserPair pair) {

	}

	@Override
	public void onUserUpdated(TUser user) {

	}

	@Override
	public void onPreparing() {
	}

	@Override
	public void onReady() {
		// The rocket speeds up on every ready callback. If the AP reads READY the messenger
		// starts; otherwise showCreateState gets a fresh AP check.
		rocketView.setAccelerate(true);
		if(isWifiApMode()) {
			startHotspot();
		} else {
			showCreateState(isWifiApMode());
		}
	}
	
	@Override
	public void onTimeout() {
		// Re-enables the ios/wp button and shows a toast, leaving the layout as it is.
		iosConnectButton.setEnabled(true);
		if (ultraSpeedMode) {
		}
		Toast.makeText(this, R.string.toast_create_ap_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTearingDown() {

	}

	@Override
	public void onConnected() {

	}

	@Override
	public void onDisconnected() {
		resetState();
	}

	private void resetState() {

	}

	@Override
	protected void onDestroy() {
		// super runs first and unregisters the base receiver. Then each listener added by this
		// screen is removed, and all pending handler messages are dropped, including a delayed
		// SHOW_BOTTOM_VIEW.
		super.onDestroy();
		rocketView.releaseListeners();
		wifiHelper.removeApStateListener(this);
		IpMessenger.getInstance().removeListener(this);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivate() {
		// Callback from UltraSpeedDialog; the mode is set before startNet so that the background
		// task reads ultra-speed.
		ultraSpeedMode = true;
		startNet();
	}

}
