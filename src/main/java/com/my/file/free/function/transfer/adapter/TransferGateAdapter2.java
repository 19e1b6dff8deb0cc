/*
 * Feeds an ExpandableListView with a flat list of transfer-screen rows. Each row is a group with
 * no children and is drawn in one of four layouts: a pack header showing sender, receiver, file
 * count and total size; a row of up to four picture cells; a single file row with progress; or a
 * user online/offline notice. Callers append TransferGateDataItemBean entries through the add
 * methods, and getGroupView then switches on each entry's msg to a bind method that reuses
 * recycled views through a holder stored as the view tag. Tapping a finished item opens it by
 * type. Tapping the status icon of a failed or rejected file gathers every such file in the list
 * and queues it to be sent again, either to the users already known or by restarting the network
 * search.
 */
package com.my.file.free.function.transfer.adapter;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.filebrowser.BrowserActivity;
import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.function.transfer.MyFiletransfer;
import com.my.file.free.function.transfer.activity.PictureListActivity;
import com.my.file.free.function.transfer.activity.SearchNetActivity;
import com.my.file.free.function.transfer.bean.AvatarIconResolver;
import com.my.file.free.function.transfer.bean.ItemListBean;
import com.my.file.free.function.transfer.bean.NameIdPair;
import com.my.file.free.function.transfer.bean.TransferCountBean;
import com.my.file.free.function.transfer.bean.TransferGateDataItemBean;
import com.my.file.free.function.transfer.bean.TransferItemBean;
import com.my.file.free.function.transfer.bean.TransferPackDataBean;
import com.my.file.free.function.transfer.TransferUtils;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TUser;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TaskRunner;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferManager;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager;
import com.my.file.free.function.zipfile.dialog.ZipFileDetailDialog;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.home.ApkUtils;
import com.my.file.free.ui.view.WatermarkTransformation;
import com.my.file.free.util.ApkFileUtils;
import com.my.file.free.util.DensityUtil;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.ToastUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.ArchiveChecker;
import unnamed.TransferSession;

public class TransferGateAdapter2 extends BaseExpandableListAdapter {
    /**
     * Host screen, used to start other activities, show dialogs and toasts, and to finish itself
     * when a resend restarts the network search.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Filled by getPackHeaderView with the pack bean of each header position it binds; a rebind of
     * the same position overwrites the entry.
     */
    private Map<Integer, TransferPackDataBean> itemBeansByPosition = new HashMap<>();
    /**
     * Maps a peer MAC address to the avatar index from TransferUtils.getHeadIndex, so each address
     * is resolved only once however often its header is rebound.
     */
    private Map<String, Integer> fileIconCache;
    private Context appContext;
    /**
     * Ten frame drawables behind cells that hold three or more files, picked through the bean's
     * own indexes array.
     */
    private int[] albumRes = {R.drawable.albums1, R.drawable.albums2, R.drawable.albums3,
            R.drawable.albums4, R.drawable.albums5, R.drawable.albums6,
            R.drawable.albums7, R.drawable.albums8, R.drawable.albums9, R.drawable.albums10};
    /**
     * Ten frame drawables behind cells that hold exactly two files, picked through the bean's
     * subIndexes array.
     */
    private int[] albumMidRes = {R.drawable.albums_mid_1, R.drawable.albums_mid_2,
            R.drawable.albums_mid_3, R.drawable.albums_mid_4, R.drawable.albums_mid_5,
            R.drawable.albums_mid_6, R.drawable.albums_mid_7, R.drawable.albums_mid_8,
            R.drawable.albums_mid_9, R.drawable.albums_mid_10};
    /**
     * Picture height in pixels for cells with zero or one file, from 70dp.
     */
    private int iconSize;
    /**
     * Smaller picture height in pixels for framed album cells, from 61dp, so that the frame
     * drawable shows around the picture.
     */
    private int picHeight;
    /**
     * One dp in pixels, used as the album frame's bottom margin; two-file cells use twice this
     * value.
     */
    private int dividerPx;
    private int itemWidth;
    /**
     * Backing list for every group; a group position is simply an index into this list.
     */
    private List<TransferGateDataItemBean> items;
    private String userName;
    /**
     * Fixed height in pixels for a file row's progress layout when the row has no group head
     * (rowIndex below 1), from 76dp.
     */
    private int singleRowHeight;

    public TransferGateAdapter2(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        fileIconCache = new HashMap<>();
        appContext = TheApplication.getAppContext();
        inflater = LayoutInflater.from(TheApplication.getAppContext());
        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        // Screen width minus 60dp, later split into four columns; for example, a 1080px screen at
        // density 3 gives 1080 - 180 = 900.
        itemWidth = displayMetrics.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics);
        dividerPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        // Quarter of the remaining width, so 900 becomes 225 in the example above.
        itemWidth = itemWidth / 4;
        // The name saved under "username" in the "SelfName" preferences wins; the session's user
        // name is the default when none is saved.
        userName = TheApplication.getInstance().getSharedPreferences("SelfName", Context.MODE_PRIVATE)
                .getString("username", TransferSession.getInstance().getUserName());
        // All three sizes are converted from dp once here, so each bind can reuse the pixel
        // values.
        iconSize = DensityUtil.dip2px(TheApplication.getAppContext(), 70f);
        picHeight = DensityUtil.dip2px(TheApplication.getAppContext(), 61f);
        singleRowHeight = DensityUtil.dip2px(TheApplication.getAppContext(), 76f);
    }

    /**
     * Appends one entry and redraws the list at once.
     */
    public void addItem(TransferGateDataItemBean item) {
        addItemNotify(item, true);
    }

    /**
     * Passing false lets a caller add many entries and call notifyDataSetChanged once; until then
     * the list does not show the new rows.
     */
    public void addItemNotify(TransferGateDataItemBean item, boolean autoNotify) {
        items.add(item);
        if (autoNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the whole list in order after the existing entries, with the same notify choice as
     * addItemNotify.
     */
    public void addItemsNotify(List<TransferGateDataItemBean> list, boolean autoNotify) {
        items.addAll(list);
        if (autoNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // A fresh dummy object, since no group ever has a child to return.
        return new Object();
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // Child ids are plain positions; with zero children they are never used to identify rows.
        return childPos;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // Zero for every group, so the list never asks for child views and all content lives in
        // group rows.
        return 0;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A bare placeholder view, since child views are never requested.
        return new View(TheApplication.getAppContext());
    }

    @Override
    public Object getGroup(int groupPos) {
        // Returns the raw bean; callers cast item.data according to its msg.
        return items.get(groupPos);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPos) {
        // Group ids are plain positions, matching hasStableIds returning false.
        return groupPos;
    }

    @Override
    public int getGroupType(int groupPos) {
        // The view type is the msg enum ordinal, so the list only hands a recycled view to a bind
        // method that inflated the same layout, which keeps the holder casts in each bind method
        // valid.
        return items.get(groupPos).msg.ordinal();
    }

    @Override
    public int getGroupTypeCount() {
        // One view type per enum constant, so every ordinal returned by getGroupType is inside the
        // declared range.
        return TransferGateDataItemBean.TransferGateMsg.values().length;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        TransferGateDataItemBean item = items.get(groupPos);
        View view;
        // Dispatches on the entry kind; each branch expects item.data to be the bean type its bind
        // method casts to.
        switch (item.msg) {
            case TRANSFER_FILE_PACK_HEADER:
                view = getPackHeaderView(groupPos, item, convertView, parent);
                break;
            case TRANSFER_PIC_ROW:
                view = getPicRowView(groupPos, item, convertView, parent);
                break;
            case TRANSFER_FILE:
                view = getFileView(groupPos, item, convertView, parent);
                break;
            case REFRESH_USER:
                view = bindRefreshUserView(item, convertView, parent);
                break;
            // Any other msg value gets an empty view that carries no holder.
            default:
                view = new View(TheApplication.getAppContext());
                break;
        }
        return view;
    }

    /**
     * Binds the online/offline notice row, inflating the layout and caching its text view in a
     * holder on first use.
     */
    public View bindRefreshUserView(TransferGateDataItemBean item, View convertView, ViewGroup parent) {
        RefreshUserHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.refresh_user_view, parent, false);
            holder = new RefreshUserHolder();
            holder.tvStatus = (MyFiletransfer) convertView.findViewById(R.id.tv_user_online_or_offline);
            convertView.setTag(holder);
        } else {
            holder = (RefreshUserHolder) convertView.getTag();
        }
        // item.data must be a NameIdPair; its id selects the message and its name fills the
        // placeholder.
        NameIdPair pair = (NameIdPair) item.data;
        String text;
        // An id of 0 shows the online text and 1 the offline text, both with the name inserted;
        // any other id shows the disconnected text without a name.
        if (pair.id == 0) {
            text = TheApplication.getAppContext().getResources().getString(R.string.user_online, pair.name);
        } else if (pair.id == 1) {
            text = TheApplication.getAppContext().getResources().getString(R.string.user_offline, pair.name);
        } else {
            text = TheApplication.getAppContext().getResources().getString(R.string.disconected);
        }
        holder.tvStatus.setTextCustom(text);
        return convertView;
    }

    /**
     * Holds the single status text view of a notice row.
     */
    public class RefreshUserHolder {
        MyFiletransfer tvStatus;
    }

    /**
     * Binds a pack header: sender and receiver names, their highlight colours, the avatar, and a
     * line with the file count and formatted total size.
     */
    public View getPackHeaderView(int groupPos, TransferGateDataItemBean item, View convertView, ViewGroup parent) {
        PackHeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pack_header_view_item, parent, false);
            holder = new PackHeaderHolder();
            holder.senderLogo = (MyFiletransfer) convertView.findViewById(R.id.tv_sender_logo);
            holder.senderName = (MyFiletransfer) convertView.findViewById(R.id.tv_sender_name);
            holder.receiverName = (MyFiletransfer) convertView.findViewById(R.id.tv_receiver_name);
            holder.filesInfo = (MyFiletransfer) convertView.findViewById(R.id.pack_files_info);
            holder.headIcon = (ImageView) convertView.findViewById(R.id.iv_head);
            convertView.setTag(holder);
        } else {
            holder = (PackHeaderHolder) convertView.getTag();
        }
        // item.data must be a TransferPackDataBean.
        TransferPackDataBean packData = (TransferPackDataBean) item.data;
        holder.senderName.setTextCustom(packData.senderName);
        holder.receiverName.setTextCustom(packData.receiverName);
        itemBeansByPosition.put(groupPos, packData);
        int headIndex;
        // When isSend is 1 the sender name is highlighted and the avatar is this device's own head
        // index from the session. Otherwise the receiver name is highlighted and the avatar comes
        // from the peer's MAC address.
        if (packData.isSend == 1) {
            holder.senderName.setTextColor(Color.parseColor("#61abff"));
            holder.receiverName.setTextColor(Color.parseColor("#333333"));
            int senderHead = TransferSession.getInstance().getHeadIndex();
            bindPackIcon(holder, packData, senderHead);
        } else {
            holder.senderName.setTextColor(Color.parseColor("#333333"));
            holder.receiverName.setTextColor(Color.parseColor("#61abff"));
            // The cache avoids a call to TransferUtils.getHeadIndex on every rebind of the same
            // peer.
            if (fileIconCache.containsKey(packData.msg.macAddress)) {
                headIndex = fileIconCache.get(packData.msg.macAddress);
            } else {
                headIndex = TransferUtils.getHeadIndex(packData.msg.macAddress);
                fileIconCache.put(packData.msg.macAddress, headIndex);
            }
            bindPackIcon(holder, packData, headIndex);
        }
        // Picks the unit by range with two decimals and a leading space. For example, 1536 bytes
        // gives " 1.50KB", exactly 1024 bytes gives " 1.00KB", 1048576 bytes stays in the KB
        // branch as " 1024.00KB", and 5242880 bytes gives " 5.00MB".
        long fileSize = packData.totalSize;
        String sizeStr;
        if (fileSize < 1024) {
            sizeStr = String.format(" %.2fB", (float) fileSize / 1);
        } else if (fileSize <= 1024 * 1024) {
            sizeStr = String.format(" %.2fKB", (float) fileSize * 1 / 1024);
        } else if (fileSize > 1024 * 1024 && fileSize <= 1024 * 1024 * 1024) {
            sizeStr = String.format(" %.2fMB", (float) fileSize * 1 / (1024 * 1024));
        } else {
            sizeStr = String.format(" %.2fGB", (float) fileSize * 1 / (1024 * 1024 * 1024));
        }
        // Fills the pack_files_info string with the file count and the size text built above.
        String infoStr = TheApplication.getInstance().getResources().
                getString(R.string.pack_files_info, packData.filesCount, sizeStr);
        holder.filesInfo.setTextCustom(infoStr);
        return convertView;
    }

    /**
     * Indices 0 to 7 show the matching AvatarIconResolver.headIds picture. Any other index hides
     * it and shows a letter badge instead, coloured by the sender name and showing its first
     * character in upper case, which needs a non-empty senderName.
     */
    private void bindPackIcon(PackHeaderHolder holder, TransferPackDataBean packData, int headIndex) {
        if (headIndex < 0 || headIndex >= 8) {
            holder.headIcon.setVisibility(View.GONE);
            holder.senderLogo.setVisibility(View.VISIBLE);
            int colorRes = AvatarIconResolver.getAvatarIndex(packData.senderName);
            holder.senderLogo.setBackgroundResource(colorRes);
            holder.senderLogo.setTextCustom(packData.senderName.substring(0, 1).toUpperCase());
        } else {
            holder.headIcon.setImageResource(AvatarIconResolver.headIds[headIndex]);
            holder.senderLogo.setVisibility(View.GONE);
            holder.headIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds one file row: optional group head with progress count, corner mark, background shape,
     * height, divider, thumbnail, name, size, progress bar and status icon, plus the tap actions
     * that depend on the transfer stage.
     */
    public View getFileView(int groupPos, TransferGateDataItemBean item, View convertView, ViewGroup parent) {
        FileHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.transfer_file_item, null);
            holder = new FileHolder();
            holder.groupHead = convertView.findViewById(R.id.file_group_head);
            holder.thumb = (ImageView) convertView.findViewById(R.id.img_file_thumb);
            holder.nameView = (MyFiletransfer) convertView.findViewById(R.id.tv_file_name);
            holder.sizeView = (MyFiletransfer) convertView.findViewById(R.id.tv_file_size);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.icon_transfer_status);
            holder.receiveView = (MyFiletransfer) convertView.findViewById(R.id.tv_transfer_receive);
            holder.typeTitle = (MyFiletransfer) convertView.findViewById(R.id.file_type_title);
            holder.progressInfo = (MyFiletransfer) convertView.findViewById(R.id.file_group_progress_info);
            holder.cornerIcon = (ImageView) convertView.findViewById(R.id.item_transfer_corner);
            holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.ll_item_transfer_file_progress);
            holder.divider = convertView.findViewById(R.id.transfer_file_item_divider);
            holder.progressBarLayout = (RelativeLayout) convertView.findViewById(R.id.fl_progress_bar);
            convertView.setTag(holder);
        } else {
            holder = (FileHolder) convertView.getTag();
        }
        // item.data must be a TransferCountBean; its item is the file this row draws, and its
        // beanList is the group that the head counts over.
        TransferCountBean countBean = (TransferCountBean) item.data;
        final TransferItemBean bodyItem = countBean.item;
        // The group head appears only when the bean is selected and rowIndex is above 0.
        if (!countBean.selected || countBean.rowIndex <= 0) {
            holder.groupHead.setVisibility(View.GONE);
        } else {
            holder.groupHead.setVisibility(View.VISIBLE);
            holder.typeTitle.setTextCustom(typeStringRes(bodyItem));
            // Shows completed over total in brackets; for example, 2 finished files of a 5-file
            // group fill the template with 2 and 5.
            String progressStr = appContext.getString(R.string.group_transfer_progress,
                    countBean.getCompletedCount(), countBean.beanList.size());
            holder.progressInfo.setTextCustom("(" + progressStr + ")");
        }
        // The corner mark is shown only on level 0, which is the first row of a group.
        if (item.level == 0) {
            holder.cornerIcon.setVisibility(View.VISIBLE);
        } else {
            holder.cornerIcon.setVisibility(View.GONE);
        }
        // Chooses the background shape in order. A rowIndex of 1 or less always gives the single
        // shape, and level 0 gives the top shape. The bottom shape is used when level is rowIndex
        // - 1, or when level equals rowIndex - type + type / 4 (rowIndex 6 with type 5 gives 6 - 5
        // + 1 = 2). Everything else gets the middle shape.
        if (countBean.rowIndex <= 1) {
            holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_single_file_bg);
        } else if (item.level == 0) {
            holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_top_bg);
        } else if (item.level == countBean.rowIndex - 1
                || item.level == (countBean.rowIndex - item.type + item.type / 4)) {
            holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_bottom_bg);
        } else {
            holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_mid_bg);
        }
        // With rowIndex below 1 the row has a fixed height and its progress bar is centred
        // vertically. Otherwise the height wraps its content and the bar sits below the group
        // head.
        ViewGroup.LayoutParams layoutParams = holder.progressLayout.getLayoutParams();
        if (countBean.rowIndex < 1) {
            RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) holder.progressBarLayout.getLayoutParams();
            barParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.height = singleRowHeight;
        } else {
            RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) holder.progressBarLayout.getLayoutParams();
            barParams.addRule(RelativeLayout.BELOW, R.id.file_group_head);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // The params object is edited in place; setting it back makes the layout take the new
        // height.
        holder.progressLayout.setLayoutParams(layoutParams);
        // The divider shows on the last file of the group (position equals beanList size minus 1),
        // unless level equals rowIndex - 1.
        if (countBean.rowIndex - 1 != item.level && item.position == countBean.beanList.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        // endTime is read as bytes done and startTime as total bytes; for example, 512 of 2048
        // gives 25. The zero check avoids dividing by zero, leaving 0.
        int progressPct = 0;
        if (bodyItem.startTime != 0) {
            progressPct = (int) (((double) bodyItem.endTime) * 100 / bodyItem.startTime);
        }
        // File rows pass parentPath as the file path, while picture cells pass getFilePath.
        loadThumbnail(bodyItem, bodyItem.parentPath, bodyItem.type, holder.thumb,
                bodyItem.stage, bodyItem.mode, bodyItem.getFileCount());
        holder.nameView.setTextCustom(bodyItem.name.trim());
        // startTime is shown as the file size; both mode branches set the same text.
        String formattedSize = Formatter.formatFileSize(appContext, bodyItem.startTime);
        if (bodyItem.mode == 1) {
            holder.sizeView.setTextCustom(formattedSize);
        } else {
            holder.sizeView.setTextCustom(formattedSize);
        }
        // The action text, when visible, opens the file in the same way as a row tap.
        holder.receiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile(bodyItem);
            }
        });
        // Made visible here because a recycled row may have hidden it; the stage switch below
        // hides it again for the stages that show no icon.
        holder.statusIcon.setVisibility(View.VISIBLE);
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only failed (205) or rejected (206) items can be resent
                if (bodyItem.stage == 205 || bodyItem.stage == 206) {
                    // The resend path depends on getApState: a value of 2 sends to users already
                    // listed by IpMessenger, and any other value restarts the network search.
                    WifiHotspotManager wifiMgr = WifiHotspotManager.getInstance();
                    int apState = wifiMgr.getApState();
                    if (apState == 2) {
                        // With no users listed, nothing is collected and only a toast is shown.
                        if (IpMessenger.getInstance().getUserList().size() > 0) {
                            List<TransferFile> retryFiles = new ArrayList<>();
                            // Scans the whole adapter list, not just this row, so a single tap
                            // resends every failed or rejected file shown.
                            for (int i = 0; i < items.size(); i++) {
                                TransferGateDataItemBean entry = items.get(i);
                                if (entry.msg == TransferGateDataItemBean.TransferGateMsg.TRANSFER_PIC_ROW) {
                                    ItemListBean rowItem = null;
                                    try {
                                        // A data object of another type throws ClassCastException,
                                        // which is caught so that the entry is skipped.
                                        rowItem = (ItemListBean) entry.data;
                                        if (rowItem == null) continue;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                    for (TransferItemBean ti : rowItem.items) {
                                        if (ti.stage == 205 || ti.stage == 206) {
                                            // Falls back to the key when parentPath is empty. If
                                            // both are empty the whole handler returns at once,
                                            // before anything is put into TransferFileManager.
                                            String filePath = ti.parentPath;
                                            String keyPath = ti.key;
                                            if (TextUtils.isEmpty(filePath)) {
                                                if (!TextUtils.isEmpty(keyPath)) {
                                                    filePath = keyPath;
                                                } else {
                                                    return;
                                                }
                                            }
                                            // Only files still present on disk are queued; missing
                                            // ones are left out silently.
                                            if (new File(filePath).exists()) {
                                                TransferFile tf = new TransferFile();
                                                tf.path = filePath;
                                                tf.name = ti.name;
                                                tf.size = ti.startTime;
                                                tf.fileType = ti.type;
                                                retryFiles.add(tf);
                                            }
                                        }
                                    }
                                } else if (entry.msg == TransferGateDataItemBean.TransferGateMsg.TRANSFER_FILE) {
                                    TransferCountBean ci;
                                    try {
                                        ci = (TransferCountBean) entry.data;
                                        if (ci == null) continue;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                    // A file row contributes only its own item, unlike a picture
                                    // row, which contributes every failed or rejected cell.
                                    TransferItemBean ti = ci.item;
                                    if (ti != null && (ti.stage == 205 || ti.stage == 206)) {
                                        String fp = ti.parentPath;
                                        String kp = ti.key;
                                        if (TextUtils.isEmpty(fp)) {
                                            if (!TextUtils.isEmpty(kp)) {
                                                fp = kp;
                                            } else {
                                                return;
                                            }
                                        }
                                        if (new File(fp).exists()) {
                                            TransferFile tf = new TransferFile();
                                            tf.path = fp;
                                            tf.name = ti.name;
                                            tf.size = ti.startTime;
                                            tf.fileType = ti.type;
                                            retryFiles.add(tf);
                                        }
                                    }
                                }
                            }
                            // Queues each collected file in the TransferFileManager singleton,
                            // keyed by its path.
                            for (TransferFile tf : retryFiles) {
                                if (tf != null && tf.path != null) {
                                    TransferFileManager.getInstance().putFile(tf.path, tf);
                                }
                            }
                            // Tests the manager's total count, so files it already held also allow
                            // a send.
                            if (TransferFileManager.getInstance().getFileCount() > 0) {
                                // After 250 ms the manager drops files no longer on disk, then
                                // sends what remains to every user IpMessenger lists at that
                                // moment.
                                TaskRunner.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList<TUser> ul = (ArrayList<TUser>) IpMessenger.getInstance().getUserList();
                                        TransferFileManager.getInstance().removeMissingFiles();
                                        TransferManager.getInstance()
                                                .sendFilesToUsers(appContext, ul,
                                                        TransferFileManager.getInstance().getFileList());
                                    }
                                }, 250L);
                            } else {
                                ToastUtils.show("可发送数据为空 ，请重新发送");
                            }
                        } else {
                            ToastUtils.show("这是服务端，请重新打开发送端进行匹配发送");
                        }
                    } else {
                        // Collects failed and rejected files exactly as in the branch above, but
                        // sends them through a new network search instead.
                        List<TransferFile> retryFiles = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            TransferGateDataItemBean entry = items.get(i);
                            if (entry.msg == TransferGateDataItemBean.TransferGateMsg.TRANSFER_PIC_ROW) {
                                ItemListBean rowItem = null;
                                try {
                                    rowItem = (ItemListBean) entry.data;
                                    if (rowItem == null) continue;
                                } catch (Exception e) {
                                    continue;
                                }
                                for (TransferItemBean ti : rowItem.items) {
                                    if (ti.stage == 205 || ti.stage == 206) {
                                        String keyPath = ti.parentPath;
                                        String alt = ti.key;
                                        if (TextUtils.isEmpty(keyPath)) {
                                            if (!TextUtils.isEmpty(alt)) {
                                                keyPath = alt;
                                            } else {
                                                return;
                                            }
                                        }
                                        if (new File(keyPath).exists()) {
                                            TransferFile tf = new TransferFile();
                                            tf.path = keyPath;
                                            tf.name = ti.name;
                                            tf.size = ti.startTime;
                                            tf.fileType = ti.type;
                                            retryFiles.add(tf);
                                        }
                                    }
                                }
                            } else if (entry.msg == TransferGateDataItemBean.TransferGateMsg.TRANSFER_FILE) {
                                TransferCountBean ci;
                                try {
                                    ci = (TransferCountBean) entry.data;
                                    if (ci == null) continue;
                                } catch (Exception e) {
                                    continue;
                                }
                                TransferItemBean ti = ci.item;
                                if (ti != null && (ti.stage == 205 || ti.stage == 206)) {
                                    String fp = ti.parentPath;
                                    String kp = ti.key;
                                    if (TextUtils.isEmpty(fp)) {
                                        if (!TextUtils.isEmpty(kp)) {
                                            fp = kp;
                                        } else {
                                            return;
                                        }
                                    }
                                    if (new File(fp).exists()) {
                                        TransferFile tf = new TransferFile();
                                        tf.path = fp;
                                        tf.name = ti.name;
                                        tf.size = ti.startTime;
                                        tf.fileType = ti.type;
                                        retryFiles.add(tf);
                                    }
                                }
                            }
                        }
                        for (TransferFile tf : retryFiles) {
                            if (tf != null && tf.path != null) {
                                TransferFileManager.getInstance().putFile(tf.path, tf);
                            }
                        }
                        // The session service is stopped and the network reset before the search
                        // screen opens with connection_entry 1. This screen then finishes, and the
                        // collected files remain queued in the TransferFileManager singleton.
                        if (TransferFileManager.getInstance().getFileCount() > 0) {
                            Intent intent = new Intent(activity, SearchNetActivity.class);
                            intent.putExtra("connection_entry", 1);
                            TransferSession.getInstance().stopService();
                            IpMessenger.getInstance().resetNetwork();
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            ToastUtils.show("可发送数据为空 ，请重新发送");
                        }
                    }
                }
            }
        });
        // Sets the bar, icon and action text for each stage. Stages 100 and 101 show a waiting
        // icon, 102 and 103 the progress bar, 200 the action text, 201 a completed icon, and 202
        // to 204 nothing.
        switch (bodyItem.stage) {
            case 100:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveView.setVisibility(View.GONE);
                holder.statusIcon.setImageResource(R.drawable.time);
                break;
            case 101:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveView.setVisibility(View.GONE);
                holder.statusIcon.setImageResource(R.drawable.time);
                break;
            case 102:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progressPct);
                holder.statusIcon.setVisibility(View.GONE);
                holder.receiveView.setVisibility(View.GONE);
                break;
            case 103:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progressPct);
                holder.statusIcon.setVisibility(View.GONE);
                holder.receiveView.setVisibility(View.GONE);
                break;
            case 200:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                // Gives play for video and music, install for apps not yet installed, and open for
                // everything else.
                int actionStr = actionStringRes(bodyItem);
                if (actionStr == 0) {
                    holder.receiveView.setVisibility(View.GONE);
                } else {
                    holder.receiveView.setVisibility(View.VISIBLE);
                    holder.receiveView.setTextCustom(actionStr);
                }
                break;
            case 201:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveView.setVisibility(View.GONE);
                // Called only for its effect: for apps it records the install state in
                // item.position, and the returned text is not shown.
                actionStringRes(bodyItem);
                holder.statusIcon.setImageResource(R.drawable.transfer_complete);
                break;
            case 202:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveView.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
            case 203:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveView.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
            case 204:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveView.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
            case 205:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveView.setVisibility(View.GONE);
                holder.statusIcon.setImageResource(R.drawable.delivery_failure);
                // A failed item with a size keeps the failure icon. One with a size of 0 or less
                // shows the completed icon and opens on tap, and the check after the switch sets
                // the same listener again.
                if (bodyItem.startTime > 0) {
                    holder.statusIcon.setImageResource(R.drawable.delivery_failure);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.transfer_complete);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openItem(bodyItem);
                        }
                    });
                }
                break;
            case 206:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveView.setVisibility(View.GONE);
                holder.statusIcon.setImageResource(R.drawable.delivery_failure);
                break;
            // Unknown stages show no bar, action text or icon.
            default:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveView.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
        }
        // Stages 200 and 201, and stage 205 with no size, open the file on a tap of the whole row.
        if (bodyItem.stage == 200 || bodyItem.stage == 201
                || (bodyItem.stage == 205 && bodyItem.startTime <= 0)) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(bodyItem);
                }
            });
        } else {
            // Cleared so that a recycled view does not keep the previous row's open action.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Binds a row of up to four picture cells: an optional group head with a count of finished
     * pictures, background shape and divider from the row's place in its group, and then each
     * cell.
     */
    public View getPicRowView(int groupPos, TransferGateDataItemBean item, View convertView, ViewGroup parent) {
        PicRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.transfer_pic_row_item, null);
            holder = new PicRowHolder();
            holder.cell1Layout = (RelativeLayout) convertView.findViewById(R.id.rl_pic_01);
            holder.cell2Layout = (RelativeLayout) convertView.findViewById(R.id.rl_pic_02);
            holder.cell3Layout = (RelativeLayout) convertView.findViewById(R.id.rl_pic_03);
            holder.cell4Layout = (RelativeLayout) convertView.findViewById(R.id.rl_pic_04);
            holder.album1 = (ImageView) convertView.findViewById(R.id.album_01);
            holder.album2 = (ImageView) convertView.findViewById(R.id.album_02);
            holder.album3 = (ImageView) convertView.findViewById(R.id.album_03);
            holder.album4 = (ImageView) convertView.findViewById(R.id.album_04);
            holder.pic1 = (ImageView) convertView.findViewById(R.id.pic_01);
            holder.pic2 = (ImageView) convertView.findViewById(R.id.pic_02);
            holder.pic3 = (ImageView) convertView.findViewById(R.id.pic_03);
            holder.pic4 = (ImageView) convertView.findViewById(R.id.pic_04);
            holder.groupHead = convertView.findViewById(R.id.file_group_head);
            holder.typeTitle = (MyFiletransfer) convertView.findViewById(R.id.file_type_title);
            holder.progressInfo = (MyFiletransfer) convertView.findViewById(R.id.file_group_progress_info);
            holder.cornerIcon = (ImageView) convertView.findViewById(R.id.item_transfer_corner);
            holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_transfer_file_progress);
            holder.divider = convertView.findViewById(R.id.transfer_file_item_divider);
            convertView.setTag(holder);
        } else {
            holder = (PicRowHolder) convertView.getTag();
        }
        // item.data must be an ItemListBean; its items are this row's cells, and otherItems is the
        // whole group that the head counts over.
        ItemListBean rowData = (ItemListBean) item.data;
        if (rowData.selected) {
            holder.groupHead.setVisibility(View.VISIBLE);
            // The group title comes from the first cell's type, so a selected row needs at least
            // one item.
            holder.typeTitle.setTextCustom(typeStringRes(rowData.items.get(0)));
            int completedCount = 0;
            // Counts stages 200 and 201 as done; 3 finished of 8 gives "(3/8)"-style text through
            // the template.
            for (TransferItemBean gti : rowData.otherItems) {
                if (gti.stage == 200 || gti.stage == 201) {
                    ++completedCount;
                }
            }
            String progressStr = appContext.getString(R.string.group_transfer_progress,
                    completedCount, rowData.otherItems.size());
            holder.progressInfo.setTextCustom("(" + progressStr + ")");
            holder.cornerIcon.setVisibility(View.VISIBLE);
            // A head row is drawn as a single block when endIndex is 1 and the entry is not
            // expanded; otherwise it is the top of a longer block.
            if (rowData.endIndex == 1 && !item.expanded) {
                holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_single_file_bg);
            } else {
                holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_top_bg);
            }
        } else {
            holder.groupHead.setVisibility(View.GONE);
            holder.cornerIcon.setVisibility(View.GONE);
            // A row without a head is a middle piece unless it is the last row of a collapsed
            // group, which is the case when endIndex - 1 equals startIndex.
            if (item.expanded || rowData.endIndex - 1 != rowData.startIndex) {
                holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_mid_bg);
            } else if (!item.expanded && rowData.endIndex - 1 == rowData.startIndex) {
                holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_bottom_bg);
            }
        }
        // The divider closes an expanded group on its last row.
        if (item.expanded && rowData.endIndex - 1 == rowData.startIndex) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        // All four cells are hidden and their frames removed first, so that a recycled row with
        // more pictures shows no stale cells.
        holder.cell1Layout.setVisibility(View.INVISIBLE);
        holder.cell2Layout.setVisibility(View.INVISIBLE);
        holder.cell3Layout.setVisibility(View.INVISIBLE);
        holder.cell4Layout.setVisibility(View.INVISIBLE);
        holder.album1.setVisibility(View.GONE);
        holder.album2.setVisibility(View.GONE);
        holder.album3.setVisibility(View.GONE);
        holder.album4.setVisibility(View.GONE);
        // Cells are bound in order only while the row has that many items, so a row of two leaves
        // cells three and four invisible.
        if (rowData.items.size() > 0) {
            bindPicCell(holder.cell1Layout, holder.album1, holder.pic1, rowData, 0);
        }
        if (rowData.items.size() > 1) {
            bindPicCell(holder.cell2Layout, holder.album2, holder.pic2, rowData, 1);
        }
        if (rowData.items.size() > 2) {
            bindPicCell(holder.cell3Layout, holder.album3, holder.pic3, rowData, 2);
        }
        if (rowData.items.size() > 3) {
            bindPicCell(holder.cell4Layout, holder.album4, holder.pic4, rowData, 3);
        }
        return convertView;
    }

    /**
     * Shows one cell, sizes its picture by how many files the item holds, adds a frame for
     * multi-file items, loads the thumbnail, and opens the picture on tap once it is finished.
     */
    private void bindPicCell(RelativeLayout cellLayout, ImageView albumView, ImageView picView,
                             ItemListBean rowData, final int cellIndex) {
        cellLayout.setVisibility(View.VISIBLE);
        final TransferItemBean pic = rowData.items.get(cellIndex);
        if (pic.files.size() > 0) {
            // A single file gets no background and the full icon height.
            if (pic.files.size() == 1) {
                cellLayout.setBackgroundResource(0);
                picView.getLayoutParams().height = iconSize;
            } else if (pic.files.size() == 2) {
                if (pic.subIndexes == null) {
                    Random random = new Random();
                    // The count is 4 to 10, never fewer than the four cells and never more than
                    // the ten frames in either array. The result is kept on the bean, so the frame
                    // stays the same on later rebinds.
                    int totalRes = random.nextInt(7) + 4;
                    pic.subIndexes = TransferUtils.shuffledIndices(totalRes);
                }
                albumView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams) albumView.getLayoutParams();
                mp.bottomMargin = dividerPx * 2;
                // The cell index picks the entry in this bean's own array, so cell 2 uses
                // subIndexes[2].
                albumView.setBackgroundResource(albumMidRes[pic.subIndexes[cellIndex]]);
                picView.getLayoutParams().height = picHeight;
            } else {
                // Three or more files use the larger frame set and a one-divider margin, with
                // their own lazily built index array.
                if (pic.indexes == null) {
                    Random random = new Random();
                    int totalRes = random.nextInt(7) + 4;
                    pic.indexes = TransferUtils.shuffledIndices(totalRes);
                }
                albumView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams) albumView.getLayoutParams();
                mp.bottomMargin = dividerPx;
                albumView.setBackgroundResource(albumRes[pic.indexes[cellIndex]]);
                picView.getLayoutParams().height = picHeight;
            }
        } else {
            // An item with no files is drawn like a single picture.
            cellLayout.setBackgroundResource(0);
            picView.getLayoutParams().height = iconSize;
        }
        loadThumbnail(pic, pic.getFilePath(), pic.type, picView,
                pic.stage, pic.mode, pic.getFileCount());
        // Only stages 200 and 201 open the picture; other stages clear the listener so that a
        // recycled cell does not open an old picture.
        if (pic.stage == 200 || pic.stage == 201) {
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicture(pic);
                }
            });
            cellLayout.setVisibility(View.VISIBLE);
        } else {
            picView.setOnClickListener(null);
        }
    }

    /**
     * Opens a finished picture item: single files and empty items in the image viewer, and groups
     * of files in the picture list screen.
     */
    private void openPicture(TransferItemBean picture) {
        if (picture.files.size() > 0) {
            if (picture.files.size() == 1) {
                // Writes the item's file path into its first file before the viewer opens with a
                // one-element list starting at index 0.
                picture.files.get(0).path = picture.getFilePath();
                ArrayList<String> imgUrlList = new ArrayList<>();
                imgUrlList.add(picture.getFilePath());
                RecentImageActivity.start(activity, imgUrlList, 0, true);
            } else {
                Intent intent = new Intent(activity, PictureListActivity.class);
                // Passes the whole file list, the item's mode as the send flag, and the item's
                // name as the group title.
                intent.putParcelableArrayListExtra("key_data_list", (ArrayList) picture.files);
                intent.putExtra("key_is_send", picture.mode);
                intent.putExtra("key_group_name", picture.name);
                intent.putExtra("from_transfer", true);
                activity.startActivity(intent);
            }
        } else {
            // An item with no files is opened by its own path.
            ArrayList<String> imgUrlList = new ArrayList<>();
            imgUrlList.add(picture.getFilePath());
            RecentImageActivity.start(activity, imgUrlList, 0, true);
        }
    }

    /**
     * Row taps and action-text taps both end in openFile.
     */
    private void openItem(TransferItemBean item) {
        openFile(item);
    }

    /**
     * Chooses how to open an item from its type and file contents.
     */
    private void openFile(TransferItemBean item) {
        // Type -1 opens parentPath as a folder in the file browser.
        if (item.type == -1) {
            String dirPath = item.parentPath;
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("param_path", dirPath);
            intent.putExtra("param_request", 100);
            intent.putExtra("param_isdir", true);
            activity.startActivity(intent);
        } else if ((item.type & 0xf) == 5) {
            String filePath = item.parentPath;
            if (ArchiveChecker.isZipArchive(new File(filePath))
                    || ArchiveChecker.isRarArchive(new File(filePath))) {
                new ZipFileDetailDialog(activity, new BaseDataBean(new File(filePath))).show();
            } else if (ApkFileUtils.isApkFile(new File(filePath))) {
                ApkFileUtils.showMessageDialog(activity, filePath);
            } else {
                Intent intent = FileUtils.getViewIntent(filePath);
                // The intent is started only when some installed app can handle it; otherwise a
                // toast is shown.
                if (intent == null
                        || intent.resolveActivity(activity.getPackageManager()) == null) {
                    Toast.makeText(activity, R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
                } else {
                    activity.startActivity(intent);
                }
            }
        } else if (ApkFileUtils.isApkFile(new File(item.parentPath))) {
            ApkFileUtils.showMessageDialog(activity, item.parentPath);
        } else {
            FileUtils.openFile(activity, new File(item.parentPath));
        }
    }

    /**
     * Maps the low four bits of the type to a title string. For example, -1 masks to 15, a folder,
     * and 0x21 masks to 1, a picture.
     */
    private static int typeStringRes(TransferItemBean item) {
        int type = item.type & 0xf;
        int typeTitle;
        switch (type) {
            case 15:
                typeTitle = R.string.type_folder;
                break;
            case 5:
                typeTitle = R.string.type_zip;
                break;
            case 4:
                typeTitle = R.string.type_app;
                break;
            case 3:
                typeTitle = R.string.type_music;
                break;
            case 2:
                typeTitle = R.string.type_video;
                break;
            case 1:
            case 17:
                typeTitle = R.string.type_picture;
                break;
            default:
                typeTitle = R.string.file_type_doc_title;
                break;
        }
        return typeTitle;
    }

    /**
     * Returns the action text for a finished item, with open as the default.
     */
    private int actionStringRes(TransferItemBean item) {
        int sign = R.string.record_bottom_dialog_open;
        int type = item.type & 0xf;
        switch (type) {
            case 2:
            case 3:
                sign = R.string.record_bottom_dialog_play;
                break;
            case 4:
                // Install state: 1 = already installed, 2 = not installed, else not yet checked
                if (item.position == 1) {
                    break;
                } else if (item.position == 2) {
                    sign = R.string.record_bottom_dialog_install;
                } else {
                    // Runs the ApkUtils.isWhitelisted check once and records the result in
                    // position, so later binds skip it until resetInstallStates clears it.
                    boolean hasInstall = ApkUtils.isWhitelisted(item.parentPath,
                            TheApplication.getInstance());
                    if (hasInstall) {
                        item.position = 1;
                    } else {
                        item.position = 2;
                        sign = R.string.record_bottom_dialog_install;
                    }
                }
                break;
        }
        return sign;
    }

    /**
     * Fills view with an image chosen from the masked type, the stage and the mode; null item or
     * view leaves it untouched.
     */
    private void loadThumbnail(TransferItemBean item, String filePath, int type,
                               ImageView view, int stage, int mode, int itemCount) {
        if (item == null || view == null) {
            return;
        }
        // Only the low four bits choose the branch, while FileUtils.getTypeIconByKey receives the
        // full type.
        int pureType = type & 0xf;
        switch (pureType) {
            case -1:
                view.setImageResource(FileUtils.getTypeIconByKey(type));
                break;
            case 5:
                view.setImageResource(FileUtils.getTypeIconByKey(type));
                break;
            case 4:
                // Reads as (stage not 102, mode not 1, stage not 200 and stage not 103) or empty
                // path. The app's own icon therefore loads only for a non-empty path at stage 102,
                // 103 or 200 or in mode 1; every other case shows the generic app drawable.
                if (stage != 102
                        && mode != 1
                        && stage != 200
                        && stage != 103
                        || TextUtils.isEmpty(filePath)) {
                    view.setImageResource(R.drawable.app_icon);
                } else {
                    try {
                        // Any exception from the loader falls back to the generic app drawable.
                        ImageLoader2.getInstance().displayImage(filePath, view, R.drawable.app_icon_default);
                    } catch (Exception e) {
                        view.setImageResource(R.drawable.app_icon);
                    }
                }
                break;
            case 3:
                view.setImageResource(FileUtils.getTypeIconByKey(type));
                break;
            case 2:
                // Video frames load only for finished items with a path; other cases show the type
                // icon.
                if (stage == 200 || stage == 201) {
                    if (filePath == null) {
                        view.setImageResource(FileUtils.getTypeIconByKey(type));
                    } else {
                        try {
                            // Crops to the view and then adds the watermark, showing the
                            // video-folder drawable while loading. Memory caching stays on and
                            // disk caching is off.
                            Glide.with(TheApplication.getAppContext()).load(new File(filePath))
                                    .asBitmap()
                                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CenterCrop(TheApplication.getAppContext()),
                                            new WatermarkTransformation(TheApplication.getAppContext())})
                                    .placeholder(R.drawable.icon_video_folder)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(view);
                        } catch (Exception e) {
                            view.setImageResource(FileUtils.getTypeIconByKey(type));
                        }
                    }
                } else {
                    view.setImageResource(FileUtils.getTypeIconByKey(type));
                }
                break;
            case 1:
            case 17:
                // Finished pictures load from their path and show the photo icon if loading fails;
                // unfinished ones show the type icon.
                if (stage == 200 || stage == 201) {
                    try {
                        Glide.with(TheApplication.getAppContext()).load(filePath)
                                .error(R.drawable.file_type_photo)
                                .into(view);
                    } catch (Exception e) {
                        view.setImageResource(FileUtils.getTypeIconByKey(type));
                    }
                } else {
                    view.setImageResource(FileUtils.getTypeIconByKey(type));
                }
                break;
            case 7:
            default:
                // Every other masked type shows its type icon.
                view.setImageResource(FileUtils.getTypeIconByKey(type));
                break;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not declared stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    /**
     * Clears the recorded install state of app files in file rows, so the next bind checks again
     * through actionStringRes.
     */
    public void resetInstallStates() {
        for (int n = 0; n < items.size(); n++) {
            TransferGateDataItemBean entry = items.get(n);
            if (entry.data instanceof TransferCountBean) {
                TransferItemBean firstFile = ((TransferCountBean) entry.data).item;
                // Compares the raw type with 4, not the masked value that actionStringRes uses.
                if (firstFile.type == 4) {
                    firstFile.position = -1;
                }
            }
        }
    }

    /**
     * Views of a pack header row, cached as its tag.
     */
    public class PackHeaderHolder {
        public MyFiletransfer senderName;
        public MyFiletransfer senderLogo;
        public MyFiletransfer receiverName;
        public MyFiletransfer filesInfo;
        public ImageView headIcon;
    }

    /**
     * Views of a file row, cached as its tag so that rebinding skips findViewById.
     */
    public class FileHolder {
        ImageView thumb;
        MyFiletransfer nameView;
        MyFiletransfer sizeView;
        ProgressBar progressBar;
        ImageView statusIcon;
        MyFiletransfer receiveView;
        View groupHead;
        MyFiletransfer typeTitle;
        MyFiletransfer progressInfo;
        ImageView cornerIcon;
        RelativeLayout progressLayout;
        View divider;
        RelativeLayout progressBarLayout;
    }

    /**
     * Views of a picture row: four cells, each with a layout, a frame and a picture, plus the
     * shared group head, corner mark, background layout and divider.
     */
    public class PicRowHolder {
        RelativeLayout cell1Layout, cell2Layout, cell3Layout, cell4Layout;
        ImageView album1, album2, album3, album4;
        ImageView pic1, pic2, pic3, pic4;
        View groupHead;
        MyFiletransfer typeTitle;
        MyFiletransfer progressInfo;
        ImageView cornerIcon;
        LinearLayout progressLayout;
        View divider;
    }
}
