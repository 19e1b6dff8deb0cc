/*
 * Shows the transfer history exchanged with one peer device, chosen by the MAC address in the
 * launching intent, as an expandable list, and lets the user clear that history. onCreate reads
 * the intent extras and registers a receiver, initViews wires the views and adapter, and
 * loadRecords queries the records asynchronously. Each returned pack goes through showRecords into
 * buildItemGroups, which adds a header, picture rows of four from buildPicRows, and the remaining
 * file items to the shared adapter. The clear dialog walks those adapter items, deletes received
 * files through deleteFile, batch-removes the collected paths from the media store, and sets
 * resultCode so that finish reports it.
 */
package com.my.file.free.function.transfer.activity;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.FinishEvent;
import com.my.file.free.function.transfer.MyFiletransfer;
import com.my.file.free.function.transfer.SerialTaskRunner;
import com.my.file.free.function.transfer.adapter.TransferGateAdapter;
import com.my.file.free.function.transfer.bean.ItemListBean;
import com.my.file.free.function.transfer.bean.PlaceholderBean;
import com.my.file.free.function.transfer.bean.TransferCountBean;
import com.my.file.free.function.transfer.bean.TransferGateDataItemBean;
import com.my.file.free.function.transfer.bean.TransferItemBean;
import com.my.file.free.function.transfer.bean.TransferPackDataBean;
import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.widget.ConfirmDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallbackResult;
import unnamed.ResultCallback;
import unnamed.TransferRecordQuery;
import unnamed.TransferSession;

/**
 * Acts as the click listener for the delete icon; the back icon gets its own anonymous listener in
 * initViews.
 */
public class DeviceTransferRecordActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout emptyLayout;
    private MyFiletransfer emptyText;
    private ProgressBar progressBar;
    private ExpandableListView listView;
    private ImageView deleteButton;
    private TransferGateAdapter adapter;
    /**
     * Receives the grouped result of loadRecords; each inner list is one transfer pack, and every
     * file in it becomes one adapter item.
     */
    private List<List<TransferFile>> records;
    /**
     * Filled by deleteFile and cleared at the start of each confirmed clear, so the media store
     * batch covers only files from the current clear.
     */
    private List<File> deletedFiles = new ArrayList<>();
    /**
     * Static, but assigned from the application context in every onCreate, so it never holds a
     * reference to this activity.
     */
    private static ContentResolver contentResolver;
    private String username;
    private String macAddress;
    private String friendName;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private StopLoading stopLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_transfer_record);
        contentResolver = TheApplication.getAppContext().getContentResolver();
        // Uses the locally saved display name and falls back to the session's user name; the value
        // goes to every pack header built in buildItemGroups.
        username = TheApplication.getInstance().getSharedPreferences("SelfName", Context.MODE_PRIVATE)
                .getString("username",
                        TransferSession.getInstance().getUserName());
        // Selects which device's records loadByMac shows and which ones deleteByMac removes.
        macAddress = getIntent().getStringExtra("macAddress");
        friendName= getIntent().getStringExtra("friendName");
        initContentView();
        ((MyFiletransfer) findViewById(R.id.title)).setTextCustom(friendName);
        IntentFilter filter = new IntentFilter();
        filter.addAction("STOP_LODING");
        stopLoading = new StopLoading();
        // The receiver only hides the spinner, so a "STOP_LODING" broadcast ends the loading
        // indicator even if the query callback never arrives.
        registerReceiver(stopLoading, filter);
        initViews();
        // Must run after initViews, because loadRecords and its callbacks use progressBar,
        // listView and the adapter.
        loadRecords();
    }

    private void initViews(){
        findViewById(R.id.iv_main_action_bar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyText = (MyFiletransfer) findViewById(R.id.tv_empty);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);


        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);

        adapter = new TransferGateAdapter(this);
        listView = (ExpandableListView) findViewById(R.id.expandable_list_view);
        listView.setAdapter(adapter);
    }

    private void loadRecords(){
        // Hides both the list and the empty layout while the query runs, so only the spinner is
        // visible until a callback arrives.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        new TransferRecordQuery(this).loadByMac(new ResultCallback<List<List<TransferFile>>>(){
            @Override
            public void onResult(List<List<TransferFile>> records, CallbackResult result){
               DeviceTransferRecordActivity.this.records = records;
               // Rebuilds the adapter from the records first, so the group count checked by
               // updateEmptyState below reflects the new data.
               showRecords(records);
               progressBar.setVisibility(View.GONE);
               updateEmptyState();
            }
            @Override
            public void onError(String reason) {
                // The callback can arrive after the views are gone, so it bails out early.
                // Otherwise the list is shown and the empty layout stays hidden, even when nothing
                // was loaded.
                if (progressBar == null || listView == null)
                    return;
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
       }, macAddress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(stopLoading);
    }

    public void updateEmptyState(){
        // Visibility depends only on the adapter's group count. When there are no groups, the
        // delete icon is hidden, so a clear cannot start on an empty list.
        if(adapter.getGroupCount() > 0){
            listView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else{
            listView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showRecords(List<List<TransferFile>> records){
        // Clears the adapter first, so a reload replaces the old content instead of appending to
        // it. The adapter is notified once, after every pack has been added.
        adapter.clearItems();

        for(List<TransferFile> file : records){
            buildItemGroups(file);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 把一个打包集合构建为列表项
     * @param files 一个打包集合
     */
    public void buildItemGroups(List<TransferFile> files){
        List<TransferItemBean> picItems = new ArrayList<>();
        List<TransferItemBean> fileItems = new ArrayList<>();

        List<TransferGateDataItemBean> musicItems = new ArrayList<>();
        List<TransferGateDataItemBean> docItems = new ArrayList<>();
        List<TransferGateDataItemBean> videoItems = new ArrayList<>();
        List<TransferGateDataItemBean> unknowItems = new ArrayList<>();
        List<TransferGateDataItemBean> apkItems = new ArrayList<>();

        for(TransferFile f : files){
            TransferItemBean fi = new TransferItemBean();
            // Record fields are stored under other names: packet_id becomes timestamp, name
            // becomes rootPath, and srcPath becomes parentPath. The clear dialog later uses
            // rootPath and parentPath to locate files on disk.
            fi.timestamp = f.packet_id;
            fi.rootPath = f.name;
            fi.mode = f.isSend;
            fi.type = f.fileType;
            fi.stage = f.status;
            // fileSize fills both startTime and endTime.
            fi.startTime = f.fileSize;
            fi.endTime = f.fileSize;
            fi.status = f.wholeStatus;
            fi.parentPath = f.srcPath;
            // Type 17 entries carry a JSON list of pictures, which parseBatchPics unpacks into
            // fi.files before the entry is routed below.
            if(fi.type == 17){
                parseBatchPics(fi, f);
            }
            List<TransferGateDataItemBean> items = null;
            // Types 1 and 17 go to the picture grid and are not wrapped here. Types 2, 3, 4 and -1
            // each get their own list, and any other type falls into apkItems.
            switch (fi.type){
                case 1: picItems.add(fi);break;//图片
                case 2: items = musicItems;break;
                case 3: items = videoItems;break;
                case 4: items = docItems;break;
                case 17: fileItems.add(fi);//批量传图
                    break;

                case -1: items = unknowItems;break;
                default:items = apkItems;break;
            }

            if(items != null){
                // The second argument is true only for the first item of its category. The index
                // is the category's current size, so the third music item in a pack gets index 2.
                TransferCountBean bean = new TransferCountBean(fi, items.size() <= 0, items, files.size(),
                        fi.mode);
                TransferGateDataItemBean item = new TransferGateDataItemBean(
                        TransferGateDataItemBean.TransferGateMsg.TRANSFER_FILE,
                        bean, items.size());
                items.add(item);
            }
        }


        List<TransferGateDataItemBean> finalItems = new ArrayList<>();

        // files.get(0) supplies the direction, time and time-visibility of the whole pack, so an
        // empty pack list would throw IndexOutOfBoundsException.
        TransferPackDataBean packDataBean = new TransferPackDataBean(files, username);
        packDataBean.isSend = files.get(0).isSend;
        TransferGateDataItemBean packItemHeaderBean = new TransferGateDataItemBean(
                TransferGateDataItemBean.TransferGateMsg.TRANSFER_FILE_PACK_HEADER,
                packDataBean,  -1);
        // 设置打包头的时间信息
        packItemHeaderBean.tag = files.get(0).createdTime;
        packItemHeaderBean.selected = files.get(0).showCreatedTime;
        packItemHeaderBean.subItems = finalItems;
        // The header goes in before its children, so the adapter order for one pack is header,
        // picture rows, docs, videos, music, unknown, then the rest.
        adapter.addItem(packItemHeaderBean, false);

        boolean hasOtherItems = false;
        // Batch entries come before single pictures in the grid, because buildPicRows fills rows
        // in list order.
        fileItems.addAll(picItems);
        // 搜集子Item
        List<TransferGateDataItemBean> pics = buildPicRows(fileItems);
        List<TransferGateDataItemBean> others = new ArrayList<>();
        if(docItems.size() > 0 || videoItems.size() > 0 || musicItems.size() > 0
                || unknowItems.size() > 0 || apkItems.size() > 0)
            hasOtherItems = true;
        others.addAll(docItems);
        others.addAll(videoItems);
        others.addAll(musicItems);
        others.addAll(unknowItems);
        others.addAll(apkItems);
        // level numbers the sub-items consecutively, picture rows first. type holds the pack's
        // number of picture entries. For example, 6 pictures and 2 docs give rows 0 and 1, docs at
        // levels 2 and 3, and type 6 on all of them.
        for(int i = 0; i < pics.size(); i++){
            pics.get(i).level = i;
            pics.get(i).type = fileItems.size();
            // expanded is true for every sub-item when the pack has at least one non-picture file.
            pics.get(i).expanded = hasOtherItems;
        }
        for(int i = 0; i < others.size(); i++){
            others.get(i).level = i + pics.size();
            others.get(i).type = fileItems.size();
            others.get(i).expanded = hasOtherItems;
        }
        // subItems follows the same order as the adapter additions below, so the header's children
        // match what the list shows.
        packItemHeaderBean.subItems.addAll(pics);
        packItemHeaderBean.subItems.addAll(others);
        adapter.addItems(pics, false);
        adapter.addItems(docItems, false);
        adapter.addItems(videoItems, false);
        adapter.addItems(musicItems, false);
        adapter.addItems(unknowItems,false);
        adapter.addItems(apkItems,false);
    }


    /**
     * Inner, not static, because it reaches into the activity's progressBar.
     */
    public class StopLoading extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when the JSON could not be parsed (nothing is added) and false otherwise. The
     * caller ignores the return value.
     */
    private boolean parseBatchPics(TransferItemBean itemBean, TransferFile bean){
        JSONArray pics = null;
        try
        {
            pics = new JSONArray(bean.batchPicJsonStr);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // 解析json数据
        if (pics == null)
        {
            return true;
        }
        int length = pics.length();
        // Elements that are not JSON objects are skipped. An element whose fileType is 17 becomes
        // a BatchTransferFile, and a missing fileType counts as 7.
        for (int i = 0; i < length; i++)
        {
            JSONObject obj = pics.optJSONObject(i);
            if(obj != null){
                TransferFile f = obj.optInt("fileType", 7)
                        == 17 ? new BatchTransferFile(obj) : new TransferFile(obj);
                itemBean.files.add(f);
            }
        }
        return false;
    }

    /**
     * Splits the entries into rows of four. For example, 10 entries give row=2, dec=2 and level=3:
     * rows 0 and 1 hold entries 0 to 7, and a third row holds entries 8 and 9. A null or empty
     * input returns an empty list.
     */
    private List<TransferGateDataItemBean> buildPicRows(List<TransferItemBean> rows){
        List<TransferGateDataItemBean> pics = new ArrayList<>();
        if(rows != null && rows.size() > 0){
            int row = rows.size() / 4;
            int dec = rows.size() % 4;
            int level = (int)Math.ceil(rows.size() * 1.0f / 4);
            List<TransferItemBean> beans = new ArrayList<>();
            for(int i = 0; i < row; i++){
                beans.clear();
                beans.add(rows.get(i * 4));
                beans.add(rows.get(i * 4 + 1));
                beans.add(rows.get(i * 4 + 2));
                beans.add(rows.get(i * 4 + 3));
                ItemListBean packListBean = new ItemListBean(beans,
                        rows, i == 0, i, level);
                TransferGateDataItemBean item = new TransferGateDataItemBean(
                        TransferGateDataItemBean.TransferGateMsg.TRANSFER_PIC_ROW,
                        packListBean, i);
                pics.add(item);
            }

            if(dec > 0){
                beans.clear();
                for(int i = 0; i < dec; i++){
                    beans.add(rows.get(row * 4 + i));
                }
                ItemListBean packListBean = new ItemListBean(beans,
                        rows, row == 0, row, level);
                TransferGateDataItemBean item = new TransferGateDataItemBean(
                        TransferGateDataItemBean.TransferGateMsg.TRANSFER_PIC_ROW,
                        packListBean, row);
                pics.add(item);
            }
        }

        return pics;
    }

    @Override
    public void onClick(View v) {
        // Only the delete icon is routed here.
        switch (v.getId()){
            case R.id.iv_delete:
                showClearDialog();
                break;
        }
    }

    private void showClearDialog(){
        ConfirmDialog2 dialog = ConfirmDialog2.newInstance();
        dialog.setMessageRes(R.string.dialog_clear_history_content_deleted)
                .setTitleRes(R.string.dialog_clear_history_title)
                .setCancelButton(R.string.cancel, null)
                .setConfirmButton(R.string.dialog_clear_history_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Record deletion is queued on the serial runner on every confirm, whether
                        // or not files are deleted. It runs off this click, in queue order.
                        SerialTaskRunner.getInstance().enqueue(new Runnable() {
                            @Override
                            public void run() {
                                TransferRecordQuery.deleteByMac(DeviceTransferRecordActivity.this,macAddress);
                            }
                        });
                        // The confirm view's tag decides whether files are deleted too. A null or
                        // false tag removes only the records.
                        Boolean clear = (Boolean) v.getTag();
                        if (clear!=null && clear){
                            deletedFiles.clear();
                            List<TransferGateDataItemBean> all = adapter.getItems();
                            for (int i = 0; i < all.size(); i++) {
                                TransferGateDataItemBean itemBean = all.get(i);
                                if (itemBean == null) {
                                    continue;
                                }
                                if (itemBean.msg == TransferGateDataItemBean.TransferGateMsg.TRANSFER_FILE_PACK_HEADER) {
                                    TransferPackDataBean packBean = (TransferPackDataBean) itemBean.data;
                                    //只删除接收到的文件  自己发送的不做处理
                                    if (packBean == null) {
                                        continue;
                                    }
                                    // Only headers with isSend equal to 0 have their filesPath
                                    // entries deleted.
                                    if (packBean.isSend==0){
                                        List<String> pathList=packBean.filesPath;
                                        for (int j=0;j<pathList.size();j++){
                                            deleteFile(new File(pathList.get(j)));
                                        }
                                    }

                                }else if (itemBean.msg == TransferGateDataItemBean.TransferGateMsg.TRANSFER_PIC_ROW) {
                                    ItemListBean listBean = (ItemListBean) itemBean.data;
                                    if (listBean == null) {
                                        continue;
                                    }
                                    for (int z=0;z<listBean.items.size();z++) {
                                        TransferItemBean transferItemBean=listBean.items.get(z);
                                        if (transferItemBean==null){
                                            continue;
                                        }
                                        if (transferItemBean.files!=null){
                                            List<TransferFile> files=transferItemBean.files;
                                            for (int x=0;x<files.size();x++){
                                                TransferFile transferFile=files.get(x);
                                                //删除照片文件
                                                String path=transferFile.getThumbFilePath(transferItemBean.rootPath
                                                        ,transferItemBean.mode == 1);
                                                File f = new File(path);
                                                if (f.exists()){
                                                    deleteFile(f);
                                                }
                                            }
                                            // After its files are removed, the source directory is
                                            // deleted as well, but only if it is now empty.
                                            File parentFile=getParentPath(transferItemBean.parentPath);
                                            if (parentFile!=null&&parentFile.exists()&&parentFile.listFiles().length==0){
                                                deleteFile(parentFile);
                                            }
                                        }
                                    }
                                }
                            }
                            //删除多媒体库中的记录
                            Uri uri = MediaStore.Files.getContentUri("external");
                            //更新多媒体数据库，先把数据构成批
                            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
                            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
                            // withSelection replaces the selection on each pass, so each built
                            // operation matches exactly one recorded path in the _data column.
                            for (File file : deletedFiles) {
                                builder.withSelection("_data=?", new String[]{file.getPath()});
                                // Allowing yields lets the provider break the batch into smaller
                                // transactions.
                                builder.withYieldAllowed(true);
                                operationList.add(builder.build());
                            }
                            //使用ContentResolver批量更新数据库
                            try {
                                // On any failure the stack trace is printed and the
                                // PlaceholderBean notification is skipped.
                                contentResolver.applyBatch(uri.getAuthority(), operationList);
                                //通知文件已被删除
                                TheApplication.getEventBus().post(new PlaceholderBean());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs whether or not files were deleted: the list empties, the empty
                        // state appears, and finish will report 201.
                        TheApplication.postEvent(new FinishEvent());
                        adapter.clearItems();
                        updateEmptyState();
                        resultCode=201;
                    }
                }).show(getSupportFragmentManager(), "clear");
    }

    //获取文件父目录
    private File getParentPath(String filePath){
        // Returns the directory that contains the last path element. For example, "/a/b/c.jpg"
        // gives "/a/b", and "/a/b/c/" first drops the trailing separator and then gives "/a/b". A
        // null or empty path, or one without a separator, gives null.
        File file=null;
        if (!TextUtils.isEmpty(filePath)){
            if (filePath.endsWith(File.separator)){
                String fp=filePath.substring(0,filePath.length()-1);
                int index=fp.lastIndexOf(File.separator);
                if (index!=-1){
                    fp=fp.substring(0,index);
                    Log.d("CCC", "filePath "+fp);
                    file=new File(fp);
                }
            }else {
                int index=filePath.lastIndexOf(File.separator);
                if (index!=-1){
                    filePath=filePath.substring(0,index);
                    Log.d("CCC", "fipat "+filePath);
                    file=new File(filePath);
                }
            }

        }
        return file;

    }

    /**
     * 删除文件，并记录下来以便更新多媒体数据库
     */
    public Boolean deleteFile(File file) {
        // The file is recorded before the delete is attempted, so its media store entry is removed
        // even if the delete fails. Callers ignore the returned result.
        deletedFiles.add(file);
        return file.delete();
    }
    /**
     * 0 means no result is set; the clear confirmation sets it to 201.
     */
    public int resultCode=0;
    @Override
    public void finish() {
        // A result is passed back only after a clear, so a plain back navigation leaves the
        // default result.
        if (resultCode!=0){
            setResult(resultCode);
        }
        super.finish();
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
