/*
 * Runs the search screen that finds nearby hosts and connects to one of them. Once layout is
 * measured, it starts the messenger receiver and computes circle slot positions for host heads.
 * After a short delay it starts a Wi-Fi scan and attaches this activity as messenger, scan and
 * connection listener. Scanned hotspots and messenger users both flow into refreshHosts, which
 * gives each host key a slot index from CirclePointUtil's pool and binds a head view to it.
 * Tapping a head starts the connect animation; when it ends, a progress screen opens and the
 * activity finishes. Handler timeouts switch the screen to a retry state.
 */
package com.my.file.free.function.transfer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.ScanEvent;
import com.my.file.free.function.transfer.CirclePointUtil;
import com.my.file.free.function.transfer.MyFiletransfer;
import com.my.file.free.function.transfer.TransferUtils;
import com.my.file.free.function.transfer.bean.UserItemBean;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TaskRunner;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TUser;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.UserPair;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager;
import com.my.file.free.function.transfer.widget.HostListView;
import com.my.file.free.function.transfer.widget.NewConnectNetAniView;
import com.my.file.free.function.transfer.widget.SearchNetAnimationView;
import com.my.file.free.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.TransferPrefs;
import unnamed.TransferRecordQuery;
import unnamed.TransferSession;

/**
 * Registers this one object with each event source, so registerListeners, unregisterListeners and
 * showNoResult add or remove the same instance everywhere.
 */
public class SearchNetActivity extends ConnectionBaseActivity implements View.OnClickListener,
    IpMessenger.MessageListener, WifiHotspotManager.ConnectionListener, WifiHotspotManager.ScanListener,
    NewConnectNetAniView.RocketAnimationListener {

    /**
     * Replaced wholesale on every onUserAdded call rather than accumulated.
     */
    public ArrayList<TUser> foundUsers;
    private View centerConnectorLayout;
    private SearchNetAnimationView searchAnimationView;
    private HostListView hostListView;
    private NewConnectNetAniView connectAnimView;
    private MyFiletransfer connectingText;
    private MyFiletransfer retryText;
    private ImageView retryIcon;
    private ImageView backButton;
    /**
     * Both maps go from host key (see getHostKey) to an index into hostListView.headViews and
     * CirclePointUtil.points. The previous map persists across refreshes, while the current one is
     * rebuilt at the end of each refreshHosts.
     */
    private Map<String, Integer> currentHeadIndexes = new HashMap<String, Integer>();
    private Map<String, Integer> previousHeadIndexes = new HashMap<String, Integer>();
    private List<TUser> userList;
    /**
     * Rebuilt from each scan batch; a repeated BSSID keeps the SSID of its last occurrence.
     */
    private HashMap<String, String> bssidToSsid;
    /**
     * Compared with NewConnectNetAniView.tickIntervalMs in onUserAdded, so the flight never starts
     * within one tick of the tap.
     */
    private long lastSelectTime;
    private int radius;
    private int iconSize;
    /**
     * While true, dismissConnectView leaves the connect view showing; showNoResult resets it.
     */
    private boolean userSelected;
    private int selectedHostType;
    private int centerX;
    private int centerY;
    private boolean destroyed;
    private boolean searching;
    /**
     * Set in onStop and never cleared, so after the first stop every restart during an active
     * search re-registers listeners.
     */
    private boolean stopped;

    /**
     * Passed to setResult when the rocket animation ends.
     */
    public static int resultCode = 100;

    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (connectAnimView.getVisibility() == View.VISIBLE) {
                        connectAnimView.setVisibility(View.GONE);
                        showNoResult();
                    }
                    break;
                case 2:
                    showNoResult();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_net_new);
        setTitle(R.string.send);

        centerConnectorLayout = findViewById(R.id.center_connector_rl);
        searchAnimationView = (SearchNetAnimationView) findViewById(R.id.center_connector);
        hostListView = (HostListView) findViewById(R.id.transfer_host_list_view);
        connectAnimView = (NewConnectNetAniView) findViewById(R.id.receive_connect_view);
        connectingText = (MyFiletransfer) findViewById(R.id.tv_connecting);
        retryText = (MyFiletransfer) findViewById(R.id.tv_retry);
        retryIcon = (ImageView) findViewById(R.id.iv_retry);
        connectingText.setTextCustom(R.string.connecting);
        // Needed so onRocketStart and onRocketEnd are delivered here.
        connectAnimView.setRocketAnimationListener(this);

        bssidToSsid = new HashMap<String, String>();
        userList = new ArrayList<TUser>();
        // Head icon size in pixels, used to shrink the circle radius and to offset slot points to
        // each head's top-left corner.
        iconSize = TransferUtils.dpToPx(28);
        backButton = (ImageView) findViewById(R.id.search_net_back);
        backButton.setOnClickListener(this);

        // Posted so view sizes and positions are measured; every getTop, getBottom and getWidth
        // below would read zero if run directly in onCreate.
        searchAnimationView.post(new Runnable() {
            @Override
            public void run() {
                // When the connecting text sits above the back button, its bottom margin becomes
                // the gap under the button minus half the button height. For example, a 40 px gap
                // and 48 px button give 16; a 10 px gap falls back to 10; a negative gap falls
                // back to 3 dp.
                if (connectingText.getTop() < backButton.getTop()) {
                    int iconHalfHeight = backButton.getHeight() / 2;
                    int magicPadding = centerConnectorLayout.getTop() - backButton.getBottom();
                    int bottomMargin = magicPadding - iconHalfHeight;
                    if (bottomMargin < 0) {
                        bottomMargin = magicPadding;
                        if (bottomMargin < 0) {
                            bottomMargin = TransferUtils.dpToPx(3);
                        }
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)connectingText.getLayoutParams();
                    params.bottomMargin = bottomMargin;
                }

                IpMessenger.getInstance().startReceiver();

                // For example, a 600 px wide list with an 84 px icon and 4 dp = 12 px gives radius
                // 300 - 84 - 12 = 204. The inner semicircle uses a third of 126 dp.
                centerX = hostListView.getWidth() / 2;
                centerY = hostListView.getWidth() / 2;
                radius = centerX - iconSize - TransferUtils.dpToPx(4);
                int middleCircleRadius = TransferUtils.dpToPx(126) / 3;
                CirclePointUtil.fillArcPoints(centerX - iconSize / 2, centerY - iconSize / 2, radius);
                CirclePointUtil.fillSemiArcPoints(centerX - iconSize / 2, centerY - iconSize / 2, middleCircleRadius);
                // Heads must exist before resetHeadState refills the index pool and before
                // onScanResults stops ignoring results.
                hostListView.addHeads(SearchNetActivity.this);
                resetHeadState();
                resetSearchViews();
            }
        });

        // Starts the search 300 ms later, on a timer separate from the layout post above.
        connectingText.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSearch();
            }
        }, 300);

        findViewById(R.id.connect_net_back).setOnClickListener(this);
        retryIcon.setOnClickListener(this);

        foundUsers = new ArrayList<TUser>();
        if (getIntent() != null) {
        }

        // Records created since the previous visit are counted before the timestamp is
        // overwritten; reversing these steps would always count from now and find none.
        long lastrecordTime = TransferPrefs.getLastConnectNetTime(this);
        int count = TransferRecordQuery.countCreatedAfter(this, lastrecordTime);
        if (count > 0) {
            TransferPrefs.setHasUnreadRecord(this, true);
        }
        TransferPrefs.setLastConnectNetTime(this, System.currentTimeMillis());

        // Balanced by the unregister inside onDestroy's one-time teardown.
        TheApplication.getEventBus().register(this);
    }

    /**
     * Arms the 15 s search timeout, which is cancelled by non-empty scan results, a non-empty user
     * list or a host tap. It then attaches listeners, scans, and starts the messenger disabled and
     * not as sender.
     */
    private void startSearch() {
        searching = true;
        // Clears any pending timeout first so a retry never leaves two queued.
        timeoutHandler.removeMessages(2);
        timeoutHandler.sendEmptyMessageDelayed(2, 15000);
        registerListeners();
        wifiHelper.startScanning();
        setNetworkEnabled(false);
    }

    private void registerListeners() {
        IpMessenger.getInstance().addListener(this);
        wifiHelper.addScanListener(this);
        wifiHelper.addConnectionListener(this);
    }

    /**
     * Undoes the view changes made by showNoResult.
     */
    private void resetSearchViews() {
        connectingText.setTextCustom(R.string.connecting);
        retryText.setVisibility(View.GONE);
        retryIcon.setVisibility(View.GONE);
        searchAnimationView.setVisibility(View.VISIBLE);
        hostListView.setVisibility(View.VISIBLE);
        searchAnimationView.startScanning();
        hostListView.start();
    }

    /**
     * Forgets all slot assignments and refills the index pool.
     */
    public void resetHeadState() {
        currentHeadIndexes.clear();
        previousHeadIndexes.clear();
        CirclePointUtil.resetIndexPool();
    }


    /**
     * Delivered on the main thread, so the toast is shown from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanEvent event) {
        ToastUtils.show("嘻嘻嘻");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so teardown runs once; the handler is cleared every time, which also cancels the
        // delayed stopService posted by showNoResult.
        if (!destroyed) {
            searchAnimationView.release();
            hostListView.cancelAnimations();
            connectAnimView.stop();
            wifiHelper.stopScanning();
            unregisterListeners();
            TheApplication.getEventBus().unregister(this);
            destroyed = true;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Listeners are dropped in onStop and restored here only if a search is still running.
        if (searching && stopped) {
            registerListeners();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        unregisterListeners();
    }

    private void unregisterListeners() {
        IpMessenger.getInstance().removeListener(this);
        wifiHelper.removeConnectionListener(this);
        wifiHelper.removeScanListener(this);
    }

    @Override
    public void onScanResults(List<WifiHotspotManager.ScannedNetwork> results) {
        // Any non-empty batch cancels the search timeout, even though the batch is ignored while
        // no heads exist yet.
        if (results.size() > 0) {
            timeoutHandler.removeMessages(2);
        }
        if (hostListView.headViews.size() == 0)
            return;
        // Cleared before refilling so hotspots missing from this batch drop off the circle.
        bssidToSsid.clear();
        for (WifiHotspotManager.ScannedNetwork result : results) {
            bssidToSsid.put(result.bssid, result.ssid);
        }
        refreshHosts(null, results);
    }

    /**
     * Merges hotspots (listed first) and messenger users into items. It frees slots whose keys are
     * gone, binds each item to an existing or newly polled slot, and frees the slot of userPair's
     * target. It then rebuilds the current map from each item's clickedPosition.
     */
    private void refreshHosts(final UserPair userPair, final List<WifiHotspotManager.ScannedNetwork> results) {
        List<UserItemBean> allItemList = new ArrayList<UserItemBean>();

        for (String bssid : bssidToSsid.keySet()) {
            allItemList.add(new UserItemBean(bssidToSsid.get(bssid), bssid));
        }
        for (TUser host : userList) {
            allItemList.add(new UserItemBean(host));
        }
        // 如果列表中用户为空，那么清空所有用户
        if (allItemList.size() > 0) {
            // 停止渲染动画
            hostListView.stop();
            ArrayList<Integer> indexesToRemove = new ArrayList<Integer>();

            // A previous key is flagged only when the inner loop reaches the last item without a
            // match. For items [A, B], key C misses both and is removed, while key B matches at i
            // = 1 and breaks.
            Iterator<Map.Entry<String, Integer>> iterator = previousHeadIndexes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> pair = iterator.next();
                boolean remove = false;
                for (int i = 0; i < allItemList.size(); i++) {
                    UserItemBean userItemBean = allItemList.get(i);
                    String userKey = getHostKey(userItemBean);
                    if (TextUtils.equals(userKey, pair.getKey())) {
                        break;
                    }
                    // key不存在，删除角标
                    if (i == allItemList.size() - 1) {
                        remove = true;
                    }
                }
                if (remove) {
                    indexesToRemove.add(previousHeadIndexes.get(pair.getKey()));
                    // Removing through the iterator avoids a concurrent modification of the map
                    // being walked.
                    iterator.remove();
                    if (currentHeadIndexes.containsKey(pair.getKey())) {
                        currentHeadIndexes.remove(pair.getKey());
                    }
                }
            }
            // Hides each freed head and returns its index to the pool; the range check skips
            // indexes beyond the head list.
            for (Integer index : indexesToRemove) {
                int i = index;
                if (i >= 0 && i < hostListView.headViews.size()) {
                    hostListView.headViews.get(i).setVisibility(View.GONE);
                    CirclePointUtil.indexPool.add(i);
                }
            }
        } else {
            // With no hosts at all, every recorded slot is hidden and returned to the pool.
            for (String key : previousHeadIndexes.keySet()) {
                int index = previousHeadIndexes.get(key);
                if (index >= 0 && index < hostListView.headViews.size()) {
                    hostListView.headViews.get(index).setVisibility(View.GONE);
                    CirclePointUtil.indexPool.add(index);
                }
            }
            // 清除角标记录
            currentHeadIndexes.clear();
            previousHeadIndexes.clear();
        }

        for (int i = 0; i < allItemList.size(); i++) {
            final UserItemBean item = allItemList.get(i);
            String key = getHostKey(item);

            if (currentHeadIndexes.containsKey(key)) {
                int index = currentHeadIndexes.get(key);
                // Indexes beyond the slot points are left unbound.
                if (index < CirclePointUtil.points.size()) {
                    item.bindView(hostListView.headViews.get(index), index, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onHostSelected(item);
                        }
                    });
                }
            } else if (previousHeadIndexes.containsKey(key)) {
                if (previousHeadIndexes.get(key) < CirclePointUtil.points.size()) {
                    item.bindView(hostListView.headViews.get(previousHeadIndexes.get(key)), previousHeadIndexes.get(key), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onHostSelected(item);
                        }
                    });
                }
            } else {
                // -1 means no slot was handed out, and the item is skipped. The emptyIndex value
                // instead resets all state, hides every head and returns before the later steps
                // run.
                int newIndex = CirclePointUtil.pollIndex();
                if (newIndex != -1) {
                    if (newIndex == CirclePointUtil.emptyIndex) {
                        resetHeadState();
                        hostListView.setAllHeadsetVisibility(View.GONE);
                        return;
                    }
                    item.bindView(hostListView.headViews.get(newIndex), newIndex, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onHostSelected(item);
                        }
                    });
                    // New slots go into both maps, so the next refresh finds them through either
                    // one.
                    previousHeadIndexes.put(key, newIndex);
                    currentHeadIndexes.put(key, newIndex);
                }
            }
        }
        // Frees the slot of the pair's target user by MAC, hiding its head and returning the index
        // to the pool.
        if (userPair != null && userPair.to != null && !TextUtils.isEmpty(userPair.to.getMac())) {
            String key = userPair.to.getMac();
            int index = -1;
            if (currentHeadIndexes.containsKey(key)) {
                index = currentHeadIndexes.remove(key);
            }
            if (previousHeadIndexes.containsKey(key)) {
                previousHeadIndexes.remove(key);
            }
            if (index != -1 && index >= 0 && index < hostListView.headViews.size()) {
                hostListView.headViews.get(index).setVisibility(View.GONE);
                CirclePointUtil.indexPool.add(index);
            }
        }

        // Only items with a clickedPosition other than -1 within the points range are recorded
        // again, written into both maps and made visible.
        currentHeadIndexes.clear();

        for (int i = 0; i < allItemList.size(); i++) {
            final UserItemBean item = allItemList.get(i);
            if (item.clickedPosition != -1 && item.clickedPosition < CirclePointUtil.points.size()) {
                String key = getHostKey(item);
                currentHeadIndexes.put(key, item.clickedPosition);
                previousHeadIndexes.put(key, item.clickedPosition);
                hostListView.headViews.get(item.clickedPosition).setVisibility(View.VISIBLE);
            }
        }
        // Tips replace the connecting text once any host exists.
        if (allItemList.size() > 0) {
            connectingText.setTextCustom(R.string.search_host_tips);
        }
    }

    private String getHostKey(UserItemBean userItemBean) {
        // Type 1 items are keyed by hostName and all others by the user's MAC, so both kinds share
        // the same slot maps.
        return userItemBean.type == 1 ? userItemBean.hostName : userItemBean.user.getMac();
    }

    @Override
    public void onUserAdded(List<TUser> users, TUser addOrUpdate) {
        foundUsers.clear();
        IpMessenger.getInstance().sendOnlineAnnouncement((String)null);
        if (users.size() > 0) {
            foundUsers.addAll(users);
        }
        // Only a hotspot selection waits for a user to appear. If that happens less than one tick
        // after the tap, beginFlight is deferred by a full tick interval; otherwise it starts at
        // once.
        if (connectAnimView.getVisibility() == View.VISIBLE && users.size() > 0 && selectedHostType == 1) {
            userSelected = true;
            if (System.currentTimeMillis() - lastSelectTime < NewConnectNetAniView.tickIntervalMs) {
                connectAnimView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectAnimView.beginFlight();
                    }
                }, NewConnectNetAniView.tickIntervalMs);
            } else {
                connectAnimView.beginFlight();
            }
        }
    }

    @Override
    public void onUserListChanged(List<TUser> users, UserPair item) {
        userList.clear();
        if (users.size() > 0) {
            // A non-empty list cancels the search timeout; the pair is passed on so refreshHosts
            // can free its target's slot.
            timeoutHandler.removeMessages(2);
            userList.addAll(users);
        }
        refreshHosts(item, null);
    }

    @Override
    public void onUserUpdated(TUser user) {
    }

    // 火箭飞
    public void onHostSelected(UserItemBean item) {
        // Type 1 only launches the animation, and the Wi-Fi join happens in onRocketStart. Type 2
        // enables the messenger, notifies and stores the user, then starts the animation. Both arm
        // the 30 s connect timeout.
        timeoutHandler.removeMessages(2);
        lastSelectTime = System.currentTimeMillis();
        selectedHostType = item.type;
        if (item.type == 1) {
            connectAnimView.setVisibility(View.VISIBLE);
            connectAnimView.setUserHost(item);
            connectAnimView.launch();
            timeoutHandler.removeMessages(1);
            timeoutHandler.sendEmptyMessageDelayed(1, 30 * 1000);
        } else if (item.type == 2) {
            connectAnimView.setVisibility(View.VISIBLE);
            connectAnimView.setUserHost(item);
            userSelected = true;
            IpMessenger.getInstance().setEnabled(true);
            IpMessenger.getInstance().sendNotifyToUser(item.user);
            IpMessenger.getInstance().putUser(item.user);
            connectAnimView.start();
            timeoutHandler.removeMessages(1);
            timeoutHandler.sendEmptyMessageDelayed(1, 30 * 1000);
        } else {
            Toast.makeText(TheApplication.getAppContext(), "wrong host type", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        // Retry restores the search views and restarts the search; both back buttons behave like
        // onBackPressed.
        switch (v.getId()) {
            case R.id.iv_retry:
                resetSearchViews();
                startSearch();
                break;
            case R.id.connect_net_back:
            case R.id.search_net_back:
                if (connectAnimView.getVisibility() == View.VISIBLE) {
                    dismissConnectView();
                } else {
                    exitActivity();
                }
                break;
        }
    }

    private void dismissConnectView() {
        // Once a user is locked in, back does nothing while the connect view is shown.
        if (!userSelected) {
            timeoutHandler.removeMessages(1);
            showNoResult();
            connectAnimView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so leaving happens only through exitActivity.
        if (connectAnimView.getVisibility() == View.VISIBLE) {
            dismissConnectView();
        } else {
            exitActivity();
        }
    }

    private void exitActivity() {
        // The service is stopped at 50 ms and Wi-Fi is restored at 150 ms, so the restore always
        // follows the stop, while finish runs at once.
        TaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                TransferSession.getInstance().stopService();
            }
        }, 50);
        TaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiHotspotManager.getInstance().enableWifiIfNeeded();
            }
        }, 150);
        finish();
    }

    // 连接到选中的热点
    @Override
    public void onRocketStart(final UserItemBean item) {
        // Only hotspot items trigger a join; others return here.
        if (item == null || item.type != 1)
            return;

        // Drops the current network first, then enables the messenger and connects to item.ip on
        // TaskRunner.
        wifiHelper.disconnect();
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                IpMessenger.getInstance().setEnabled(true);
                wifiHelper.connect(item.ip);
            }
        });
    }

    @Override
    public void onRocketEnd(UserItemBean item) {
        Log.d("测试：","第一步");
        // Starts the transfer server before the progress screens open, then opens one per known
        // messenger user with status 0 and whether files are queued.
        TransferManager.getInstance().startServer();
        List<TUser> users = IpMessenger.getInstance().getUserList();
        boolean hasFile = TransferFileManager.getInstance().getFileCount() > 0;
        for (TUser receiveUser : users) {
            openTransferProgress(receiveUser.getUserName(), 0, hasFile);
        }
        setResult(resultCode);
        finish();
        // Sends a broadcast after finish so another screen listening for this action can close.
        sendBroadcast(new Intent("cn.m15.app.android.transfer.close.historyactivity"));
    }

    public void openTransferProgress(String hostName, int userStatus, boolean sendFileRightNow) {
        Intent intent = new Intent(this, TransferProgressActivity.class);
        intent.setAction("com.my.file.transfer.useronlinestatuschanged");
        intent.putExtra("extra_nickname", hostName);
        intent.putExtra("online_status", userStatus);
        intent.putExtra("send_files_right_now", sendFileRightNow);
        // If the progress activity is already in the task, it is brought forward instead of a
        // second copy being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onConnectRequested() {
        // Clearing both sources makes the posted refresh take the empty branch, which frees every
        // slot on the handler's thread.
        bssidToSsid.clear();
        userList.clear();
        timeoutHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshHosts(null, null);
            }
        });
    }

    @Override
    public void onConnecting() {
        // Enables the messenger and announces this device so peers on the new network can reply.
        enableNetwork();
        IpMessenger.getInstance().sendBroadcastEntry();
    }

    @Override
    public void onJoined() {
        enableNetwork();
        IpMessenger.getInstance().sendBroadcastEntry();
    }

    @Override
    public void onConnectionLost() {
        // Re-adds the messenger listener that showNoResult may have removed and re-enables the
        // messenger, without restarting the Wi-Fi scan.
        restartSearch();
    }

    @Override
    public void onLeft() {

    }

    private void restartSearch() {
        IpMessenger.getInstance().addListener(this);
        enableNetwork();
    }

    private void setNetworkEnabled(boolean enabled) {
        // The messenger is always set as non-sender and started on every call, whether enabling or
        // disabling.
        IpMessenger.getInstance().setEnabled(enabled);
        IpMessenger.getInstance().setSender(false);
        IpMessenger.getInstance().start();
    }

    private void enableNetwork() {
        setNetworkEnabled(true);
    }

    /**
     * Puts the screen in the retry state and resets the search flags. It stops the service after
     * 50 ms through timeoutHandler, detaches every listener and stops the scan; the retry icon
     * reruns startSearch.
     */
    private void showNoResult() {
        searching = false;
        userSelected = false;
        searchAnimationView.stopScanning();
        hostListView.stop();
        hostListView.setVisibility(View.INVISIBLE);
        searchAnimationView.setVisibility(View.INVISIBLE);
        retryText.setVisibility(View.VISIBLE);
        retryIcon.setVisibility(View.VISIBLE);
        connectingText.setTextCustom(R.string.search_no_result);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TransferSession.getInstance().stopService();
            }
        }, 50);
        IpMessenger.getInstance().removeListener(this);
        wifiHelper.removeConnectionListener(this);
        wifiHelper.removeScanListener(this);
        wifiHelper.stopScanning();
    }
}
