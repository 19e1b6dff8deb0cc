/*
 * Feeds an ExpandableListView with the transfer history. Every entry is a group, no group has
 * children, and getGroupView picks one of three row builders from the entry's msg value: a pack
 * header, a single file row, or a row of up to four picture cells. The adapter keeps the entry
 * list, a per-position cache of drawn picture rows and a list of files queued for media-store
 * removal. Deleting from a header's menu either drops only the stored record through removeGroup,
 * or first deletes the received files on a serial background runner and then removes the record on
 * the UI thread. Tapping a finished file or picture opens it in a viewer, browser, archive dialog
 * or APK dialog, chosen by the low four bits of its type.
 */
package com.my.file.free.function.transfer.adapter;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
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
import com.my.file.free.function.transfer.activity.DeviceTransferRecordActivity;
import com.my.file.free.function.transfer.activity.PictureListActivity;
import com.my.file.free.function.transfer.bean.TransferGateDataItemBean;
import com.my.file.free.function.transfer.bean.AvatarIconResolver;
import com.my.file.free.function.transfer.bean.ItemListBean;
import com.my.file.free.function.transfer.bean.TransferCountBean;
import com.my.file.free.function.transfer.bean.TransferItemBean;
import com.my.file.free.function.transfer.bean.TransferPackDataBean;
import com.my.file.free.function.transfer.bean.PlaceholderBean;
import com.my.file.free.function.transfer.SerialTaskRunner;
import com.my.file.free.function.transfer.TransferUtils;
import com.my.file.free.function.transfer.fragment.receive.ReceiveDirs;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.widget.DeleteConfirmDialog;
import com.my.file.free.function.zipfile.dialog.ZipFileDetailDialog;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.home.ApkUtils;
import com.my.file.free.ui.view.WatermarkTransformation;
import com.my.file.free.util.DensityUtil;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.ApkFileUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.ArchiveChecker;
import unnamed.TransferRecordQuery;
import unnamed.TransferSession;

/**
 * Rows are rebuilt from the items list on each notifyDataSetChanged. View holders live in each
 * inflated view's tag and come back through convertView, so every bind sets visibility,
 * backgrounds and listeners on both branches of each check to clear what a previous row left
 * behind.
 */
public class TransferGateAdapter extends BaseExpandableListAdapter {

    /**
     * Host screen used to start activities, show dialogs and, when it is a
     * DeviceTransferRecordActivity, receive the result code. Inflation and resources use the
     * application context instead.
     */
    private Activity activity;
    /**
     * Flat list of group entries in display order. The positions handed to the row builders and to
     * removeGroup index into this list, and each removal shifts every later position down.
     */
    private List<TransferGateDataItemBean> items;
    private String appName;
    private Context context;

    /**
     * Picture-row data keyed by the adapter position at which it was last drawn. It is filled by
     * getPicRowView and read by findDrawnPicRow; entries are never removed, so a key can point at
     * data that has since moved, which is why the lookup compares object identity.
     */
    private SparseArray<ItemListBean> picRowGroups = new SparseArray<>();
    private LayoutInflater inflater;

    /**
     * Head index per remote device address, computed once by TransferUtils.getHeadIndex for
     * received packs and reused on every later bind of any header from that device.
     */
    private Map<String, Integer> avatarColorCache;


    private int picWidth;
    private int dividerWidth;
    private String userName;
    /**
     * Static, so every new adapter overwrites it with the application's resolver. deleteFilesAsync
     * uses it for the batched media-store delete on the background runner.
     */
    private static ContentResolver appContentResolver;
    /**
     * 缩略图高度
     */
    private int singlePicHeight, multiPicHeight;

    /**
     * Top and bottom margin, 10dp, given to the progress frame of a file row that stands alone
     * (rowIndex at most 1).
     */
    private int smallMargin;


    /**
     * Must run with a host activity whose resources give the screen metrics. Dimensions are
     * converted from dp once here, so rows never recompute them during binding.
     */
    public TransferGateAdapter(Activity act) {
        appContentResolver = TheApplication.getContext().getContentResolver();
        this.activity = act;
        items = new ArrayList<>();
        avatarColorCache = new HashMap<>();
        context = TheApplication.getContext();
        appName = context.getResources().getString(R.string.app_name);
        inflater = LayoutInflater.from(TheApplication.getContext());
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        this.picWidth = displayMetrics.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics);
        // One dp in pixels, for example 3 px at density 3. bindPicCell uses it as the bottom
        // margin of the album backdrop: once for three or more pictures, twice for exactly two.
        this.dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        this.picWidth = this.picWidth / 4;

        // The name saved in the SelfName preferences wins; the session's user name is only the
        // fallback when nothing was saved.
        userName = TheApplication.getInstance().getSharedPreferences("SelfName", Context.MODE_PRIVATE)
                .getString("username", TransferSession.getInstance().getUserName());

        // Picture cell heights: 70dp when a cell shows one image with no backdrop, 61dp when a
        // stacked album backdrop is drawn under it.
        singlePicHeight = DensityUtil.dp2px(TheApplication.getContext(), 70);
        multiPicHeight = DensityUtil.dp2px(TheApplication.getContext(), 61);
        smallMargin = DensityUtil.dp2px(TheApplication.getContext(), 10);
    }

    /**
     * Appends one entry; pass refresh as false while adding in bulk and notify once at the end,
     * since each notify redraws the visible rows.
     */
    public void addItem(TransferGateDataItemBean AVFileItem, boolean refresh) {
        items.add(AVFileItem);
        if (refresh)
            this.notifyDataSetChanged();
    }

    /**
     * Returns the live list itself, so changes a caller makes show up after the next
     * notifyDataSetChanged.
     */
    public List<TransferGateDataItemBean> getItems() {
        return items;
    }

    /**
     * Same as addItem for a whole list, in the list's order, with at most one notify.
     */
    public void addItems(List<TransferGateDataItemBean> list, boolean refresh) {
        items.addAll(list);
        if (refresh)
            this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int i, int i1) {
        return new Object();
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    /**
     * Always zero, so the list never expands anything and the child methods only satisfy the
     * adapter contract; all content is drawn as groups.
     */
    @Override
    public int getChildrenCount(int i) {
        return 0;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        return new View(TheApplication.getContext());
    }

    @Override
    public Object getGroup(int i) {
        return this.items.get(i);
    }

    @Override
    public int getGroupCount() {
        return this.items.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    /**
     * False because getGroupId returns the position, which changes for every later row whenever an
     * entry is removed.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The enum ordinal is the view type, so a recycled convertView always comes from a row of the
     * same msg value and the holder cast in each builder matches the layout.
     */
    @Override
    public int getGroupType(int groupPosition) {
        return items.get(groupPosition).msg.ordinal();
    }

    @Override
    public int getGroupTypeCount() {
        // Must equal the number of enum values so that every ordinal returned by getGroupType is a
        // valid type index.
        return TransferGateDataItemBean.TransferGateMsg.values().length;
    }


    /**
     * Dispatches on the entry's msg. Any other value gets a fresh empty View, which carries no
     * holder and is never reused by the three builders because its type differs.
     */
    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        final TransferGateDataItemBean item = items.get(position);

        switch (item.msg) {
            case TRANSFER_FILE_PACK_HEADER: {
                convertView = getPackHeaderView(position, item, convertView, parent);
                break;
            }
            case TRANSFER_FILE: {
                convertView = getFileItemView(item, convertView, parent);
                break;
            }
            case TRANSFER_PIC_ROW:
                convertView = getPicRowView(position, item, convertView, parent);
                break;

            default:
                convertView = new View(TheApplication.getContext());
                break;
        }
        return convertView;
    }

    /**
     * Binds a pack header: names, avatar, file count with a readable size, an optional time line,
     * and the menu button that opens the delete dialog. The position and item captured here are
     * used later by the dialog's actions.
     */
    public View getPackHeaderView(final int position, final TransferGateDataItemBean item, View convertView, ViewGroup parent) {
        PackHeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_pack_header_view_item, parent, false);
            holder = new PackHeaderHolder();
            holder.senderLogo = convertView.findViewById(R.id.tv_sender_logo);
            holder.senderName = convertView.findViewById(R.id.tv_sender_name);
            holder.receiverName = convertView.findViewById(R.id.tv_receiver_name);
            holder.packFilesInfo = convertView.findViewById(R.id.pack_files_info);
            holder.timeLayout = convertView.findViewById(R.id.rl_time);
            holder.timeText = convertView.findViewById(R.id.tv_time);
            holder.moreIcon = convertView.findViewById(R.id.iv_more);
            holder.headIcon = convertView.findViewById(R.id.iv_head);
            convertView.setTag(holder);
        } else {
            holder = (PackHeaderHolder) convertView.getTag();
        }

        // Header entries must carry a TransferPackDataBean; any other data type throws
        // ClassCastException here.
        final TransferPackDataBean pack = (TransferPackDataBean) item.data;
        holder.senderName.setTextCustom(pack.senderName);
        holder.receiverName.setTextCustom(pack.receiverName);
        // isSend equal to 1 marks a pack this device sent: the sender name gets the primary colour
        // and the avatar uses this device's own head index from the session. Otherwise the
        // receiver is highlighted and the avatar comes from the sender's device address.
        if (pack.isSend == 1) {
            holder.senderName.setTextColor(convertView.getResources().getColor(R.color.colorPrimary));
            holder.receiverName.setTextColor(Color.parseColor("#333333"));
            bindPackAvatar(holder, pack, TransferSession.getInstance().getHeadIndex());

        } else {

            holder.senderName.setTextColor(Color.parseColor("#333333"));
            holder.receiverName.setTextColor(convertView.getResources().getColor(R.color.colorPrimary));

            int headIndex;
            // Looked up by macAddress so TransferUtils.getHeadIndex runs once per device for the
            // adapter's lifetime.
            if (avatarColorCache.containsKey(pack.macAddress)) {
                headIndex = avatarColorCache.get(pack.macAddress);
            } else {
                headIndex = TransferUtils.getHeadIndex(pack.macAddress);
                avatarColorCache.put(pack.macAddress, headIndex);
            }
            bindPackAvatar(holder, pack, headIndex);
        }
        // Picks the unit by size range with two decimals. For example, 512 gives " 512.00B", 1536
        // gives " 1.50KB", and exactly 1048576 still counts as KB and gives " 1024.00KB" because
        // the KB bound is inclusive. The leading space is part of the text.
        String fileSize;
        if (pack.totalSize < 1024) {
            fileSize = String.format(" %.2fB", pack.totalSize / (float) 1);
        } else if (pack.totalSize <= 1048576) {
            fileSize = String.format(" %.2fKB", pack.totalSize * 1.0F / 1024);
        } else if (pack.totalSize > 1048576 && pack.totalSize <= 1073741824) {
            fileSize = String.format(" %.2fMB", pack.totalSize * 1.0F / 1048576);
        } else {
            fileSize = String.format(" %.2fGB", pack.totalSize * 1.0F / 1073741824);
        }
        // The pack_files_info string receives the file count and the formatted size as its two
        // arguments.
        String filesInfoText = TheApplication.getInstance().getResources().getString(R.string.pack_files_info, pack.filesCount, fileSize);
        holder.packFilesInfo.setTextCustom(filesInfoText);

        // A selected header shows a time line built from its tag, which is parsed as epoch
        // milliseconds; a tag that is not a number throws NumberFormatException here.
        if (item.selected) {
            String tag = item.tag;
            String timeText;
            // The app-name string decides the format: an exact match uses the year-month-day
            // pattern, and anything else gets a month name followed by day and year.
            if (TextUtils.equals(appName, "My File")) {
                timeText = isoDateFormat.format(new Date(Long.parseLong(tag)));
            } else {
                timeText = monthDayFormat.format(new Date(Long.parseLong(tag)));
                // The month-day pattern has one space, so split gives the two-digit month number
                // first and the "day,year" part second; the month number is turned into a name by
                // TransferUtils.getMonthName.
                String[] split = timeText.split(" ");
                timeText = TransferUtils.getMonthName(Integer.valueOf(split[0])) + " " + split[1];
            }

            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeText.setTextCustom(timeText);

        } else {
            holder.timeLayout.setVisibility(View.GONE);
        }
        // Final copy of the size text so the click listener below can capture it.
        final String sizeLabel = fileSize;

        // A new listener is set on every bind, so a recycled header never keeps the actions of the
        // pack it showed before.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TheApplication.getInstance().getResources().getString(R.string.history_pack_files_info, pack.filesCount, sizeLabel);
                String text1 = TheApplication.getInstance().getResources().getString(R.string.history_clear_record);
                String text2 = TheApplication.getInstance().getResources().getString(R.string.history_delete_file);

                DeleteConfirmDialog mDeleteDialog = DeleteConfirmDialog.newInstance()
                        .setFirstText(text1);
                // Only received packs (isSend 0) get the second choice, which deletes the files on
                // disk as well as the record; sent packs can only drop the record.
                if (pack.isSend == 0) {
                    mDeleteDialog.setSecondText(text2);
                    mDeleteDialog.setSecondListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteFilesAsync(position, pack, item);
                        }
                    });
                    // Asks the media scanner to rescan the receive cache folder each time the
                    // dialog is built for a received pack, before the user picks anything.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(ReceiveDirs.cachePath)));
                    activity.sendBroadcast(intent);
                }
                // The first choice removes only the history entry and its rows; no files are
                // touched.
                mDeleteDialog.setFirstListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeGroup(position, item);
                    }
                });
                // The host activity must be a FragmentActivity, or this cast throws when the menu
                // is tapped.
                mDeleteDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "delete");
            }
        });
        return convertView;
    }


    /**
     * Deletes a received pack's thumbnails, now-empty parent folders and files, removes their
     * media-store rows in one batch, and then drops the entry from the list. Synchronized on the
     * adapter while enqueueing; the work itself runs in order on SerialTaskRunner's thread.
     */
    private synchronized void deleteFilesAsync(final int position, final TransferPackDataBean pack, final TransferGateDataItemBean item) {
        // Resolved before enqueueing so the background task reads no adapter state that the UI
        // thread changes; only the captured row, pack and item are used inside.
        final ItemListBean picRow = findDrawnPicRow(item);
        SerialTaskRunner.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                // The list is shared through deleteFileAndRecord and holds only this task's files
                // because each task empties it first and tasks run one at a time.
                pendingDeleteFiles.clear();

                // The picture row of a pack is expected directly after its header, looked up on
                // the UI thread at the header's current position. If that row was never drawn,
                // nothing is registered and its thumbnails and folders are left alone.
                if (picRow != null) {
                    // Entries and items with no file list are skipped for thumbnails; each
                    // existing thumbnail is removed through deleteFileAndRecord so its media row
                    // is queued too.
                    for (TransferItemBean transferItem : picRow.items) {
                        if (transferItem != null) {
                            if (transferItem.files == null)
                                continue;
                            for (TransferFile file : transferItem.files) {
                                // The thumbnail location depends on the item's root path and on
                                // whether mode equals 1.
                                String filePath = file.getThumbFilePath(transferItem.rootPath, transferItem.mode == 1);
                                File fileThumb = new File(filePath);
                                if (fileThumb.exists())
                                    deleteFileAndRecord(fileThumb);
                            }
                        }
                        // After its thumbnails are gone, the item's parent folder is removed only
                        // if it exists and has no entries left, so a folder still holding other
                        // files is kept.
                        String filePath = transferItem.parentPath;
                        if (!TextUtils.isEmpty(filePath)) {
                            File parPath = getParentFile(filePath);
                            if (parPath != null && parPath.exists() && parPath.listFiles().length == 0) {
                                deleteFileAndRecord(parPath);
                            }
                        }
                    }
                }

                // Paths that are plain files go through deleteFileAndRecord and are queued for the
                // batch; directories and missing paths go to deleteRecursively, which removes each
                // media row itself.
                for (String path : pack.filesPath) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        deleteFileAndRecord(file);
                    } else {
                        deleteRecursively(file);
                    }
                }
                // One delete operation per queued file on the external files table, matched by the
                // _data column.
                Uri fileUri = MediaStore.Files.getContentUri("external");
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(fileUri);
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (File f : pendingDeleteFiles) {
                    // The builder is reused: each build captures the selection set just before it,
                    // so every operation targets a different path.
                    builder.withSelection("_data=?", new String[]{f.getPath()});
                    builder.withYieldAllowed(true);
                    operations.add(builder.build());
                }

                try {
                    // A failing batch is only printed; the files are already gone from disk and
                    // the entry is still removed below.
                    appContentResolver.applyBatch(fileUri.getAuthority(), operations);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // removeGroup changes items and notifies the list, so it has to run on the UI
                // thread.
                TheApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeGroup(position, item);
                    }
                });
                // Posted from the background thread right after the removal is scheduled, so
                // subscribers may run before the list has actually changed.
                TheApplication.getEventBus().post(new PlaceholderBean());
            }
        });
    }

    /**
     * Returns the picture row drawn directly after the given header, or null. For a header at
     * position 5 it reads picRowGroups at 6 and accepts it only if it is the same object as the
     * data of items[6]; a missing header, a header in last place or a stale cache entry gives
     * null.
     */
    private ItemListBean findDrawnPicRow(TransferGateDataItemBean item) {
        int current = items.indexOf(item);
        if (current < 0 || current + 1 >= items.size()) {
            return null;
        }
        ItemListBean candidate = picRowGroups.get(current + 1);
        if (candidate != null && candidate == items.get(current + 1).data) {
            return candidate;
        }
        return null;
    }

    /**
     * Returns the folder that contains the path, ignoring one trailing separator. For example,
     * "/a/b/c/" becomes "/a/b/c" and then "/a/b", and "/a/b/c.jpg" becomes "/a/b". The path needs
     * at least one separator besides a trailing one, or lastIndexOf gives -1 and substring throws.
     */
    private File getParentFile(String filePath) {
        File parPath = null;
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.endsWith(File.separator)) {
                filePath = filePath.substring(0, filePath.length() - 1);
                String fipat = filePath.substring(0, filePath.lastIndexOf(File.separator));
                Log.d("CCC", "filePath " + fipat);
                parPath = new File(fipat);
            } else {
                String fipat = filePath.substring(0, filePath.lastIndexOf(File.separator));
                Log.d("CCC", "fipat " + fipat);
                parPath = new File(fipat);
            }
        }
        return parPath;
    }

    /**
     * Deletes depth first and stops at the first child that fails, returning false without
     * deleting the rest or the folder itself. A missing path still reaches file.delete, which
     * returns false.
     */
    public static boolean deleteRecursively(File file) {
        boolean ret = false;
        if (file.exists() && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean b = deleteRecursively(new File(file, children[i]));
                if (!b)
                    return false;
            }
        }
        ret = file.delete();

        // Each call, including each nested one, sends its own single-operation batch that removes
        // the media row for this exact path, whether or not the disk delete succeeded.
        ContentResolver contentResolver = TheApplication.getContext().getContentResolver();
        Uri fileUri = MediaStore.Files.getContentUri("external");
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(fileUri);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        builder.withSelection("_data=?", new String[]{file.getPath()});
        builder.withYieldAllowed(true);
        operations.add(builder.build());

        try {
            contentResolver.applyBatch(fileUri.getAuthority(), operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Head indexes 0 to 7 pick a picture from AvatarIconResolver.headIds. Any other value, for
     * example -1, hides the picture and shows a letter badge whose background comes from the
     * sender name.
     */
    private void bindPackAvatar(PackHeaderHolder holder, TransferPackDataBean pack, int headIndex) {
        if (headIndex >= 0 && headIndex < 8) {
            holder.headIcon.setImageResource(AvatarIconResolver.headIds[headIndex]);
            holder.senderLogo.setVisibility(View.GONE);
            holder.headIcon.setVisibility(View.VISIBLE);
        } else {
            holder.headIcon.setVisibility(View.GONE);
            holder.senderLogo.setVisibility(View.VISIBLE);
            int index = AvatarIconResolver.getAvatarIndex(pack.senderName);
            holder.senderLogo.setBackgroundResource(index);
            // Uses the sender name's first character, upper-cased; an empty name throws here.
            holder.senderLogo.setTextCustom(pack.senderName.substring(0, 1).toUpperCase());// 首字母
        }
    }

    /**
     * Removes a header together with its sub-entries and the stored record, then refreshes the
     * list and tells the host screen.
     */
    private void removeGroup(int position, TransferGateDataItemBean item) {
        // The entry just after the group sits at position plus the number of sub-entries plus one.
        // For example, a header at 3 with 2 sub-entries marks position 6, so a following header
        // starts showing its time line.
        int index = item.subItems.size() + position;
        int nextPosition = index + 1;
        if (nextPosition < items.size()) {
            TransferGateDataItemBean nextItem = items.get(nextPosition);
            nextItem.selected = true;
        }
        // The stored record is deleted by the header's tag before the rows leave the list.
        TransferRecordQuery.deleteCreatedAt(context, item.tag);
        // Removal is by object, so a stale position has no effect on which entries are dropped.
        items.remove(item);
        if (item.subItems != null) {
            items.removeAll(item.subItems);
        }
        TransferGateAdapter.this.notifyDataSetChanged();
        // Only a DeviceTransferRecordActivity host is updated: result code 201 when the list is
        // now empty, 202 otherwise, followed by a refresh of its empty state.
        if (activity instanceof DeviceTransferRecordActivity) {
            if (items.size() == 0) {
                ((DeviceTransferRecordActivity) activity).resultCode = 201;
            } else {
                ((DeviceTransferRecordActivity) activity).resultCode = 202;
            }
            ((DeviceTransferRecordActivity) activity).updateEmptyState();
        }
    }

    /**
     * Queues the file for the media-store batch before deleting it, so its media row is removed
     * even when the disk delete fails. Only meaningful inside deleteFilesAsync's task, which
     * clears and then reads the queue.
     */
    public Boolean deleteFileAndRecord(File file) {
        pendingDeleteFiles.add(file);
        return file.delete();
    }

    /**
     * Binds one transfer entry: an optional group head with a progress count, corner and
     * background chosen by its place in the group, a thumbnail, name, size, and a status area set
     * by the item's stage.
     */
    public View getFileItemView(final TransferGateDataItemBean AVGateItem, View convertView, ViewGroup parent) {
        FileItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.transfer_file_item, null);
            holder = new FileItemHolder();
            holder.groupHead = convertView.findViewById(R.id.file_group_head);
            holder.thumb = (ImageView) convertView.findViewById(R.id.img_file_thumb);
            holder.fileName = convertView.findViewById(R.id.tv_file_name);
            holder.fileSize = convertView.findViewById(R.id.tv_file_size);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.icon_transfer_status);
            holder.receiveText = convertView.findViewById(R.id.tv_transfer_receive);
            holder.typeTitle = convertView.findViewById(R.id.file_type_title);
            holder.groupProgressInfo = convertView.findViewById(R.id.file_group_progress_info);
            holder.cornerIcon = (ImageView) convertView.findViewById(R.id.item_transfer_corner);
            holder.progressLayout = convertView.findViewById(R.id.ll_item_transfer_file_progress);
            holder.divider = convertView.findViewById(R.id.transfer_file_item_divider);
            holder.progressFrame = convertView.findViewById(R.id.fl_progress_bar);
            convertView.setTag(holder);
        } else {
            holder = (FileItemHolder) convertView.getTag();
        }

        // File rows must carry a TransferCountBean; the transfer item inside it supplies every
        // value shown.
        final TransferCountBean countBean = (TransferCountBean) AVGateItem.data;
        final TransferItemBean item = countBean.item;

        // The group head shows only on a selected entry with rowIndex above 0. It counts the
        // group's entries whose stage is 200 or 201 and passes that count and the group size to
        // the progress string, wrapped in parentheses.
        if (countBean.selected && countBean.rowIndex > 0) {
            holder.groupHead.setVisibility(View.VISIBLE);
            int typeTitleRes = getTypeTitleRes(item);
            holder.typeTitle.setTextCustom(typeTitleRes);

            List<TransferGateDataItemBean> beanList = countBean.beanList;

            int count = 0;
            for (TransferGateDataItemBean countItem : beanList) {
                TransferCountBean countItemBean = (TransferCountBean) countItem.data;
                if (countItemBean.item.stage == 200
                        || countItemBean.item.stage == 201) {
                    count = count + 1;
                }
            }
            String progressText = TheApplication.getInstance().getResources().getString(R.string.group_transfer_progress, count, beanList.size());
            holder.groupProgressInfo.setTextCustom("(" + progressText + ")");
        } else {
            holder.groupHead.setVisibility(View.GONE);
        }

        // The corner marker appears only on level 0, the first row of a group.
        if (AVGateItem.level == 0) {
            holder.cornerIcon.setVisibility(View.VISIBLE);
        } else {
            holder.cornerIcon.setVisibility(View.GONE);
        }

        // A group with rowIndex up to 1 uses the standalone background; otherwise level 0 gets the
        // top piece, a matching last level the bottom piece, and every other row the middle piece.
        if (countBean.rowIndex <= 1) {
            holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_single_file_bg);
        } else {
            if (AVGateItem.level == 0) {
                holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_top_bg);
            } else if (AVGateItem.level == countBean.rowIndex - 1 || AVGateItem.level == ((countBean.rowIndex - AVGateItem.position) + AVGateItem.position / 4)) {
                holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_bottom_bg);
            } else {
                holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_mid_bg);
            }
        }

        // Set on both branches because a recycled view may carry margins from a row of the other
        // kind.
        if (countBean.rowIndex <= 1) {
            ((RelativeLayout.LayoutParams) holder.progressFrame.getLayoutParams()).topMargin = smallMargin;
            ((RelativeLayout.LayoutParams) holder.progressFrame.getLayoutParams()).bottomMargin = smallMargin;
        } else {
            ((RelativeLayout.LayoutParams) holder.progressFrame.getLayoutParams()).topMargin = 0;
            ((RelativeLayout.LayoutParams) holder.progressFrame.getLayoutParams()).bottomMargin = 0;
        }

        // The divider shows only on the group's last entry by position whose level is not rowIndex
        // - 1.
        if (countBean.rowIndex - 1 != AVGateItem.level && AVGateItem.position == countBean.beanList.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // Percentage for the progress bar, with startTime as the total and endTime as the amount
        // done. For example, 500 of 2000 gives 25; a zero total leaves 0 and avoids dividing by
        // zero.
        int btProcess = 0;
        if (item.startTime != 0)
            btProcess = (int) (100.0 * item.endTime / item.startTime);

        // Thumbnail for a file row is loaded from parentPath, while picture cells use getFilePath.
        loadThumbnail(item.parentPath, item.type, holder.thumb, item.stage, item.mode, item.getFileCount());

        holder.fileName.setTextCustom(item.rootPath.trim());

        // The size label formats startTime, the same total used for the percentage above.
        String fileSize = Formatter.formatFileSize(context, item.startTime);

        if (item.mode == 1)
            holder.fileSize.setTextCustom(fileSize);
        else
            holder.fileSize.setTextCustom(fileSize);

        // The action label opens the item the same way a tap on the whole row does.
        holder.receiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileOrFolder(item);
            }
        });

        // Made visible first so every stage that shows the icon only has to set its image; the
        // other stages hide it again.
        holder.statusIcon.setVisibility(View.VISIBLE);
        // Stages 100 and 101 show a clock, 102 and 103 a progress bar, 200 an action label, 201 a
        // completed icon, and 205 and 206 a failure icon. A 206 entry with zero startTime shows
        // the completed icon instead; 202 to 204 and any other value show nothing.
        switch (item.stage) {
            case 100:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
                holder.statusIcon.setImageResource(R.drawable.time);
                break;
            case 101:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
                holder.statusIcon.setImageResource(R.drawable.time);
                break;
            case 102:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(btProcess);
                holder.statusIcon.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
                break;
            case 103:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(btProcess);
                holder.statusIcon.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
                break;
            case 200:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                int actionText = getActionTextRes(item);
                // A result of 0 hides the label, though getActionTextRes as written always returns
                // a string resource.
                if (actionText == 0) {
                    holder.receiveText.setVisibility(View.GONE);
                } else {
                    holder.receiveText.setVisibility(View.VISIBLE);
                    holder.receiveText.setTextCustom(actionText);
                }
                break;
            case 201:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
                // Called only for its side effect: for app items it records in item.position
                // whether the install label applies.
                getActionTextRes(item);
                holder.statusIcon.setImageResource(R.drawable.transfer_complete);
                break;
            case 202:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
            case 203:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
            case 204:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
            case 205:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
                holder.statusIcon.setImageResource(R.drawable.delivery_failure);
                break;
            case 206:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
                holder.statusIcon.setImageResource(R.drawable.delivery_failure);
                if (item.startTime == 0)
                    holder.statusIcon.setImageResource(R.drawable.transfer_complete);
                break;
            default:
                holder.progressBar.setVisibility(View.GONE);
                holder.receiveText.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
        }

        // Only stages 200 and 201 are tappable. The listener is cleared otherwise so a recycled
        // view never opens the item it showed before.
        if (item.stage == 201 || item.stage == 200) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.parentPath == null) {
                    }
                    openItem(item);
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Binds a row of up to four picture cells from an ItemListBean. The data is recorded in
     * picRowGroups under this position so that deleting the header just before it can find the
     * thumbnails.
     */
    public View getPicRowView(final int position, TransferGateDataItemBean AVGateItem, View convertView, ViewGroup parent) {
        PicRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.transfer_pic_row_item, null);
            holder = new PicRowHolder();
            holder.layoutPic1 = convertView.findViewById(R.id.rl_pic_01);
            holder.layoutPic2 = convertView.findViewById(R.id.rl_pic_02);
            holder.layoutPic3 = convertView.findViewById(R.id.rl_pic_03);
            holder.layoutPic4 = convertView.findViewById(R.id.rl_pic_04);

            holder.imgAlbum1 = convertView.findViewById(R.id.album_01);
            holder.imgAlbum2 = convertView.findViewById(R.id.album_02);
            holder.imgAlbum3 = convertView.findViewById(R.id.album_03);
            holder.imgAlbum4 = convertView.findViewById(R.id.album_04);

            holder.imgPic1 = convertView.findViewById(R.id.pic_01);
            holder.imgPic2 = convertView.findViewById(R.id.pic_02);
            holder.imgPic3 = convertView.findViewById(R.id.pic_03);
            holder.imgPic4 = convertView.findViewById(R.id.pic_04);

            holder.groupHead = convertView.findViewById(R.id.file_group_head);
            holder.typeTitle = convertView.findViewById(R.id.file_type_title);
            holder.progressInfo = convertView.findViewById(R.id.file_group_progress_info);
            holder.cornerIcon = (ImageView) convertView.findViewById(R.id.item_transfer_corner);
            holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_transfer_file_progress);
            holder.divider = convertView.findViewById(R.id.transfer_file_item_divider);
            convertView.setTag(holder);
        } else {
            holder = (PicRowHolder) convertView.getTag();
        }

        final ItemListBean itemList = (ItemListBean) AVGateItem.data;
        picRowGroups.put(position, itemList); //删除记录时使用该对象
        // The first row of a picture group shows the head, the corner marker and a count of
        // finished items (stage 200 or 201) among all the group's items in otherItems, not only
        // the four in this row.
        if (itemList.selected) {
            holder.groupHead.setVisibility(View.VISIBLE);
            // The title comes from the first item's type, so the row must hold at least one item
            // or get(0) throws.
            int typeTitleRes = getTypeTitleRes(itemList.items.get(0));
            holder.typeTitle.setTextCustom(typeTitleRes);

            List<TransferItemBean> otherItems = itemList.otherItems;
            int count = 0;
            for (TransferItemBean countItem : otherItems) {
                if (countItem.stage == 200
                        || countItem.stage == 201) {
                    count = count + 1;
                }
            }
            String progressText = TheApplication.getInstance().getResources().getString(R.string.group_transfer_progress, count, otherItems.size());
            holder.progressInfo.setTextCustom("(" + progressText + ")");

            holder.cornerIcon.setVisibility(View.VISIBLE);
            // A first row that is also the last (endIndex 1) and not expanded gets the standalone
            // background; otherwise it is the top piece.
            if (itemList.endIndex == 1 && !AVGateItem.expanded) {
                holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_single_file_bg);
            } else {
                holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_top_bg);
            }

        } else {
            holder.groupHead.setVisibility(View.GONE);
            holder.cornerIcon.setVisibility(View.GONE);
            // For later rows, the middle piece is used unless the row is the last one (endIndex -
            // 1 equals startIndex) and not expanded, in which case it closes the group with the
            // bottom piece.
            if (AVGateItem.expanded || itemList.endIndex - 1 != itemList.startIndex) {
                holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_mid_bg);
            } else if (!AVGateItem.expanded && itemList.endIndex - 1 == itemList.startIndex) {
                holder.progressLayout.setBackgroundResource(R.drawable.item_transfer_file_bottom_bg);
            }
        }

        // The divider under a row shows only when the group is expanded and this is its last row.
        if (AVGateItem.expanded && itemList.endIndex - 1 == itemList.startIndex) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // All four cells are reset each bind; INVISIBLE keeps their space so a short last row
        // keeps its columns aligned.
        holder.layoutPic1.setVisibility(View.INVISIBLE);
        holder.layoutPic2.setVisibility(View.INVISIBLE);
        holder.layoutPic3.setVisibility(View.INVISIBLE);
        holder.layoutPic4.setVisibility(View.INVISIBLE);

        holder.imgAlbum1.setVisibility(View.GONE);
        holder.imgAlbum2.setVisibility(View.GONE);
        holder.imgAlbum3.setVisibility(View.GONE);
        holder.imgAlbum4.setVisibility(View.GONE);

        // Cells are filled in order from the row's items, up to four; cells beyond the item count
        // stay invisible.
        if (itemList.items.size() > 0) {
            bindPicCell(holder.layoutPic1, holder.imgAlbum1, holder.imgPic1, itemList, 0);
        }
        if (itemList.items.size() > 1) {
            bindPicCell(holder.layoutPic2, holder.imgAlbum2, holder.imgPic2, itemList, 1);
        }
        if (itemList.items.size() > 2) {
            bindPicCell(holder.layoutPic3, holder.imgAlbum3, holder.imgPic3, itemList, 2);
        }
        if (itemList.items.size() > 3) {
            bindPicCell(holder.layoutPic4, holder.imgAlbum4, holder.imgPic4, itemList, 3);
        }

        return convertView;
    }

    /**
     * Backdrops drawn under a cell holding three or more pictures, picked through the item's
     * shuffled indexes.
     */
    private int[] albumIcons = {
            R.drawable.albums1, R.drawable.albums2, R.drawable.albums3, R.drawable.albums4,
            R.drawable.albums5, R.drawable.albums6, R.drawable.albums7, R.drawable.albums8,
            R.drawable.albums9, R.drawable.albums10};
    /**
     * Backdrops for a cell holding exactly two pictures, picked through the item's shuffled
     * subIndexes.
     */
    private int[] albumMidIcons = {
            R.drawable.albums_mid_1, R.drawable.albums_mid_2, R.drawable.albums_mid_3, R.drawable.albums_mid_4,
            R.drawable.albums_mid_5, R.drawable.albums_mid_6, R.drawable.albums_mid_7, R.drawable.albums_mid_8,
            R.drawable.albums_mid_9, R.drawable.albums_mid_10};

    /**
     * Fills one cell: it drops files whose thumbnail is missing, chooses height and backdrop by
     * how many remain, loads the image and sets the tap action. index is the cell's column, 0 to
     * 3, and also selects the backdrop entry.
     */
    private void bindPicCell(RelativeLayout layout, ImageView imgBg, ImageView imgIcon, ItemListBean itemList, final int index) {
        layout.setVisibility(View.VISIBLE);
        final TransferItemBean item = itemList.items.get(index);
        List<TransferFile> files = new ArrayList<>();
        // The filtered list replaces item.files, so later binds and openPictureGroup see only
        // files whose thumbnail still exists on disk.
        for (int i = 0; i < item.files.size(); i++) {
            File thumbFile = new File(item.files.get(i).getThumbFilePath(item.rootPath, item.mode == 1));
            if (thumbFile.exists())
                files.add(item.files.get(i));
        }
        item.files = files;
        if (item.files.size() > 0) {
            // One remaining file shows a plain tall image, two get the mid-size backdrop, and
            // three or more get the full backdrop, each offset by the divider width.
            if (item.files.size() == 1) {
                layout.setBackgroundResource(0);
                imgIcon.getLayoutParams().height = singlePicHeight;
            } else if (item.files.size() == 2) {
                // Built once per item with a random length argument from 4 to 10 and then kept on
                // the item, so the backdrop does not change on every rebind.
                if (item.subIndexes == null)
                    item.subIndexes = TransferUtils.shuffledIndices(new Random().nextInt(7) + 4);

                imgBg.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) imgBg.getLayoutParams()).bottomMargin = dividerWidth * 2;
                imgBg.setBackgroundResource(albumMidIcons[item.subIndexes[index]]);
                imgIcon.getLayoutParams().height = multiPicHeight;
            } else {
                if (item.indexes == null)
                    item.indexes = TransferUtils.shuffledIndices(new Random().nextInt(7) + 4);

                imgBg.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) imgBg.getLayoutParams()).bottomMargin = dividerWidth;
                imgBg.setBackgroundResource(albumIcons[item.indexes[index]]);
                imgIcon.getLayoutParams().height = multiPicHeight;
            }
        } else {
            // With no thumbnails left the cell falls back to the tall plain image, loaded below
            // from the item's own path.
            layout.setBackgroundResource(0);
            imgIcon.getLayoutParams().height = singlePicHeight;
        }
        // Thumbnail for a picture cell is loaded from getFilePath, while file rows use parentPath.
        loadThumbnail(item.getFilePath(), item.type, imgIcon, item.stage, item.mode, item.getFileCount());

        // Only stages 200 and 201 open the picture group; other stages clear the listener so a
        // recycled cell does nothing.
        if (item.stage == 201 || item.stage == 200) {
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPictureGroup(item);
                }
            });
            layout.setVisibility(View.VISIBLE);
        } else {
            imgIcon.setOnClickListener(null);
        }
    }

    /**
     * A single file or no files opens the image viewer on getFilePath. Several files open
     * PictureListActivity with the file list, the mode and rootPath as the group name.
     */
    private void openPictureGroup(final TransferItemBean item) {
        if (item.files.size() > 0) {
            if (item.files.size() == 1) {
                // The first file's path is overwritten with the item's path before viewing.
                item.files.get(0).path = item.getFilePath();
                ArrayList<String> picList = new ArrayList<String>();
                picList.add(item.getFilePath());
                RecentImageActivity.start(activity, picList, 0, true);
            } else {
                Intent intent = new Intent(activity, PictureListActivity.class);
                if (item.files.size() == 0) {
                    List<TransferFile> fileList = new ArrayList<>();
                    fileList.add(new TransferFile());
                    intent.putParcelableArrayListExtra("key_data_list", (ArrayList<? extends Parcelable>) fileList);
                } else {
                    intent.putParcelableArrayListExtra("key_data_list", (ArrayList<? extends Parcelable>) item.files);
                }
                intent.putExtra("key_is_send", item.mode);
                intent.putExtra("key_group_name", item.rootPath);
                activity.startActivity(intent);
            }
        } else {
            ArrayList<String> picList = new ArrayList<String>();
            picList.add(item.getFilePath());
            RecentImageActivity.start(activity, picList, 0, true);
        }
    }

    /**
     * Both the row tap and the action label end up in openFileOrFolder.
     */
    private void openItem(TransferItemBean item) {
        openFileOrFolder(item);
    }

    /**
     * Type -1 opens the folder browser on parentPath. Otherwise the low four bits decide: 5 means
     * an archive or generic view intent, and anything else means the APK dialog or the default
     * opener.
     */
    private void openFileOrFolder(TransferItemBean item) {
        if (item.type == -1) {
            String filePath = item.parentPath;
            // 打开文件夹
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("param_path", filePath);
            intent.putExtra("param_request", 100);
            intent.putExtra("param_isdir", true);
            activity.startActivity(intent);
        } else {
            if ((item.type & 0x0f) == 5) {
                String filePath = item.parentPath;
                File file = new File(filePath);
                // Archives and compressed files show the detail dialog instead of leaving the app.
                if (ArchiveChecker.isArchive(file) || ArchiveChecker.isCompressedFile(file)) {
                    new ZipFileDetailDialog(activity, new BaseDataBean(file)).show();
                } else {
                    Intent intent = FileUtils.getViewIntent(filePath);
                    // Checking resolveActivity first avoids ActivityNotFoundException and shows a
                    // toast when no app can view the file.
                    if (intent != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // The APK check runs on the actual file, whatever the type bits say.
                if (ApkFileUtils.isApkFile(new File(item.parentPath))) {
                    ApkFileUtils.showMessageDialog(activity, item.parentPath);
                } else {
                    FileUtils.openFile(activity, new File(item.parentPath));
                }
            }
        }
    }

    /**
     * Maps the low four bits of type to a group title: 1 picture, 2 video, 3 music, 4 app, 5
     * archive, 15 folder, and any other value the document title.
     */
    private static int getTypeTitleRes(TransferItemBean item) {
        int typeTitleRes;
        switch (item.type & 0x0f) {
            case 1:
            case 17: {
                typeTitleRes = R.string.type_picture;
                break;
            }
            case 2: {
                typeTitleRes = R.string.type_video;
                break;
            }
            case 3: {
                typeTitleRes = R.string.type_music;
                break;
            }
            case 4: {
                typeTitleRes = R.string.type_app;
                break;
            }
            case 5: {
                typeTitleRes = R.string.type_zip;
                break;
            }
            case 15: {
                typeTitleRes = R.string.type_folder;
                break;
            }
            default:
                typeTitleRes = R.string.file_type_doc_title;
                break;

        }
        return typeTitleRes;
    }

    /**
     * Returns the action label for a finished item: play for types 2 and 3, open by default, and
     * for type 4 either open or install. The app case stores its outcome in item.position (1 open,
     * 2 install), so ApkUtils.isWhitelisted runs at most once per item.
     */
    private int getActionTextRes(TransferItemBean item) {
        int actionIdRes = R.string.record_bottom_dialog_open;
        switch (item.type & 0x0f) {
            case 2: {
                actionIdRes = R.string.record_bottom_dialog_play;
                break;
            }
            case 3: {
                actionIdRes = R.string.record_bottom_dialog_play;
                break;
            }
            case 4: {
                if (item.position == 1) {
                    break;
                } else if (item.position == 2) {
                    actionIdRes = R.string.record_bottom_dialog_install;
                    break;
                } else if (ApkUtils.isWhitelisted(item.parentPath, TheApplication.getInstance())) {
                    item.position = 1;
                    break;
                } else {
                    item.position = 2;
                    actionIdRes = R.string.record_bottom_dialog_install;
                    break;
                }

            }
            default:
                break;

        }
        return actionIdRes;
    }

    /**
     * Sets the thumbnail by the low four bits of type and by stage; a null ImageView leaves
     * everything untouched.
     */
    private void loadThumbnail(String filePath, int type, ImageView thumb, int stage, int mode, int count) {
        if (thumb != null) {
            switch (type & 0x0f) {
                case 1:
                // Pictures at stage 200 or 201 load from disk through Glide with the photo icon on
                // error. A missing path, a missing file or an exception shows the deleted-file
                // icon, and other stages show the type icon.
                case 17: {
                    if (stage == 201
                            || stage == 200) {
                        if (filePath != null) {
                            File file = new File(filePath);
                            try {
                                if (file.exists()) {
                                    Glide.with(TheApplication.getContext()).load(filePath).error(R.drawable.file_type_photo).into(thumb);
                                } else {
                                    thumb.setImageResource(R.drawable.ic_deletefile);
                                }
                            } catch (Exception e) {
                                thumb.setImageResource(R.drawable.ic_deletefile);
                            }
                        } else {
                            thumb.setImageResource(R.drawable.ic_deletefile);
                        }
                    } else {
                        thumb.setImageResource(FileUtils.getTypeIconByKey(type));
                    }
                    break;
                }
                case 2: {
                    if (stage == 201
                            || stage == 200) {
                        try {
                            if (filePath == null) {
                                thumb.setImageResource(FileUtils.getTypeIconByKey(type));
                            } else {
                                // Finished videos load as a bitmap, centre-cropped and then
                                // watermarked, with a folder placeholder and no disk cache, so the
                                // frame is decoded from the file each time it is not in memory.
                                Glide.with(TheApplication.getContext())
                                        .load(new File(filePath))
                                        .asBitmap()
                                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CenterCrop(TheApplication.getContext()), new WatermarkTransformation(TheApplication.getContext())})
                                        .placeholder(R.drawable.icon_video_folder)
                                        .skipMemoryCache(false)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(thumb);
                            }
                        } catch (Exception e) {
                            thumb.setImageResource(FileUtils.getTypeIconByKey(type));
                        }

                    } else {
                        thumb.setImageResource(FileUtils.getTypeIconByKey(type));
                    }
                    break;
                }
                case 3: {
                    thumb.setImageResource(FileUtils.getTypeIconByKey(type));
                    break;
                }
                case 4: {
                    // App items show the APK's own icon when mode is 1 or the stage is 200; an
                    // empty path, an exception or any other case shows the generic app icon.
                    if (mode == 1 || stage == 200) {
                        if (!TextUtils.isEmpty(filePath)) {
                            if (filePath == null) {
                                thumb.setImageResource(R.drawable.app_icon);
                            } else {
                                try {
                                    ImageLoader2.getInstance().loadApkIcon(filePath, thumb, R.drawable.app_icon_default);
                                } catch (Exception e) {
                                    thumb.setImageResource(R.drawable.app_icon);
                                }
                            }
                        } else {
                            thumb.setImageResource(R.drawable.app_icon);
                        }
                    } else {
                        thumb.setImageResource(R.drawable.app_icon);
                    }
                    break;
                }
                case 7: {
                    thumb.setImageResource(FileUtils.getTypeIconByKey(type));
                    break;
                }
                case 15: {
                    thumb.setImageResource(FileUtils.getTypeIconByKey(type));
                    break;
                }
                default:
                    thumb.setImageResource(FileUtils.getTypeIconByKey(type));
                    break;
            }
        }
    }

    /**
     * Returns true, though getChildrenCount is always 0, so no child row exists to select.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Both formats use the default locale and are used only from getPackHeaderView on the UI
     * thread.
     */
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM dd,yyyy");
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Files deleted by the current deleteFilesAsync task, waiting for their media-store rows to be
     * removed in one batch.
     */
    private List<File> pendingDeleteFiles = new ArrayList<>();

    /**
     * Does not notify; the list shows the change only after a later notifyDataSetChanged.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Views of a pack header, cached in the header view's tag; senderLogo is the letter badge and
     * headIcon the picture avatar, and bindPackAvatar shows exactly one of them.
     */
    public class PackHeaderHolder {
        public MyFiletransfer senderName;
        public MyFiletransfer senderLogo;
        public MyFiletransfer receiverName;
        public MyFiletransfer packFilesInfo;
        public RelativeLayout timeLayout;
        public MyFiletransfer timeText;
        public ImageView moreIcon;
        public ImageView headIcon;
    }

    /**
     * Views of a file row, cached in its tag. progressLayout takes the group background piece and
     * progressFrame the margins that differ for a standalone row.
     */
    public class FileItemHolder {
        View groupHead;
        ImageView thumb;
        MyFiletransfer fileName, fileSize, receiveText, typeTitle, groupProgressInfo;
        ProgressBar progressBar;
        ImageView statusIcon;
        ImageView cornerIcon;
        RelativeLayout progressLayout, progressFrame;
        View divider;
    }

    /**
     * Views of a picture row: four cells, each with a layout, an album backdrop and an image, plus
     * the group head, corner marker, background and divider shared with file rows.
     */
    public class PicRowHolder {
        View groupHead;
        RelativeLayout layoutPic1, layoutPic2, layoutPic3, layoutPic4;
        ImageView imgAlbum1, imgAlbum2, imgAlbum3, imgAlbum4;
        ImageView imgPic1, imgPic2, imgPic3, imgPic4;
        MyFiletransfer typeTitle, progressInfo;
        ImageView cornerIcon;
        LinearLayout progressLayout;
        View divider;
    }

}
