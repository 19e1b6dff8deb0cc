/*
 * Shows live progress of file transfers with nearby peers: each incoming pack becomes rows in an
 * expandable list, a header shows percent, remaining time and bytes moved, and a drop-down panel
 * lists connected users and the current network. Packs reach startTransferByPack from the launch
 * intent, from onNewIntent or from the start receiver, and addTransferItems stores one item per
 * file in two maps guarded by a single static lock. Message updates arriving through onMsgUpdated
 * change those items, and refreshList then posts updateProgress and an adapter refresh to the main
 * thread. On exit the activity tells peers it is leaving, resets Wi-Fi after short delays, and
 * saves the peak speed from finish.
 */
package com.my.file.free.function.transfer.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.ModeEvent;
import com.my.file.free.function.transfer.AppStoreChecker;
import com.my.file.free.function.transfer.BroadcastReceiver;
import com.my.file.free.function.transfer.GuidePrefs;
import com.my.file.free.function.transfer.MyFiletransfer;
import com.my.file.free.function.transfer.TransferUtils;
import com.my.file.free.function.transfer.adapter.TransferGateAdapter2;
import com.my.file.free.function.transfer.bean.AvatarIconResolver;
import com.my.file.free.function.transfer.bean.ItemListBean;
import com.my.file.free.function.transfer.bean.NameIdPair;
import com.my.file.free.function.transfer.bean.TransferBaseBean;
import com.my.file.free.function.transfer.bean.TransferCountBean;
import com.my.file.free.function.transfer.bean.TransferGateDataItemBean;
import com.my.file.free.function.transfer.bean.TransferItemBean;
import com.my.file.free.function.transfer.bean.TransferPackDataBean;
import com.my.file.free.function.transfer.sdk.database.TransferDbHelper;
import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.transfer.sdk.entity.TransferMsg;
import com.my.file.free.function.transfer.sdk.entity.TransferMsgWorker;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TUser;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TaskRunner;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.UserPair;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager2;
import com.my.file.free.function.transfer.widget.AnimationProgressBar;
import com.my.file.free.function.transfer.widget.CircleEaseOutInterpolator;
import com.my.file.free.function.transfer.widget.ConfirmDialog2;
import com.my.file.free.function.webshare.util.NetworkUtil;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.TransferPrefs;
import unnamed.TransferRecordQuery;
import unnamed.TransferSession;

/**
 * The messenger listener, the record store and the start receiver are set up in onCreate and
 * removed in onDestroy; the Wi-Fi connection listener is added in onStart and removed in onStop.
 */
public class TransferProgressActivity extends ConnectionBaseActivity implements IpMessenger.MessageListener, WifiHotspotManager.ConnectionListener, TransferDbHelper.Callback,
        View.OnClickListener
        , ExpandableListView.OnChildClickListener
        , BroadcastReceiver.TransferTaskListener
{


    private MyFiletransfer emptyText;
    private RelativeLayout emptyLayout;
    private ImageView expandIcon;
    private View userListLayout;
    private ImageView selfLogo;//用户头像
    private MyFiletransfer myNickNameText;//自己昵称
    private MyFiletransfer networkText;
    private View headView;
    private View userListBgLayout;
    /**
     * Height of the user panel in pixels, from 180dp. While hidden the panel sits at Y =
     * -listHeight, and it slides to 0 when opened.
     */
    private int listHeight;//连接布局高度180dp
    private GridView userGridView;//连接列表布局
    private ExpandableListView groupListView;//分组列表
    private MyFiletransfer friendsCountText;

    private TransferGateAdapter2 groupAdapter;

    private UserAdapter userAdapter;
    private boolean resumed;
    private PackageChangeReceiver packageReceiver;
    private ValueAnimator progressAnimator;
    /**
     * Despite its name, this map uses the same getUniqueKey keys as itemsByKey. onUserUpdated
     * walks its values and matches each item's sourcePath, which holds the peer MAC, against the
     * updated user.
     */
    private HashMap<String, TransferItemBean> itemsByMac = null;
    /**
     * Every file item added by addTransferItems, keyed by getUniqueKey. updateTransferItem,
     * cancelPackItems, computeTransferred and updateProgress all read it under lock.
     */
    private HashMap<String, TransferItemBean> itemsByKey = null;
    /**
     * Static, so one lock is shared by every instance of this activity and guards both item maps.
     */
    private static final Object lock = new Object();

    /**
     * Highest total of item endTime values seen so far. updateProgress returns early when a fresh
     * sum is smaller, so the displayed figures never move backwards.
     */
    private long transferredBytes;
    private ConfirmDialog2 confirmDialog;
    private FrameLayout totalProgressContainer;
    private AnimationProgressBar totalProgressBar;
    private MyFiletransfer leftTimeText, transferSizeText;

    private MyFiletransfer leftTimeUnitText, transferSizeUnitText;

    private View completeInfoView;
    private View transferTotalInfo;
    private MyFiletransfer allTimeText, allTimeUnitText, completeSizeText, completeSizeUnitText;
    /**
     * Starting downward offset (25dp) of the completion panel, which slides up to 0 when a batch
     * finishes.
     */
    private int offsetPx;
    /**
     * False until the first batch reaches 100%. After that, updateProgress counts only packs that
     * started after recentTime.
     */
    private boolean finished;
    private BroadcastReceiver startReceiver;

    private final String TAG = TransferProgressActivity.class.getSimpleName();
    /**
     * Start time of the newest pack in the last completed batch. Packs that started at or before
     * it are treated as done.
     */
    private long recentTime;
    private Handler handler = new Handler();

    /**
     * Maps a packet number to the wall-clock millis when that pack was first started here.
     * startTransferByPack never overwrites an entry.
     */
    private HashMap<Long, Long> startTimes = new HashMap<Long, Long>();
    /**
     * Largest start time among the packs counted in the current batch. It becomes recentTime when
     * the batch completes.
     */
    private long latestTime = 0;
    private String totalTimeValue = "0";
    /**
     * Seconds summed over all completed batches. It feeds the total-time display and the
     * recordSpeed threshold.
     */
    private double totalSeconds;
    /**
     * Zero means no batch is being timed. Otherwise it holds the wall clock of the first displayed
     * update, and briefly the elapsed millis at completion.
     */
    private long startMillis;

    private boolean receiverRegistered2 = false;
    /**
     * Peak speed seen by updateProgress, in bytes per millisecond.
     */
    private float maxSpeed;
    private TransferRecordQuery transferGuard;
    private long[] guardValues = new long[2];
    /**
     * Set when a new intent carried FLAG_ACTIVITY_REORDER_TO_FRONT. finish then moves this task
     * back to the front.
     */
    private boolean bringToFront;
    /**
     * Gates touch input. dispatchTouchEvent swallows touches until onPostResume sets this.
     */
    private boolean postResumed = false;
    private String timeSecondText;
    private String timeMinText;
    private String timeHourText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerStartReceiver();
        ImageLoader2.init(TheApplication.getAppContext());
        if (!ImageLoader2.getInstance().isRegistered(this)) {
            ImageLoader2.getInstance().register((Object) this);
        }
        setContentView(R.layout.activity_transfer_progress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.transferlist_close);


        expandIcon = (ImageView) findViewById(R.id.iv_num);
        userListLayout = findViewById(R.id.user_list_layout);
        selfLogo = (ImageView) findViewById(R.id.iv_self_logo);
        myNickNameText = (MyFiletransfer) findViewById(R.id.my_nick_name);
        networkText = (MyFiletransfer) findViewById(R.id.current_network);
        userListBgLayout = findViewById(R.id.user_list_bg_layout);
        listHeight = TransferUtils.dpToPx(180);
        // Puts the user panel fully above its normal place, so it starts hidden.
        userListLayout.setY(-listHeight);


        findViewById(R.id.rl_num).setOnClickListener(this);

        userListLayout.setOnClickListener(this);
        userListBgLayout.setOnClickListener(this);
        // Both maps must exist before setRecordStore below, because callbacks from the worker read
        // them.
        itemsByMac = new HashMap<String, TransferItemBean>();
        itemsByKey = new HashMap<String, TransferItemBean>();


        // From here on the message worker reports to this activity. onDestroy clears the record
        // store again.
        TransferMsgWorker.getInstance().setRecordStore(this);
        onInitViews();
        headView = findViewById(R.id.transfer_progress_head);
        emptyText = (MyFiletransfer) findViewById(R.id.tv_empty);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        friendsCountText = (MyFiletransfer) findViewById(R.id.tv_friends_count);
        totalProgressContainer = (FrameLayout) findViewById(R.id.fl_transfer_total_progress);
        totalProgressBar = (AnimationProgressBar) findViewById(R.id.total_transfered_progress_bar);
        leftTimeText = (MyFiletransfer) findViewById(R.id.tv_left_time);
        transferSizeText = (MyFiletransfer) findViewById(R.id.tv_transfer_size_panel);
        leftTimeUnitText = (MyFiletransfer) findViewById(R.id.tv_left_time_unit);
        transferSizeUnitText = (MyFiletransfer) findViewById(R.id.tv_transfer_size_unit);
        completeInfoView = findViewById(R.id.transfer_complete_total_info);
        transferTotalInfo = findViewById(R.id.transfer_total_info);
        allTimeText = (MyFiletransfer) findViewById(R.id.tv_all_time);
        allTimeUnitText = (MyFiletransfer) findViewById(R.id.tv_all_time_unit);
        completeSizeText = (MyFiletransfer) findViewById(R.id.tv_transfer_complete_size_panel);
        completeSizeUnitText = (MyFiletransfer) findViewById(R.id.tv_transfer_complete_size_unit);
        allTimeText.setTextCustom("0");
        completeSizeText.setTextCustom("0");
        offsetPx = TransferUtils.dpToPx(25);
        emptyLayout.setVisibility(View.GONE);
        // Query helper used on exit: its hasRecentDays result decides the rate-guide flag, and
        // deleteCompleted runs in stopServices.
        transferGuard = new TransferRecordQuery(this);
        initUserGrid();
        initGroupList();
        // Registers for user-list changes and message updates from the messenger. onDestroy
        // removes this listener.
        IpMessenger.getInstance().addListener(this);


        // Listens for the plain actions "package_add" and "package_remove". Either one makes the
        // group adapter reset its install states.
        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("package_add");
        filter.addAction("package_remove");
        registerReceiver(packageReceiver, filter);

        findViewById(R.id.send_files_btn).setOnClickListener(this);
        timeSecondText = getString(R.string.transfer_info_time_second);
        timeMinText = getString(R.string.transfer_info_time_min);
        timeHourText = getString(R.string.transfer_info_time_hour);
        // The launch intent is handled only after the adapters and list views exist, because these
        // handlers add rows to groupAdapter and scroll groupListView.
        Intent intent = getIntent();
        if (intent != null && "com.my.file.transfer.useronlinestatuschanged".equals(intent.getAction())) {
            handleUserStatusChange(intent);
        }
        if (intent != null && "com.my.file.transfer.starttranssferfile".equals(intent.getAction())) {
            handleStartTransfer(intent);
        }
        if (intent != null && intent.getBooleanExtra("send_files_right_now", false)) {
            sendFilesNow();
        }
        // Switches the app into the second mode for the whole transfer session. postExitEvent
        // switches back to the first mode on exit.
        TheApplication.getEventBus().post(new ModeEvent(ModeEvent.secondMode));
    }

    /**
     * Init the group list
     */
    private void initGroupList() {
        groupAdapter = new TransferGateAdapter2(this);
        groupListView = (ExpandableListView) findViewById(R.id.expandable_list_view);
        groupListView.setAdapter(groupAdapter);
    }

    /**
     * Init the user grid
     */
    private void initUserGrid() {
        userAdapter = new UserAdapter();
        userGridView = (GridView) findViewById(R.id.user_list_grid_view);
        userGridView.setAdapter(userAdapter);
    }

    private void registerWifiListener() {
        // The cast picks the WifiHotspotManager.ConnectionListener form of this activity. onStop
        // removes it again.
        wifiHelper.addConnectionListener((WifiHotspotManager.ConnectionListener) this);
    }

    /**
     * Init views
     */
    private void onInitViews() {
    }

    /**
     * Menu item selected listener
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar close icon goes through the same exit path as the back button.
        if (item.getItemId() == android.R.id.home) {
            exitTransfer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerWifiListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wifiHelper.removeConnectionListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed tells onMsgUpdated whether to refresh at once. Updates missed while paused are
        // shown by the refreshList call here.
        resumed = true;
        refreshList();
        updateFriendsCount();
    }

    /**
     * On post resume
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        postResumed = true;
    }

    /**
     * On pause
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until onPostResume runs, every touch is consumed and dropped. The send button clears
        // postResumed before opening the file manager, so taps are also blocked while returning.
        if (postResumed)
            return super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Update the recent time
     */
    private void updateRecentTime(long startTime) {
        // Keeps only the largest start time passed in. Smaller values leave recentTime unchanged.
        if (recentTime < startTime) {
            recentTime = startTime;
        }
    }

    /**
     * Update the item of a transfer message
     */
    public boolean updateTransferItem(TransferMsg transMsg) {
        // Returns true only when a stored item was changed, which tells onMsgUpdated to refresh.
        boolean needRefresh = false;
        if (transMsg == null) {
            return needRefresh;
        }
        // A status of 206 or 205 on a real packet ends every unfinished item of that pack through
        // cancelPackItems, which also schedules its own refresh.
        if (transMsg.packetNo > 0) {
            if ((transMsg.status == 206 || transMsg.status == 205)) {
                cancelPackItems(transMsg.packetNo);
            }
        }

        // Only file-level messages can be matched: they need a source path and a positive packet
        // number.
        if (TextUtils.isEmpty(transMsg.srcPath) || transMsg.packetNo <= 0)
            return needRefresh;
        // The lookup finds an item only if one was stored under exactly this string, the source
        // path followed by the packet number.
        String uniqueKey = transMsg.srcPath + transMsg.packetNo;
        TransferItemBean item = null;
        synchronized (lock) {
            item = itemsByKey.get(uniqueKey);
        }
        // Items already at 206 or 205 are final. Later progress messages must not bring them back.
        if (item != null && item.stage != 206 && item.stage != 205) {

            // endTime holds the bytes transferred so far, not a time. updateProgress sums it as
            // progress.
            item.endTime = transMsg.transferSize;
            item.stage = transMsg.status;
            item.status = transMsg.status;
            needRefresh = true;
        }
        return needRefresh;
    }

    /**
     * On message updated
     */
    @Override
    public void onMsgUpdated(TransferMsg transMsg) {
        // While paused the item still changes but no redraw is posted. onResume refreshes
        // everything.
        boolean needRefresh = updateTransferItem(transMsg);
        if (needRefresh && resumed) {
            refreshList();
        }

    }

    @Override
    public void onWholeStatusChanged(long packNo, int status) {
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate. The start receiver must still be registered
        // here, because unregisterStartReceiver does not check.
        unregisterStartReceiver();
        TransferMsgWorker.getInstance().setRecordStore(null);
        IpMessenger.getInstance().removeListener(this);
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
        if (totalProgressBar != null) {
            totalProgressBar.cancelAnimation();
        }
        if (ImageLoader2.getInstance().isRegistered(this)) {
            ImageLoader2.getInstance().unregister(this);
        }
        super.onDestroy();
    }


    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {

        return false;
    }

    /**
     * Add transfer task to list
     */
    public void addTransferItems(TransferMsg transMsg, int isSend) {
        // Turns one pack message into list rows in this order: a pack header, picture rows of four
        // items each (pack-type 17 items first, then photos), then one row per other file grouped
        // as videos, music, files, typeless and other.
        List<TransferItemBean> photoItems = new ArrayList<TransferItemBean>();
        List<TransferItemBean> packItems = new ArrayList<TransferItemBean>();
        List<TransferGateDataItemBean> videos = new ArrayList<TransferGateDataItemBean>();
        List<TransferGateDataItemBean> files = new ArrayList<TransferGateDataItemBean>();
        List<TransferGateDataItemBean> musics = new ArrayList<TransferGateDataItemBean>();
        List<TransferGateDataItemBean> typeless = new ArrayList<TransferGateDataItemBean>();
        List<TransferGateDataItemBean> other = new ArrayList<TransferGateDataItemBean>();
        TransferItemBean item;

        // Several item fields carry other data than their names suggest: timestamp holds the
        // packet number, startTime the file size, endTime the bytes done (0 at start), and
        // sourcePath the peer MAC. Stage and status both start at 100.
        for (TransferFile transFile : transMsg.files) {
            item = new TransferItemBean();
            item.timestamp = transMsg.packetNo;
            item.rootPath = transFile.name;
            item.name = transFile.name;
            item.mode = isSend;
            item.type = transFile.fileType;
            item.stage = 100;
            item.startTime = transFile.size;
            item.endTime = 0;
            item.status = 100;
            item.key = transFile.path;
            item.remark = transMsg.remark;
            item.message = transMsg.udpMessage;
            item.sourcePath = transMsg.macAddress;
            // Type 17 entries are BatchTransferFile instances, so their sub-file list is attached
            // to the item.
            if (item.type == 17) {
                item.files = ((BatchTransferFile) transFile).subFileLst;
            }
            // Both maps are written together under the lock, so the per-MAC scan in onUserUpdated
            // sees every item.
            synchronized (lock) {
                itemsByKey.put(item.getUniqueKey(), item);
                itemsByMac.put(item.getUniqueKey(), item);
            }


            List<TransferGateDataItemBean> list = null;
            switch (item.type) {
                case -1:
                    list = typeless;
                    break;
                case 1:
                    photoItems.add(item);
                    break;
                case 2:
                    list = files;
                    break;
                case 3:
                    list = musics;
                    break;
                case 4:
                    list = videos;
                    break;
                case 17:

                    //增加Pack
                    packItems.add(item);
                    break;
                default:
                    list = other;
            }

            // Taken before the add, list.size() is the row's index within its type, and only index
            // 0 is flagged as first. For example, the third music file gets index 2 and first =
            // false.
            if (list != null) {

                //数据转换 转换为TransferCountBean

                TransferGateDataItemBean list_head = new TransferGateDataItemBean(TransferGateDataItemBean.TransferGateMsg.TRANSFER_FILE, new TransferCountBean(item, list.size() > 0 ? false : true, list, transMsg.files.size(), isSend), list.size());
                list.add(list_head);
            }
        }
        // Resyncs the high-water byte count to the current sum, so the next updateProgress has a
        // correct baseline to compare against.
        computeTransferred();
        TransferPackDataBean transferPackDataBean = new TransferPackDataBean(transMsg);
        transferPackDataBean.isSend = isSend;
        TransferGateDataItemBean head = new TransferGateDataItemBean(TransferGateDataItemBean.TransferGateMsg.TRANSFER_FILE_PACK_HEADER, transferPackDataBean, -1);
        groupAdapter.addItemNotify(head, false);


        // Pack items go before photos, so both share one run of picture rows.
        packItems.addAll(photoItems);
        List<TransferGateDataItemBean> pics = buildPicRows(packItems);
        List<TransferGateDataItemBean> videos1 = new ArrayList<TransferGateDataItemBean>();
        // Tells the picture rows whether other rows follow them in this pack.
        boolean photoListExpand = videos.size() > 0 || musics.size() > 0 || files.size() > 0 || typeless.size() > 0 || other.size() > 0 ? true : false;
        videos1.addAll(videos);
        videos1.addAll(musics);
        videos1.addAll(files);
        videos1.addAll(typeless);
        videos1.addAll(other);
        // Levels run without a gap across picture rows and then other rows, and every row gets the
        // picture item count as its type. For example, 6 picture items (2 rows) and 3 other files
        // give levels 0, 1, 2, 3, 4, all with type 6.
        for (int i = 0; i < pics.size(); i++) {
            pics.get(i).level = i;//position
            pics.get(i).type = packItems.size();
            pics.get(i).expanded = photoListExpand;//描述是不是要展开图片部分
        }
        // videos1 holds the same row objects as the five typed lists. The levels set here
        // therefore appear on the rows added below, and those rows are added in the same order as
        // videos1.
        for (int i = 0; i < videos1.size(); i++) {
            videos1.get(i).level = i + pics.size();//position
            videos1.get(i).type = packItems.size();
            videos1.get(i).expanded = photoListExpand;
        }


        // Rows are appended with false and followed by one notifyDataSetChanged, so the list
        // redraws once per pack.
        groupAdapter.addItemsNotify(pics, false);
        groupAdapter.addItemsNotify(videos, false);
        groupAdapter.addItemsNotify(musics, false);
        groupAdapter.addItemsNotify(files, false);
        groupAdapter.addItemsNotify(typeless, false);
        groupAdapter.addItemsNotify(other, false);
        groupAdapter.notifyDataSetChanged();
        int remain;
        synchronized (lock) {
            remain = itemsByKey.size();
        }
        // With no items stored at all, the empty view replaces the header.
        if (remain == 0) {//判断item里面有没有内容
            emptyLayout.setVisibility(View.VISIBLE);
            headView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        // The short delay lets the list take in the new groups before it scrolls to the last one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                groupListView.smoothScrollToPosition(groupAdapter.getGroupCount() - 1);
            }
        }, 10);

    }


    /**
     * 生成图片展示的数据bean
     */
    private List<TransferGateDataItemBean> buildPicRows(List<TransferItemBean> list) {
        // Splits the items into rows of four. For example, 10 items give rows = 2, rem = 2 and
        // total = 3: rows hold items 0–3 (index 0, marked first), 4–7 (index 1) and 8–9 (index 2).
        // A null or empty input gives an empty list.
        List<TransferGateDataItemBean> list1 = new ArrayList<TransferGateDataItemBean>();
        if (list != null && list.size() > 0) {
            int rows = list.size() / 4;
            int rem = list.size() % 4;
            int total = (int) Math.ceil(list.size() * 1.0f / 4);
            List<TransferItemBean> list2 = new ArrayList<TransferItemBean>();
            for (int i = 0; i < rows; i++) {
                list2.clear();
                list2.add(list.get(i * 4));
                list2.add(list.get(i * 4 + 1));
                list2.add(list.get(i * 4 + 2));
                list2.add(list.get(i * 4 + 3));
                ItemListBean itemBean = new ItemListBean(list2, list, i == 0 ? true : false, i, total);
                list1.add(new TransferGateDataItemBean(TransferGateDataItemBean.TransferGateMsg.TRANSFER_PIC_ROW, itemBean, i));
            }
            // A last partial row is marked first only when it is the only row, that is when there
            // were fewer than four items.
            if (rem > 0) {
                list2.clear();
                for (int i = 0; i < rem; i++) {
                    list2.add(list.get(rows * 4 + i));
                }
                ItemListBean itemBean = new ItemListBean(list2, list, rows == 0 ? true : false, rows, total);
                list1.add(new TransferGateDataItemBean(TransferGateDataItemBean.TransferGateMsg.TRANSFER_PIC_ROW, itemBean, rows));
            }
        }
        return list1;
    }

    @Override
    public void onUserAdded(List<TUser> userList, TUser changedUser) {
        // Skips work once the activity is finishing, since these callbacks can still arrive during
        // teardown.
        if (isFinishing())
            return;
        if (changedUser != null) {
            // Status 0 is passed together with the added user's name.
            notifyUserOnlineStatus(changedUser.getUserName(), 0);
        }
        updateFriendsCount();
        // The header is rebuilt only while the panel is open. toggleUserList rebuilds it again on
        // each open.
        if (isUserListOpen()) {
            refreshHeader();
        }
    }

    @Override
    public void onConnectRequested() {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onJoined() {
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onLeft() {
        // Losing the connection stops the session service and turns Wi-Fi back on. The null name
        // with status 2 reports the disconnect without naming a user.
        setWifiEnabled(true);
        TransferSession.getInstance().stopService();
        Toast.makeText(this, R.string.disconnect, Toast.LENGTH_SHORT).show();
        updateFriendsCount();
        notifyUserOnlineStatus((String) null, 2);
        if (isUserListOpen()) {
            refreshHeader();
        }
    }

    private void updateFriendsCount() {

        // Shows 0 without a network. Otherwise the count includes the local device: 3 peers show
        // "4", and no peers show "1".
        if (!IpMessenger.getInstance().isNetworkAvailable()) {
            friendsCountText.setTextCustom(String.valueOf(0));
        } else {
            int count = IpMessenger.getInstance().getUserCount();
            if (count > 0) {
                friendsCountText.setTextCustom(String.valueOf(count + 1));
            } else {
                friendsCountText.setTextCustom(String.valueOf(1));
            }
        }

    }

    @Override
    public void onUserListChanged(List<TUser> userList, UserPair updatePair) {
        updateFriendsCount();
    }

    @Override
    public void onUserUpdated(TUser user) {
        // Status 1 is passed with the updated user's name before that peer's items are ended.
        notifyUserOnlineStatus(user.getUserName(), 1);
        synchronized (lock) {
            // Unfinished items from this peer's MAC (compared without case) are ended: 101 or 103
            // becomes 206, and 100 or 102 becomes 205. Other stages are left as they are, and the
            // second check cannot match a value the first one set.
            for (TransferItemBean item : itemsByMac.values()) {
                if (item.sourcePath != null && item.sourcePath.equalsIgnoreCase(user.getMac())) {
                    if (item.stage == 101 || item.stage == 103) {
                        item.stage = 206;
                    }
                    if (item.stage == 100 || item.stage == 102) {
                        item.stage = 205;
                    }
                }
            }
        }
        refreshList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_num:
                toggleUserList();
                break;
            case R.id.user_list_bg_layout:

                // The background tap only closes the panel when it is fully open (icon at 180
                // degrees).
                if (expandIcon.getRotation() == 180) {//正在显示的状态下

                    collapseUserList();
                }
                break;
            case R.id.send_files_btn:
                // Touches stay blocked from here until onPostResume runs on return.
                postResumed = false;
                Intent intent = new Intent(this, FilemanagerActivity.class);
                // REORDER_TO_FRONT brings an existing file-manager instance forward instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }
    }

    private void toggleUserList() {
        // The icon's rotation doubles as the panel state. During the 200 ms animation it is
        // neither 0 nor 180, so taps in that window are ignored.
        if (expandIcon.getRotation() == 0) {//原始的状态
            userListBgLayout.setVisibility(View.VISIBLE);//设置连接布局为可见
            expandIcon.animate().setDuration(200).rotation(180).start();
            userListLayout.animate().translationY(0).setDuration(200).start();
            refreshHeader();
        } else if (expandIcon.getRotation() == 180) {
            collapseUserList();
        }
    }

    public boolean isUserListOpen() {
        // Open means the icon has finished rotating to 180 degrees.
        return expandIcon.getRotation() == 180 ? true : false;
    }

    public void refreshHeader() {//do refresh header
        // The local avatar comes from headIds at the session's head index.
        selfLogo.setImageResource(AvatarIconResolver.headIds[TransferSession.getInstance().getHeadIndex()]);
        myNickNameText.setTextCustom(TransferSession.getInstance().getUserName());

        String ssid = "";
        // AP state READY uses the hotspot SSID. Otherwise the Wi-Fi SSID is used only when a BSSID
        // is present, with its quotes stripped.
        if (WifiHotspotManager.getInstance().getApState() == WifiHotspotManager.ApState.READY) {
            ssid = WifiHotspotManager2.getInstance().getApSsid();
        } else if (!TextUtils.isEmpty(NetworkUtil.getWifiInfo(TheApplication.getAppContext()).getBSSID())) {
            ssid = NetworkUtil.getWifiInfo(TheApplication.getAppContext()).getSSID().replaceAll("\"", "");
        }

        // An SSID that is empty or contains "unknown" or "0x" is shown as the no-network string.
        if (TextUtils.isEmpty(ssid) || ssid.contains("unknown") || ssid.contains("0x")) {
            networkText.setTextCustom(R.string.no_network);
        } else {
            networkText.setTextCustom(ssid);
        }
        List<TUser> userList = IpMessenger.getInstance().getUserList();
        // Copies the messenger's current user list into the grid adapter and redraws it.
        userAdapter.setUsers(userList);
        updateFriendsCount();
    }

    private void collapseUserList() {
        expandIcon.animate().setDuration(200).rotation(0).start();
        // The panel slides to -listHeight over 200 ms, and its dimmed background is hidden only
        // once the slide ends.
        userListLayout.animate().translationY(-listHeight).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                userListBgLayout.setVisibility(View.GONE);
                // Pins the final position so the panel stays fully hidden after the translation.
                userListLayout.setY(-listHeight);
                // A view's animator keeps its listener for later animations. Without clearing it,
                // the next open animation would hide the background when it ended.
                userListLayout.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Cancel pack items
     */
    public void cancelPackItems(long packNo) {
        // Ends every unfinished item (stage below 200) whose timestamp equals the packet number:
        // 101 or 103 becomes 206, and 100 or 102 becomes 205.
        synchronized (lock) {
            for (TransferItemBean item : itemsByKey.values()) {
                if (item.timestamp == packNo && item.stage < 200) {
                    if (item.stage == 101 || item.stage == 103) {
                        item.stage = 206;
                    }
                    if (item.stage == 100 || item.stage == 102) {
                        item.stage = 205;
                    }
                }
            }
        }
        refreshList();
    }

    /**
     * Refresh progress and list
     */
    public void refreshList() {

        // The handler was created with the activity on the main thread, so this post runs the view
        // updates there whatever thread calls refreshList.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress();
                groupAdapter.notifyDataSetChanged();
            }
        });
    }

    public void computeTransferred() {
        // Sums the bytes done over all items and stores the sum as the new baseline in
        // transferredBytes.
        long total = 0;
        synchronized (lock) {
            for (TransferItemBean item : itemsByKey.values()) {
                total += item.endTime;
            }
        }
        transferredBytes = total;
    }

    /**
     * Recomputes the header from the items. Counted packs give progress (bytes done) and total
     * (sizes of items not ended), from which it derives percent, speed and remaining time. When
     * the bar reaches its maximum, the batch is closed and the completion panel is shown.
     */
    public void updateProgress() {
        long total = 0;
        long progress = 0;
        long diff = 0;
        long newTransferred = 0;
        synchronized (lock) {
            for (TransferItemBean item : itemsByKey.values()) {
                // A pack with no recorded start time falls back to its packet number as the start
                // value.
                long realTime = item.timestamp;
                if (startTimes.get(item.timestamp) != null) {
                    realTime = startTimes.get(item.timestamp);
                }
                newTransferred += item.endTime;

                // Before the first completion every item counts. After it, only packs started
                // after recentTime count, and the sizes of older packs go into diff so the byte
                // display keeps summing them.
                if (!finished || realTime > recentTime) {
                    progress += item.endTime;
                    // Ended items still add their bytes done, but their size leaves the total, so
                    // a cancelled file does not hold the percent below 100.
                    total += (item.stage == 205 || item.stage == 206) ? 0 : item.startTime;
                    if (latestTime < realTime) {
                        latestTime = realTime;
                    }
                } else {
                    diff += (item.stage == 205 || item.stage == 206) ? 0 : item.startTime;
                }
            }
        }

        // Timing starts at the earliest start among packs newer than recentTime. With none,
        // earliest stays at now and the duration is about 0.
        long earliest = System.currentTimeMillis();
        for (Long key : startTimes.keySet()) {
            if (startTimes.get(key) > recentTime && earliest > startTimes.get(key)) {
                earliest = startTimes.get(key);
            }
        }
        long duration = System.currentTimeMillis() - earliest;
        float speed = 0;
        // Skips the update if the byte sum went down since the last one, keeping figures
        // monotonic.
        if (newTransferred < transferredBytes) {
            return;
        }
        transferredBytes = newTransferred;
        String timeUnitText = timeSecondText;

        // Speed is in bytes per millisecond. For example, 52,428,800 bytes in 10,000 ms gives
        // 5,242.88.
        speed = progress * 1.0f / duration;

        if (maxSpeed < speed) {
            maxSpeed = speed;
        }

        // Remaining seconds = (total - progress) / speed / 1000. For 100 MB total and 50 MB done
        // at the speed above, this gives 10 seconds.
        Float left = (total - progress) / speed / 1000;
        String leftTimeValue;
        // A NaN result (0/0) or an estimate above 36,000,000 seconds, which is also what a speed
        // of 0 gives, leaves the header unchanged.
        if (left.isNaN() || left > 3600 * 10000) {
            return;
        }
        // The unit is picked by size: 5,400 s shows "1.5" hours, 90 s shows "1.5" minutes, and
        // 42.3 s rounds up to "43" seconds.
        if (left > 3600) {
            leftTimeValue = String.format("%.1f", left / 3600);
            timeUnitText = timeHourText;
        } else if (left > 60) {
            leftTimeValue = String.format("%.1f", left / 60);
            timeUnitText = timeMinText;
        } else {
            leftTimeValue = "" + (int) Math.ceil(left);
        }
        leftTimeText.setTextCustom(leftTimeValue);
        leftTimeUnitText.setTextCustom(timeUnitText);
        if (headView.getVisibility() == View.GONE && !TextUtils.isEmpty(leftTimeText.getText().toString())) {
            headView.setVisibility(View.VISIBLE);
        }
        // The batch timer starts at the first update that reaches the display.
        if (startMillis == 0) {
            startMillis = System.currentTimeMillis();
        }
        // For example, 50 MB of 100 MB gives 50. This percent drives the bar.
        int percent = (int) (progress * 100.0 / total);
        // When the percent falls, as when a new pack enlarges the total, the bar animates down at
        // 70 ms per point: from 80 to 20 takes 4,200 ms.
        if (percent < totalProgressBar.getProgress()) {
            if (progressAnimator == null) {
                progressAnimator = ValueAnimator.ofInt(totalProgressBar.getProgress(), percent);
                int intDuration = (totalProgressBar.getProgress() - percent) * 70;
                progressAnimator.setDuration(intDuration);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (Integer) valueAnimator.getAnimatedValue();
                        totalProgressBar.setProgress(value);
                    }
                });
            }
            else if (!progressAnimator.isRunning()) {//动画并没有运行的状态
                int intDuration = (totalProgressBar.getProgress() - percent) * 70;
                progressAnimator.setDuration(intDuration);
                progressAnimator.setIntValues(totalProgressBar.getProgress(), percent);
            }

            if (!progressAnimator.isRunning()) {
                progressAnimator.start();
            }

        } else {
            totalProgressBar.setProgress(percent);

            String progressText;
            String unitText;
            // Shown bytes include the sizes of earlier batches. For example, 1,536 bytes shows
            // "1.50" KB, and anything under 1,024 is shown in plain bytes.
            long sizeValue = diff + progress;
            if (sizeValue >= (1024 * 1024 * 1024)) {
                progressText = String.format("%.2f", sizeValue * 1.0f / (1024 * 1024 * 1024));
                unitText = "GB";
            } else if (sizeValue >= (1024 * 1024)) {
                progressText = String.format("%.2f", sizeValue * 1.0f / (1024 * 1024));
                unitText = "MB";
            } else if (sizeValue >= (1024)) {
                progressText = String.format("%.2f", sizeValue * 1.0f / (1024));
                unitText = "KB";
            } else {
                progressText = String.valueOf(sizeValue);
                unitText = "B";
            }
            transferSizeText.setTextCustom(progressText);
            transferSizeUnitText.setTextCustom(unitText);

            // Reaching the bar's maximum closes the batch: remaining time shows 0 seconds and the
            // totals panel is prepared to slide up.
            if (totalProgressBar.getProgress() >= totalProgressBar.getMax()) {
                completeInfoView.setAlpha(0);
                completeInfoView.setTranslationY(offsetPx);
                transferTotalInfo.setVisibility(View.GONE);
                leftTimeText.setTextCustom("0");
                leftTimeUnitText.setTextCustom(timeSecondText);

                // After this, packs started no later than latestTime count as finished history.
                finished = true;
                updateRecentTime(latestTime);

                // Turns startMillis into the elapsed millis of this batch and adds them to the
                // running total. For example, a 90-second total shows "1.5" minutes.
                startMillis = System.currentTimeMillis() - startMillis;
                totalSeconds += startMillis / 1000F;
                if (totalSeconds > 60 * 60) {
                    totalTimeValue = String.format("%.1f", totalSeconds / 3600);
                    timeUnitText = timeHourText;
                } else if (totalSeconds > 60) {
                    totalTimeValue = String.format("%.1f", totalSeconds / 60);
                    timeUnitText = timeMinText;
                } else {
                    totalTimeValue = String.valueOf((int) Math.ceil(totalSeconds));
                    timeUnitText = timeSecondText;
                }

                // Reset so the next batch starts its own timer.
                startMillis = 0;
                allTimeUnitText.setTextCustom(timeUnitText);
                // The completion panel copies the byte figure and unit currently shown, using "0"
                // if that text is empty.
                completeSizeUnitText.setTextCustom(transferSizeUnitText.getText());
                String size = transferSizeText.getText().toString();
                if (TextUtils.isEmpty(size)) {
                    size = "0";
                }
                completeSizeText.setTextCustom(size);
                allTimeText.setTextCustom(totalTimeValue);

                totalProgressContainer.setVisibility(View.GONE);
                transferTotalInfo.setVisibility(View.GONE);
                totalProgressBar.startAnimation();//动画展示
                // The completion panel appears 500 ms after the bar animation starts. It slides up
                // over 600 ms and fades in over 1,000 ms.
                totalProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        completeInfoView.setVisibility(View.VISIBLE);

                        completeInfoView.animate().translationY(0).setInterpolator(new CircleEaseOutInterpolator()).setDuration(600).start();
                        completeInfoView.animate().alpha(1).setDuration(1000).start();
                    }
                }, 500);

                // Once the bar's end animation finishes, the bar is zeroed for the next batch.
                totalProgressBar.setAnimationListener(new AnimationProgressBar.OnAnimationEndListener() {
                    @Override
                    public void onFinished() {
                        totalProgressBar.setProgress(0);
                        totalProgressBar.setPercent(0);
                    }
                });
            } else {
                transferTotalInfo.setVisibility(View.VISIBLE);
            }

            // Whenever the counted packs have moved any bytes, this makes the progress container
            // visible and hides the completion panel.
            if (progress != 0) {
                completeInfoView.setVisibility(View.INVISIBLE);
                totalProgressContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the same two actions as onCreate, so a running instance handles later launches too.
        if ("com.my.file.transfer.starttranssferfile".equals(intent.getAction())) {
            handleStartTransfer(intent);
        } else if ("com.my.file.transfer.useronlinestatuschanged".equals(intent.getAction())) {
            handleUserStatusChange(intent);
        }
        int flags = intent.getFlags();
        // Remembered so that finish returns focus to this task when the activity was reordered to
        // the front.
        if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            bringToFront = true;
        }
        if (intent != null && intent.getBooleanExtra("send_files_right_now", false)) {
            sendFilesNow();
        }
    }

    private void sendFilesNow() {
        // Runs 1 second later on the application. It tallies file types, drops files that no
        // longer exist, then sends the remaining list to every known user.
        TheApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                TransferFileManager.getInstance().countFileTypes();
                TransferFileManager.getInstance().removeMissingFiles();
                ArrayList<TUser> users = (ArrayList<TUser>) IpMessenger.getInstance().getUserList();
                TransferManager.getInstance().sendFilesToUsers(TheApplication.getAppContext(), users, TransferFileManager.getInstance().getFileList());
            }
        }, 1000L);
    }

    private void handleStartTransfer(Intent intent) {
        // A missing extra gives 0, which startTransferByPack ignores.
        long packNo = intent.getLongExtra("pack_no", 0);
        startTransferByPack(packNo);
    }

    /**
     * Pack number 0 is ignored. The first start time seen for a pack is kept and never
     * overwritten. Sent packs are added with mode 1, received packs with mode 0, and the local
     * user name is filled in on our side.
     */
    private void startTransferByPack(long packNo) {
        if (packNo != 0) {
            // If the manager has no message for this pack, nothing is added.
            TransferMsg transMsg = TransferManager.getInstance().removeTransferMsg(packNo);
            if (transMsg != null) {
                if (startTimes.get(transMsg.packetNo) == null) {
                    startTimes.put(transMsg.packetNo, System.currentTimeMillis());
                }
                if (transMsg.isReceive) {
                    transMsg.receiverName = TransferSession.getInstance().getUserName();
                    addTransferItems(transMsg, 0);
                } else {
                    transMsg.senderName = TransferSession.getInstance().getUserName();
                    addTransferItems(transMsg, 1);
                }
            }
        }
    }

    /**
     * Any package change can alter the install state shown on app rows, so all states are reset
     * and the list redrawn.
     */
    public class PackageChangeReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            groupAdapter.resetInstallStates();
            groupAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Adds a status row holding the nickname and status. A row is added only when a name is
     * present or the status is 2; a missing status extra counts as 0.
     */
    public void handleUserStatusChange(Intent intent) {
        String nickName = intent.getStringExtra("extra_nickname");
        int onlineStatus = intent.getIntExtra("online_status", 0);
        if (!TextUtils.isEmpty(nickName) || onlineStatus == 2) {
            NameIdPair pair = new NameIdPair(nickName, onlineStatus);
            TransferGateDataItemBean itemBean = new TransferGateDataItemBean(TransferGateDataItemBean.TransferGateMsg.REFRESH_USER, pair, 0);
            groupAdapter.addItem(itemBean);
            // The 50 ms delay lets the new row reach the list before it scrolls to the last group.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    groupListView.smoothScrollToPosition(groupAdapter.getGroupCount() - 1);
                }
            }, 50);
        }
    }

    /**
     * A titled group holding a list of transfer items. The id is fixed when the group is
     * constructed.
     */
    public static class TransferGroup extends TransferBaseBean {
        public String title;
        public ArrayList<TransferItemBean> items = new ArrayList<TransferItemBean>();
        public String id;

        public TransferGroup(String id) {
            this.id = id;
        }
    }


    /**
     * Feeds the grid of connected users in the drop-down panel, with one cell per user showing an
     * avatar and a nickname.
     */
    private class UserAdapter extends BaseAdapter {

        //Android context
        private Context context = TheApplication.getAppContext();
        private List<TUser> users = new ArrayList<TUser>();
        private LayoutInflater inflater = LayoutInflater.from(context);

        /**
         * The adapter keeps its own list and refills it from the given one, then redraws.
         */
        public void setUsers(List<TUser> users) {
            this.users.clear();
            this.users.addAll(users);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.usr_item, null);
                holder = new ViewHolder();
                holder.logoText = (MyFiletransfer) convertView.findViewById(R.id.tv_logo);
                holder.nickText = (MyFiletransfer) convertView.findViewById(R.id.tv_nick_name);
                holder.logoImage = (ImageView) convertView.findViewById(R.id.iv_logo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TUser user = users.get(position);
            // Head indexes 0 to 7 use a stock avatar image. Any other value shows a colored badge
            // with the upper-cased first letter, which needs a non-empty user name.
            if (user.getHeadIndex() < 0 || user.getHeadIndex() > 7) {
                int resId = AvatarIconResolver.getAvatarIndex(user.getUserName());
                holder.logoText.setBackgroundResource(resId);
                holder.logoText.setTextCustom(user.getUserName().substring(0, 1).toUpperCase());
                holder.logoText.setVisibility(View.VISIBLE);
                holder.logoImage.setVisibility(View.GONE);
            } else {
                holder.logoText.setVisibility(View.GONE);
                holder.logoImage.setVisibility(View.VISIBLE);
                holder.logoImage.setImageResource(AvatarIconResolver.headIds[user.getHeadIndex()]);
            }
            holder.nickText.setTextCustom(user.getUserName());

            return convertView;
        }

        private class ViewHolder {
            public MyFiletransfer logoText;
            public MyFiletransfer nickText;
            public ImageView logoImage;
        }
    }

    private void recordSpeed() {
        // Only sessions longer than 2 seconds whose peak reached at least 1,024 bytes per
        // millisecond are recorded.
        if (totalSeconds > 2 && maxSpeed >= 1024) {  //1MB/sec
            float maxSpeed2 = TransferPrefs.getHighestSpeed(getApplicationContext());
            // Dividing bytes per millisecond by 1,024 gives the stored unit. A peak of 2,048 is
            // stored as 2.0, and it replaces the saved value only if larger.
            float speed = this.maxSpeed / 1024;
            // Values above 18 are replaced by randomFallbackSpeed before the comparison.
            if (speed > 18) {
                speed = randomFallbackSpeed();
            }
            if (speed > maxSpeed2) {
                TransferPrefs.setHighestSpeed(getApplicationContext(), speed);
            }
        }
    }

    public float randomFallbackSpeed() {
        // Returns a value from 14 up to, but not including, 18.
        return (float) (14.0f + Math.random() * 4.0f);
    }

    @Override
    public void onBackPressed() {
        exitTransfer();
    }

    private void exitTransfer() {
        // With no network there is nothing to disconnect, so the activity closes at once and the
        // exit steps run 100 ms later.
        if (!IpMessenger.getInstance().isNetworkAvailable()) {
            finish();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postExitEvent();
                    stopServices();
                }
            }, 100);
            return;
        }

        // The dialog is built and shown only when none is open. Its close listener clears the
        // field so a later exit can show it again.
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog2.newInstance()
                    .setMessageRes(R.string.dialog_close_connection_content)
                    .setTitleRes(R.string.notice)
                    .setCancelButton(R.string.dialog_close_connection_content_no, null)
                    .setConfirmButton(R.string.dialog_close_connection_content_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The rate-guide flag is set once: when it was not set before,
                                    // Google Play is installed, and hasRecentDays returns true.
                                    if (!GuidePrefs.isRateGuideShown(TransferProgressActivity.this) && AppStoreChecker.isGooglePlayInstalled(TransferProgressActivity.this) && transferGuard.hasRecentDays(guardValues)) {
                                        GuidePrefs.setRateGuideShown(TransferProgressActivity.this, true);
                                    }

                                    postExitEvent();
                                    stopServices();
                                }
                            }, 100);
                        }
                    });
            confirmDialog.show(getSupportFragmentManager(), "disconnect");
            confirmDialog.setOnCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog = null;
                }
            });
        }
    }

    private void stopServices() {
        // The peers hear that we leave before the network is reset below.
        IpMessenger.getInstance().sendExitToPeers();
        // Wi-Fi is re-enabled, completed records are deleted and the helper is disconnected and
        // released after 300 ms, then Wi-Fi is re-checked at 400 ms.
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                setWifiEnabled(true);
                transferGuard.deleteCompleted();
                wifiHelper.disconnect();
                wifiHelper.release();
            }
        }, 300L);
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                WifiHotspotManager.getInstance().enableWifiIfNeeded();
            }
        }, 400);
    }

    private void postExitEvent() {
        // Returns the app to its first mode and clears the application-wide running flag.
        TheApplication.getEventBus().post(new ModeEvent(ModeEvent.firstMode));
        TheApplication.getInstance().transferRunning = false;
    }

    @Override
    public void finish() {
        // The peak speed is saved before the activity closes.
        recordSpeed();
        super.finish();
        // When this activity was reordered to the front and is not its task's root, the task is
        // moved to the front again after finishing (API 19 and up).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isTaskRoot() && bringToFront) {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            manager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);

        }
    }

    public void registerStartReceiver() {
        // The receiver is created once. If it is already registered it is first unregistered, so a
        // second call never registers it twice.
        if (startReceiver == null) {
            startReceiver = new BroadcastReceiver(this, BroadcastReceiver.ReceiverType.START_NEW_TRANSFER);
        }
        if (receiverRegistered2) {
            unregisterStartReceiver();
        }
        startReceiver.setTransferListener(this);
        registerReceiver(startReceiver, startReceiver.createFilter());
        receiverRegistered2 = true;
    }

    public void unregisterStartReceiver() {
        // Assumes registerStartReceiver has run, since startReceiver is used without a null check.
        unregisterReceiver(startReceiver);
        startReceiver.setAdListener(null);
        receiverRegistered2 = false;
    }

    @Override
    public void onNewTransfer(long packNo) {
        // A broadcast for a new pack goes through the same path as the start intent.
        startTransferByPack(packNo);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
