/*
 * Controls this device's Wi-Fi for peer transfers: it scans for and joins transfer networks as a
 * client, and asks WifiHotspotManager2 to open or close a hotspot. A lazily built singleton keeps
 * two volatile state codes, apState for the hotspot side and connectionState for the client side,
 * and passes changes to three listener lists. Broadcast receivers drive the client path: connect
 * registers StateReceiver, whose CONNECTING, CONNECTED and DISCONNECTED events move
 * connectionState through the handle methods until leaving unregisters it. Joining uses an open
 * configuration that gets a static 192.168.43.x address, written through reflection that takes a
 * different route below API 21 than from API 21 on.
 */
package com.my.file.free.function.transfer.sdk.net.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.LinkAddress;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.my.file.free.TheApplication;
import com.my.file.free.util.NetworkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.TransferSession;

public class WifiHotspotManager {
	/**
	 * Created and initialised once by the synchronized getInstance; every other member assumes
	 * init has run.
	 */
	private static WifiHotspotManager instance;
	private WifiManager wifiManager;
	private StateReceiver stateReceiver;
	private ScanReceiver scanReceiver;
	/**
	 * Listener lists are plain ArrayLists created in init; add and remove refuse duplicates, and
	 * notification walks them on whatever thread raised the event.
	 */
	private ArrayList<ConnectionListener> connectionListeners;
	private ArrayList<ApStateListener> apStateListeners;
	private ArrayList<ScanListener> scanListeners;
	/**
	 * Holds an ApState code; it is volatile because the wait thread started in startHotspot reads
	 * it after the main thread may have changed it.
	 */
	private volatile int apState;
	/**
	 * Holds a ConnState code, written by connect, forgetNetwork and the StateReceiver handlers.
	 */
	private volatile int connectionState;
	private Context context=null;
	/**
	 * Created on the first startScanning and reused afterwards.
	 */
	private com.my.file.free.function.transfer.sdk.net.wifi.WifiScanner scanHelper;

	/**
	 * Moves to CONNECTING only for a transfer network; the receiver already calls this only when
	 * isGoNetwork is true.
	 */
	private void notifyConnecting(boolean isGoNetwork) {
		if (isGoNetwork) {
			// Notify connecting.
			connectionState = ConnState.CONNECTING;
			for (ConnectionListener connectionListener : connectionListeners) {
				if (connectionListener != null)
					connectionListener.onConnecting();
			}
		}
	}

	/**
	 * Reached for every CONNECTED event. For a transfer network it reports JOINED only once the
	 * link looks usable; for any other network it reports CONNECTION_LOST, unless a connect
	 * request is still pending.
	 */
	private void handleConnected(NetworkInfo networkInfo, boolean isGoNetwork) {
		if (networkInfo != null) {
			// The broadcast's extra info is used as the SSID, falling back to the current WifiInfo
			// SSID when it is empty.
			String currentSsid = networkInfo.getExtraInfo();

			if (isGoNetwork) {
				// Notify joined.
				WifiInfo wifiInfo = NetworkUtils.getWifiInfo(TheApplication.getAppContext());
				if (wifiInfo != null) {
					if (TextUtils.isEmpty(currentSsid)) {
						currentSsid = wifiInfo.getSSID();
					}
					boolean isConnect = false;
					if (wifiInfo.getMacAddress() != null && currentSsid != null && NetworkUtils.isWifiConnected(TheApplication.getAppContext())
							&& !currentSsid.equals("0x")
							&& !(NetworkUtils.intToIp(wifiInfo.getIpAddress()).equals("0.0.0.0"))
							&& !TextUtils.isEmpty(currentSsid) && !currentSsid.contains("unknown")
							&& currentSsid.contains("GT_")) {
						isConnect = true;
					}
					if (isConnect) {
						connectionState = ConnState.JOINED;
						for (ConnectionListener connectionListener : connectionListeners) {
							if (connectionListener != null)
								connectionListener.onJoined();
						}
					}
				}
			} else {
				// Notify connection lost.
				WifiInfo wifiInfo = NetworkUtils.getWifiInfo(TheApplication.getAppContext());
				if (wifiInfo != null) {
					if (TextUtils.isEmpty(currentSsid)) {
						currentSsid = wifiInfo.getSSID();
					}
					boolean isConnect = false;
					// While connectionState is CONNECT_REQUESTED, a CONNECTED event for some other
					// network is ignored instead of being reported as a lost link.
					if (connectionState != ConnState.CONNECT_REQUESTED) {
						// Same checks as the joined case but without the "GT_" requirement, since
						// here the device is on some other network.
						if (wifiInfo.getMacAddress() != null && currentSsid != null && NetworkUtils.isWifiConnected(TheApplication.getAppContext())
								&& !currentSsid.equals("0x")
								&& !(NetworkUtils.intToIp(wifiInfo.getIpAddress()).equals("0.0.0.0"))
								&& !TextUtils.isEmpty(currentSsid) && !currentSsid.contains("unknown")) {
							isConnect = true;
						}
						if (isConnect) {
							connectionState = ConnState.CONNECTION_LOST;
							for (ConnectionListener connectionListener : connectionListeners) {
								if (connectionListener != null)
									connectionListener.onConnectionLost();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only a drop from JOINED or CONNECTION_LOST counts as leaving; a disconnect during
	 * CONNECT_REQUESTED or CONNECTING is ignored, so the transfer is not reset while still trying
	 * to join.
	 */
	private void handleDisconnected(NetworkInfo networkInfo) {
		if (connectionState == ConnState.CONNECTION_LOST
				|| connectionState == ConnState.JOINED) {
			// The transfer session is reset before listeners hear onLeft.
			TransferSession.getInstance().resetTransfer(true);
			connectionState = ConnState.DISCONNECTED;
			// Notify.
			for (ConnectionListener connectionListener : connectionListeners) {
				if (connectionListener != null)
					connectionListener.onLeft();
			}

			// After leaving, state broadcasts are no longer received until connect registers the
			// receiver again.
			unregisterStateReceiver();
		}
	}

	// ---------------------------------------------------------------------
	// Construction and initialization.
	// ---------------------------------------------------------------------

	public static synchronized WifiHotspotManager getInstance() {
		if (instance == null) {
			instance = new WifiHotspotManager();
			// init runs here rather than in the constructor, so the lists and WifiManager exist
			// before any caller gets the instance.
			instance.init();
		}
		return instance;
	}

	private WifiHotspotManager() {
		// Only the state is set here; context, WifiManager and the lists are filled by init.
		resetApState();
	}

	private void init() {
		// The application context is used, so the receivers below are registered on it rather than
		// on a screen's context.
		context = TheApplication.getAppContext();

		// Get the wifi manager.
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// Create scan receiver.
		scanReceiver = new ScanReceiver();

		// Create lists.
		connectionListeners = new ArrayList<ConnectionListener>();
		apStateListeners = new ArrayList<ApStateListener>();
		scanListeners = new ArrayList<ScanListener>();
	}
	
	// ---------------------------------------------------------------------
	// Public methods.
	// ---------------------------------------------------------------------

	public int getApState() {
		return apState;
	}

	public void startScanning() {
		// Called before the hotspot is closed and Wi-Fi forced on, so the recorded value is the
		// state from before this method changed anything.
		saveWifiState();
		closeHotspot();
		enableWifiIfNeeded();

		TransferSession.getInstance().initMacAddress();
		// The scan is started on the WifiManager held by WifiHotspotManager2, and results already
		// cached are dispatched at once so listeners need not wait for the broadcast.
		WifiHotspotManager2.getInstance().wifiManager.startScan();
		scanReceiver.dispatchScanResults();
		// Tell the scan helper.
		if (scanHelper == null) {
			scanHelper = new com.my.file.free.function.transfer.sdk.net.wifi.WifiScanner();
		}
		scanHelper.startScanning();

		// Register scan receiver.
		context.registerReceiver(scanReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	public void stopScanning() {
		// Tell the scan helper.
		try {
			if (scanHelper != null)
				scanHelper.stopScanning();
			// Android throws IllegalArgumentException when the receiver is not registered, as when
			// stopScanning runs without a prior startScanning; the catch absorbs that.
			context.unregisterReceiver(scanReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		wifiManager.disconnect();
	}

	/**
	 * Always returns true; whether the join works is reported later through the connection
	 * listeners.
	 */
	public boolean connect(String networkSSID) {
		// Cancel any pending scan.
		stopScanning();

		// Unregistering first keeps at most one StateReceiver registered across repeated connects.
		unregisterStateReceiver();
		registerStateReceiver();
		// Set before enabling the network so that handleConnected ignores CONNECTED events for
		// other networks in the meantime.
		connectionState = ConnState.CONNECT_REQUESTED;

		// Connect.
		WifiConfiguration existingConfig = findConfiguredNetwork(networkSSID);
		// A saved configuration with the same quoted SSID is reused; otherwise an open
		// configuration with a static address is added. Passing true to enableNetwork also asks
		// the system to disable the other networks and connect.
		if (existingConfig != null) {
			wifiManager.enableNetwork(existingConfig.networkId, true);
		} else {
			WifiConfiguration config = createConfiguration(networkSSID);
			int netId = wifiManager.addNetwork(config);

			wifiManager.enableNetwork(netId, true);
		}

		// Notify.
		for (ConnectionListener connectionListener : connectionListeners) {
			if (connectionListener != null)
				connectionListener.onConnectRequested();
		}

		return true;
	}

	/**
	 * Sets the state to IDLE and disables and removes the current network only when its SSID
	 * passes isGoSsid and its id is not -1. The result is disableNetwork's outcome, or false when
	 * nothing matched.
	 */
	public boolean forgetNetwork() {
		boolean result = false;
		connectionState = ConnState.IDLE;

		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null) {
			String SSID = info.getSSID();
			if (SSID != null && WifiHotspotManager2.isGoSsid(SSID)) {
				int networkId = info.getNetworkId();
				if (networkId != -1) {
					result = wifiManager.disableNetwork(networkId);
					wifiManager.removeNetwork(networkId);
				}
			}
		}
		// Return result.
		return result;
	}

	/**
	 * Saved configurations store SSIDs wrapped in double quotes, so the plain ssid abc is compared
	 * as "abc" with the quotes included.
	 */
	private WifiConfiguration findConfiguredNetwork(String ssid) {
		if (wifiManager == null)
			return null;

		List<WifiConfiguration> configurations = wifiManager
				.getConfiguredNetworks();
		// Returns null when there is no saved list or it is empty, which makes connect add a new
		// configuration.
		if (configurations == null || configurations.size() == 0)
			return null;

		// Look for the requested network.
		for (WifiConfiguration configuration : configurations)
			if (configuration.SSID.equals("\"" + ssid + "\""))
				return configuration;

		return null;
	}

	/**
	 * Builds an open network: every allowed-cipher and protocol set is cleared and key management
	 * is NONE, so no password is involved.
	 */
	public WifiConfiguration createConfiguration(String SSID) {
		// Built the config.
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		config.SSID = "\"" + SSID + "\"";
		config.wepTxKeyIndex = 0;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		config.status = WifiConfiguration.Status.ENABLED;

		// Set IP address.
		String ipAddress = randomHotspotIp();
		setStaticIp(config, ipAddress, 24, "192.168.43.1", "192.168.43.1");
		return config;
	}

	private String randomHotspotIp() {
		// Picks a host in 2..254 from the clock. For example, millis % 253 = 0 gives .2, and 252
		// gives .254.
		long value = System.currentTimeMillis() % 253;
		value = Math.min(255, value + 2);
		return "192.168.43." + String.valueOf(value);
	}

	/**
	 * Recorded once by saveWifiState; null means nothing has been recorded yet.
	 */
	private Boolean wasWifiEnabled;
	/**
	 * Reset to 0 whenever a hotspot is started or closed.
	 */
	public int hotspotStep;

	public void startHotspot(final boolean timeoutAllowed) {
		// Both saves record only on their first call, so a reopen keeps the values from before the
		// first hotspot.
		saveWifiState();
		saveNetworkId();
		hotspotStep = 0;

		// Request GO.
		WifiHotspotManager2 wifiHotspotManager2 = WifiHotspotManager2.getInstance();
		// When WifiHotspotManager2 accepts the request, listeners hear PREPARING and a background
		// thread waits for the access point; a refusal reports TIMEOUT at once.
		boolean started = wifiHotspotManager2.startHotspot(true, timeoutAllowed);
		if (started) {
			notifyApState(ApState.PREPARING);
			new Thread(new Runnable() {
				@Override
				public void run() {
					int state = ApState.READY;
					WifiHotspotManager2 wifiHotspotManager2 = WifiHotspotManager2
							.getInstance();
					int waits = 0;

					// Polls every 100 ms and gives up after 300 polls, about 30 seconds, with
					// state TIMEOUT; an interrupted sleep still counts as one poll.
					while (!wifiHotspotManager2.isGoApActive()) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
						}
						waits++;
						if (waits == 300) {
							state = ApState.TIMEOUT;
							break;
						}
					}

					// The result is delivered only if apState is still PREPARING, so nothing such
					// as resetApState changed it meanwhile; otherwise the hotspot is closed again.
					if (apState == ApState.PREPARING) {
						final int finalState = state;
						// Posted to the main looper so ApStateListeners are called on the main
						// thread rather than on this worker.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								notifyApState(finalState);
							}
						});
					} else {
						closeHotspot();
					}
				}
			}).start();
		} else {
			notifyApState(ApState.TIMEOUT);
		}
	}

	public void reopenHotspot() {
		startHotspot(false);
	}

	public void resetApState() {
		apState = ApState.IDLE;
	}

	private Integer originalNetworkId;

	public synchronized void registerStateReceiver() {
		// Creates a new receiver each time, so callers unregister first to avoid leaving an older
		// one registered, as connect does.
		stateReceiver = new StateReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		context.registerReceiver(stateReceiver, filter);
	}

	public synchronized void unregisterStateReceiver() {
		if (stateReceiver != null) {
			context.unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
	}

	private void notifyApState(int state) {
		// apState is updated before any listener runs, so a listener calling getApState sees the
		// new value. IDLE has no callback and only updates the field.
		this.apState = state;
		for (ApStateListener apStateListener : apStateListeners) {
			if (apStateListener != null) {
				switch (state) {
					case ApState.PREPARING:
						apStateListener.onPreparing();
						break;
					case ApState.READY:
						apStateListener.onReady();
						break;
					case ApState.TIMEOUT:
						apStateListener.onTimeout();
						break;
					case ApState.TEARING_DOWN:
						apStateListener.onTearingDown();
						break;
					case ApState.CONNECTED:
						apStateListener.onConnected();
						break;
					case ApState.DISCONNECTED:
						apStateListener.onDisconnected();
						break;
				}
			}
		}
	}

	/**
	 * Calling WifiHotspotManager2.startHotspot with false serves as the cancel request. This
	 * method leaves apState unchanged; release resets it afterwards.
	 */
	public void closeHotspot() {
		// Cancel request.
		WifiHotspotManager2 wifiHotspotManager2 = WifiHotspotManager2.getInstance();
		wifiHotspotManager2.startHotspot(false);
		hotspotStep = 0;
	}

	public void ensureClosed() {
		WifiHotspotManager2 wifiHotspotManager2 = WifiHotspotManager2.getInstance();
		// Closes the hotspot only when WifiHotspotManager2 reports the transfer access point as
		// both active and current.
		if (wifiHotspotManager2.isGoApActive() && wifiHotspotManager2.isCurrentApGo())
			closeHotspot();

		if (connectionState >= ConnState.IDLE)
			forgetNetwork();
	}

	public void setWifiEnabled(boolean enabled) {
		// Failures from the system call, such as a SecurityException, are printed and swallowed.
		try {
			wifiManager.setWifiEnabled(enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void enableWifiIfNeeded() {
		// Make sure wifi is enabled.
		if (!wifiManager.isWifiEnabled())
			setWifiEnabled(true);
	}

	/**
	 * Static, so it works with any context even before the singleton exists. Saved networks whose
	 * SSID contains "GT_" or "CI_" are removed unless their status is CURRENT, and
	 * saveConfiguration then persists the list.
	 */
	public static void clearSavedNetworks(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
			return;

		List<WifiConfiguration> configurations = wifiManager
				.getConfiguredNetworks();
		if (configurations == null || configurations.size() == 0)
			return;

		// Remove saved transfer networks that are not the current one.
		for (WifiConfiguration configuration : configurations) {
			if (configuration == null || configuration.SSID == null)
				continue;
			if (configuration.SSID.contains("GT_")
					|| configuration.SSID.contains("CI_")) {
				if (configuration.status != WifiConfiguration.Status.CURRENT) {
					wifiManager.removeNetwork(configuration.networkId);
				}
			}
		}

		wifiManager.saveConfiguration();
	}

	// ---------------------------------------------------------------------
	// Other public methods.
	// ---------------------------------------------------------------------

	public void addConnectionListener(ConnectionListener connectionListener) {
		// The contains checks make adding twice a no-op and removing an absent listener harmless;
		// matching uses the listener's own equals.
		if (!connectionListeners.contains(connectionListener))
			connectionListeners.add(connectionListener);
	}

	public void removeConnectionListener(ConnectionListener connectionListener) {
		if (connectionListeners.contains(connectionListener))
			connectionListeners.remove(connectionListener);
	}

	public void addApStateListener(ApStateListener apStateListener) {
		if (!apStateListeners.contains(apStateListener))
			apStateListeners.add(apStateListener);
	}

	public void removeApStateListener(ApStateListener apStateListener) {
		if (apStateListeners.contains(apStateListener))
			apStateListeners.remove(apStateListener);
	}

	public void addScanListener(ScanListener scanListener) {
		if (!scanListeners.contains(scanListener))
			scanListeners.add(scanListener);
	}

	public void removeScanListener(ScanListener scanListener) {
		if (scanListeners.contains(scanListener))
			scanListeners.remove(scanListener);
	}

	private void saveWifiState() {
		if (wasWifiEnabled == null)
			wasWifiEnabled = wifiManager.isWifiEnabled();
	}

	/**
	 * Records the network id once; a null WifiInfo leaves it unset, so a later call can try again.
	 */
	private void saveNetworkId() {
		if (originalNetworkId == null) {
			WifiInfo currentInfo = wifiManager.getConnectionInfo();
			if (currentInfo != null)
				originalNetworkId = currentInfo.getNetworkId();
		}
	}

	public boolean isHotspotActive() {
		return isHotspotReady();
	}

	/**
	 * Closes this device's hotspot, forgets the joined transfer network and stops listening to
	 * Wi-Fi state.
	 */
	public void release() {
		ensureClosed();
		unregisterStateReceiver();
		resetApState();
	}

	// Hotspot is ready and no client is joined or lost, or the access point is enabled.
	public boolean isHotspotReady() {
		// && binds tighter than ||, so an access point reported enabled by WifiHotspotManager2
		// makes this true on its own. For example apState TIMEOUT with connectionState JOINED
		// still gives true when the access point is enabled.
		return apState == ApState.READY && connectionState != ConnState.CONNECTION_LOST
				&& connectionState != ConnState.JOINED
				|| WifiHotspotManager2.getInstance().isApEnabled();
	}

	// ---------------------------------------------------------------------
	// Public nested types.
	// ---------------------------------------------------------------------

	public interface ScanListener {
		void onScanResults(List<ScannedNetwork> networks);
	}

	public interface ApStateListener {
		void onPreparing();

		void onReady();

		void onTimeout();

		void onTearingDown();

		void onConnected();

		void onDisconnected();
	}

	public interface ConnectionListener {
		void onConnectRequested();

		void onConnecting();

		void onJoined();

		void onConnectionLost();

		void onLeft();
	}

	// ---------------------------------------------------------------------
	// Nested types.
	// ---------------------------------------------------------------------

	public static class ScannedNetwork {
		public String ssid;
		public String bssid;

		public ScannedNetwork(String ssid, String bssid) {
			this.ssid = ssid;
			this.bssid = bssid;
		}
	}

	/**
	 * Registered only between startScanning and stopScanning; startScanning also calls
	 * dispatchScanResults directly.
	 */
	private final class ScanReceiver extends BroadcastReceiver {
		private HashMap<String, String> ssidToBssid = new HashMap<String, String>();

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
				dispatchScanResults();
		}

		/**
		 * Keeps transfer networks only, one entry per SSID with the first BSSID seen, and hands
		 * every listener the same list. An empty or null scan list returns without calling any
		 * listener.
		 */
		public void dispatchScanResults() {
			List<ScanResult> scanResults = wifiManager.getScanResults();
			if (scanResults == null || scanResults.size() <= 0)
				return;

			String SSID;
			// Cleared on each dispatch, so the map reflects only the latest scan.
			ssidToBssid.clear();
			for (ScanResult scanResult : scanResults) {
				if (scanResult != null && scanResult.SSID != null) {
					if (WifiHotspotManager2.isGoSsid(scanResult.SSID)) {
						if (!ssidToBssid.containsKey(scanResult.SSID)) {
							ssidToBssid.put(scanResult.SSID,
									scanResult.BSSID);
						}
					}
				}
			}

			List<ScannedNetwork> networks = new ArrayList<ScannedNetwork>();
			// HashMap order is unspecified, so listeners get networks in no particular order.
			for (String name : ssidToBssid.keySet()) {
				SSID = name;
				if (!TextUtils.isEmpty(SSID)) {
					String BSSID = ssidToBssid.get(SSID);
					if (!TextUtils.isEmpty(BSSID))
						networks.add(new ScannedNetwork(SSID, BSSID));
				}
			}

			for (ScanListener scanListener : scanListeners) {
				scanListener.onScanResults(networks);
			}
		}
	}

	/**
	 * Registered by connect and dropped by handleDisconnected, unregisterStateReceiver or release.
	 * WIFI_STATE_CHANGED_ACTION is subscribed to but falls through without any action.
	 */
	private final class StateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

				if (networkInfo != null) {
					NetworkInfo.State state = networkInfo.getState();

					// CONNECTING counts only for transfer networks, CONNECTED is passed on with
					// the flag either way, and DISCONNECTED is handled whatever the network.
					boolean isGoNetwork = isTargetNetwork(networkInfo);
					if (state == NetworkInfo.State.CONNECTING && isGoNetwork) {
						// We are now connecting.
						notifyConnecting(isGoNetwork);
					} else if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						// Are we fully connected?
						handleConnected(networkInfo, isGoNetwork);
					} else if (state == NetworkInfo.State.DISCONNECTED) {
						// We disconnected.
						handleDisconnected(networkInfo);
					}
				}
			}
		}

		/**
		 * The broadcast's extra info is tried first; if it is empty or not a transfer SSID, the
		 * current connection's SSID decides. No SSID at all gives false.
		 */
		private boolean isTargetNetwork(NetworkInfo networkInfo) {
			// Get SSID from network info.
			boolean isGoNetwork = false;
			String SSID = networkInfo.getExtraInfo();

			if (TextUtils.isEmpty(SSID)
					|| !WifiHotspotManager2.isGoSsid(SSID)) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo == null || wifiInfo.getSSID() == null)
					return false;

				SSID = wifiInfo.getSSID();
			}

			if (WifiHotspotManager2.isGoSsid(SSID))
				isGoNetwork = true;

			return isGoNetwork;
		}
	}

	/**
	 * Codes stored in apState; IDLE is set only by resetApState and has no listener callback.
	 */
	public final class ApState {
		public static final int IDLE = 0;
		public static final int PREPARING = 1;
		public static final int READY = 2;
		public static final int TIMEOUT = 3;
		public static final int TEARING_DOWN = 4;
		public static final int CONNECTED = 5;
		public static final int DISCONNECTED = 6;
	}

	/**
	 * Numeric order is not the connection sequence: DISCONNECTED sits between CONNECT_REQUESTED
	 * and CONNECTING, so codes are compared for equality.
	 */
	public final class ConnState {
		public static final int IDLE = 0;
		public static final int CONNECT_REQUESTED = 1;
		public static final int DISCONNECTED = 2;
		public static final int CONNECTING = 3;
		public static final int JOINED = 4;
		public static final int CONNECTION_LOST = 5;
	}

	/**
	 * Uses getField, so only public fields are found; the string must name a constant of the
	 * field's enum type, or Enum.valueOf throws IllegalArgumentException.
	 */
	private static void setEnumField(Object object, String value,
									 String name) throws SecurityException,
			NoSuchFieldException, IllegalArgumentException,
			IllegalAccessException {
		Field f = object.getClass().getField(name);
		f.set(object, Enum.valueOf((Class<Enum>) f.getType(), value));
	}
	private static void setStaticIpAssignment(String type,
											  WifiConfiguration wifiConf) throws SecurityException,
			IllegalArgumentException, NoSuchFieldException,
			IllegalAccessException {
		// Used below API 21, where the configuration exposes ipAssignment as a public enum field.
		setEnumField(wifiConf, type, "ipAssignment");
	}
	private static Object getFieldValue(Object obj, String name)
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Field f = obj.getClass().getField(name);
		return f.get(obj);
	}
	/**
	 * Unlike getFieldValue, this reads non-public fields declared on the object's own class by
	 * making them accessible first.
	 */
	private static Object getDeclaredFieldValue(Object obj, String name)
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}
	/**
	 * Replaces the link address list inside the configuration's linkProperties with one address of
	 * the given prefix length; if linkProperties is null nothing changes.
	 */
	private static void setStaticLinkAddress(InetAddress ipAddress, int prefixLength,
											 WifiConfiguration wifiConf) throws SecurityException, IllegalArgumentException, NoSuchFieldException,
			IllegalAccessException, NoSuchMethodException,
			ClassNotFoundException, InstantiationException,
			InvocationTargetException {
		Object staticConf = getFieldValue(wifiConf, "linkProperties");
		if (staticConf != null) {
			Object linkAddr = Class.forName("android.net.LinkAddress")
					.getConstructor(InetAddress.class, int.class)
					.newInstance(ipAddress, prefixLength);
			ArrayList<Object> mLinkAddrs = (ArrayList<Object>) getDeclaredFieldValue(
					staticConf, "mLinkAddresses");
			mLinkAddrs.clear();
			mLinkAddrs.add(linkAddr);
		}
	}
	private static void setGateway(InetAddress gateway, WifiConfiguration wifiConf)
			throws SecurityException, IllegalArgumentException,
			NoSuchFieldException, IllegalAccessException,
			ClassNotFoundException, NoSuchMethodException,
			InstantiationException, InvocationTargetException {
		Object staticConf = getFieldValue(wifiConf, "linkProperties");
		if (staticConf != null) {
			// From API 14 the gateway becomes a RouteInfo that replaces all routes; earlier it is
			// appended to mGateways, which is not cleared.
			if (android.os.Build.VERSION.SDK_INT >= 14) {
				Object gatewayAddr = Class.forName("android.net.RouteInfo")
						.getConstructor(InetAddress.class)
						.newInstance(gateway);
				ArrayList<Object> mRoutes = (ArrayList<Object>) getDeclaredFieldValue(
						staticConf, "mRoutes");
				mRoutes.clear();
				mRoutes.add(gatewayAddr);
			} else {
				ArrayList<InetAddress> gateways = (ArrayList<InetAddress>) getDeclaredFieldValue(
						staticConf, "mGateways");
				gateways.add(gateway);
			}
		}
	}
	/**
	 * Replaces the DNS list with the single given server; a null linkProperties leaves it
	 * untouched.
	 */
	private static void setDnsServer(InetAddress dns, WifiConfiguration wifiConf)
			throws SecurityException, IllegalArgumentException,
			NoSuchFieldException, IllegalAccessException {
		Object staticConf = getFieldValue(wifiConf, "linkProperties");
		if (staticConf != null) {
			ArrayList<InetAddress> dnses = (ArrayList<InetAddress>)getDeclaredFieldValue(staticConf, "mDnses");
			dnses.clear();
			dnses.add(dns);
		}
	}
	/**
	 * A null conf is a no-op. Any reflection failure is printed and swallowed, which can leave
	 * conf partly changed, for example with STATIC assignment set but no address.
	 */
	public void setStaticIp(WifiConfiguration conf, String ip, int prefixLength, String dns, String defaultGateway) {
		if (conf == null) {
			return;
		}
		// Below API 21 the values go into linkProperties; from API 21 on they go into a
		// StaticIpConfiguration through hidden getter and setter methods.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			try {
				WifiConfiguration wifiConf = conf;
				setStaticIpAssignment("STATIC", wifiConf);
				setStaticLinkAddress(InetAddress.getByName(ip), prefixLength, wifiConf);
				setGateway(InetAddress.getByName(defaultGateway), wifiConf);
				setDnsServer(InetAddress.getByName(dns), wifiConf);
				System.out.println("静态ip设置成功！");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			/**
			 * 5.0以上
			 */
			try {
				// The enum class for setIpAssignment is taken from the runtime class of the
				// current value, so the hidden enum type is never named.
				Class ipAssignmentClass = conf.getClass().getMethod("getIpAssignment").invoke(conf).getClass();
				Object staticIpConfiguration = conf.getClass().getMethod("getStaticIpConfiguration").invoke(conf);
				conf.getClass().getMethod("setIpAssignment", ipAssignmentClass)
						.invoke(conf, Enum.valueOf(ipAssignmentClass, "STATIC"));
				// A configuration with no static settings yet gets a fresh StaticIpConfiguration.
				if (staticIpConfiguration == null) {
					Class staticIpConfigurationClass = Class.forName("android.net.StaticIpConfiguration");
					staticIpConfiguration = staticIpConfigurationClass.newInstance();
				}
				Class linkAddressClass = LinkAddress.class;
				LinkAddress linkAddress = (LinkAddress) linkAddressClass.getConstructor(InetAddress.class, int.class)
						.newInstance(InetAddress.getByName(ip),prefixLength);
				Field f2 = staticIpConfiguration.getClass().getField("ipAddress");
				f2.set(staticIpConfiguration, linkAddress);
				Field f1 = staticIpConfiguration.getClass().getField("gateway");
				f1.set(staticIpConfiguration, InetAddress.getByName(defaultGateway));
				Field field = staticIpConfiguration.getClass().getField("dnsServers");
				// dnsServers is modified in place, replacing any previous servers with the single
				// DNS address.
				List<InetAddress> inetAddresses = (List<InetAddress>)field.get(staticIpConfiguration);
				inetAddresses.clear();
				inetAddresses.add(InetAddress.getByName(dns));
				// setStaticIpConfiguration stores the filled object back into conf; until then the
				// changes above live only in staticIpConfiguration.
				conf.getClass().getMethod("setStaticIpConfiguration", staticIpConfiguration.getClass())
						.invoke(conf, staticIpConfiguration);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
