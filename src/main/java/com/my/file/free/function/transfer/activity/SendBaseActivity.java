/*
 * Base for screens that collect a selection and send it to nearby users. onCreate reads the
 * from_transfer, from_transfer_index and from_compress extras and keeps the TransferFileManager
 * singleton. startSend turns the selection held by TransferSelectionManager into TransferFile
 * entries through buildTransferFiles. When the network is unavailable or no user is known, it
 * opens the network search screen. Otherwise it opens the progress screen, and also starts sending
 * to all known users when files are queued. Subclasses override shouldFinishAfterSend to stay open
 * after sending.
 */
package com.my.file.free.function.transfer.activity;

import android.content.Intent;
import android.os.Bundle;

import com.my.file.free.BaseActivity;
import com.my.file.free.function.apkmanager.AppChildBean;
import com.my.file.free.function.transfer.AppEntry;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TUser;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TaskRunner;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public abstract class SendBaseActivity extends BaseActivity {

    protected boolean fromTransfer;
    protected boolean fromCompress;
    protected TransferFileManager transferTaskManager;
    protected String fromTransferIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromTransfer = getIntent().getBooleanExtra("from_transfer", false);
        fromTransferIndex = getIntent().getStringExtra("from_transfer_index");
        fromCompress = getIntent().getBooleanExtra("from_compress", false);
        transferTaskManager = TransferFileManager.getInstance();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Opens SearchNetActivity for a result with connection_entry 1. Used whenever there is no
     * network or no user to send to.
     */
    private void refreshList() {
        Intent intent = new Intent(this, SearchNetActivity.class);
        intent.putExtra("connection_entry", 1);
        startActivityForResult(intent, 0);
    }

    /**
     * Brings the progress screen forward. After 250 ms it drops missing files and sends the whole
     * queued list to every user IpMessenger knows; the cast requires getUserList to return an
     * ArrayList.
     */
    private void updateSendCount() {
        Intent intent = new Intent(this, TransferProgressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                List<TUser> users = IpMessenger.getInstance().getUserList();
                ArrayList<TUser> userList = (ArrayList) users;
                TransferFileManager.getInstance().removeMissingFiles();
                TransferManager.getInstance().sendFilesToUsers(SendBaseActivity.this, userList, TransferFileManager.getInstance().getFileList());
            }
        }, 250L);
    }

    private void openTransferProgress() {
        Intent intent = new Intent(this, TransferProgressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * buildTransferFiles must run first, because the file count checked below comes from what it
     * queued.
     */
    protected void startSend() {
        buildTransferFiles();

        if (IpMessenger.getInstance().isNetworkAvailable()) {
            if (IpMessenger.getInstance().getUserCount() > 0) {
                if (transferTaskManager.getFileCount() > 0) {
                    updateSendCount();
                } else {
                    openTransferProgress();
                }

            } else {
                refreshList();
            }
        } else {
            refreshList();
        }

        // Runs whichever branch was taken, so by default the screen closes even when it only
        // opened the network search.
        if (shouldFinishAfterSend()) {
            finish();
        }


    }

    protected boolean shouldFinishAfterSend() {
        return true;
    }


    /**
     * Images are grouped by parent folder. Every other file, including any child carrying an app
     * bean, is queued at once, keyed by its path.
     */
    public void buildTransferFiles() {
        TransferFile transferFile;
        List<FileChild> list = TransferSelectionManager.getInstance().getChildren();
        // The statistics event fires once per call, and only when something is selected.
        if (list.size() > 0)
            logEvent("c000_trans_send2");
        HashMap<String, ArrayList<TransferFile>> dirfiles = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            FileChild bean = list.get(i);
            transferFile = new TransferFile();
            transferFile.path = bean.fullPath;
            transferFile.name = bean.fileName;
            transferFile.size = bean.fileSize;
            transferFile.fileType = bean.fileType;
            if (transferFile.fileType == BaseDataBean.FLAG_IMAGE) {
                String parent = getParentPath(transferFile.path);
                if (dirfiles.containsKey(parent)) {
                    ArrayList<TransferFile> mList = dirfiles.get(parent);
                    mList.add(transferFile);
                } else {
                    ArrayList<TransferFile> files = new ArrayList<>();
                    files.add(transferFile);
                    dirfiles.put(parent, files);
                }
            } else {
                // Installed apps are sent as their APK: path and size come from the app's
                // sourceDir, and the name gets an .apk suffix, so Notes becomes Notes.apk.
                if (bean.appBean != null) {
                    transferFile.appEntry = new AppEntry(bean.appBean.appInfo,
                            bean.appBean.type.equals(AppChildBean.Type.SYSTEM_APP));
                    transferFile.fileType = BaseDataBean.FLAG_APK;
                    File file = new File(bean.appBean.appInfo.sourceDir);
                    transferFile.path = file.getPath();
                    transferFile.name = bean.fileName + ".apk";
                    transferFile.size = file.length();
                }
                transferTaskManager.putFile(transferFile.path, transferFile);
            }
        }
        //将图片分组
        Set<Map.Entry<String, ArrayList<TransferFile>>> entrys = dirfiles.entrySet();
        for (Map.Entry<String, ArrayList<TransferFile>> entry : entrys) {
            // A folder with two or more selected images becomes one batch, keyed by the folder
            // path and named after its last segment: /sdcard/DCIM gives DCIM. A lone image is
            // queued by itself.
            if (entry.getValue().size() > 1) {
                BatchTransferFile batchTransferFile = new BatchTransferFile(entry.getValue(), 17);
                batchTransferFile.path = batchTransferFile.name = getFileName(entry.getKey());
                transferTaskManager.putFile(entry.getKey(), batchTransferFile);
            } else {
                transferFile = entry.getValue().get(0);
                transferFile.fileType = BaseDataBean.FLAG_IMAGE;
                transferTaskManager.putFile(transferFile.path, transferFile);
            }
        }
    }

    private void logEvent(String s) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = s;
        StatisticsReporter.reportStatistics(bean);
    }

    /**
     * The path must contain a separator. The parent is the text before the last one: /a/b.jpg
     * gives /a.
     */
    public String getParentPath(String path) {
        return path.substring(0, path.lastIndexOf(File.separator));
    }

    /**
     * Returns the text after the last separator, or the whole string when there is none, since
     * lastIndexOf then returns -1.
     */
    public String getFileName(String fullPath) {
        return fullPath.substring(fullPath.lastIndexOf(File.separator) + 1, fullPath.length());
    }


}
