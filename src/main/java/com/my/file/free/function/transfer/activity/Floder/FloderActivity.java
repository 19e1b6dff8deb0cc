/*
 * Lets the user browse storage volumes folder by folder and pick files to send. A stack of File
 * objects holds the chain from a volume root down to the folder on screen. Every navigation step
 * edits that stack and restarts loader 7. onCreateLoader lists the stack's top entry, and
 * onLoadFinished passes the result to the file adapter and rebuilds the breadcrumb strip from the
 * same entry. Breadcrumb taps and the back key cut the stack back to an ancestor. The title's
 * selected count follows SelectionState events from the event bus.
 */
package com.my.file.free.function.transfer.activity.Floder;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.function.transfer.SelectionState;
import com.my.file.free.function.transfer.TransferSelectionManager;
import com.my.file.free.function.transfer.activity.SendBaseActivity;
import com.my.file.free.ui.view.SearchTitleListener;
import com.my.file.free.ui.view.SearchTitleView;
import com.my.file.free.ui.widget.HorizontalListView;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.FileClipboard;
import unnamed.FileListLoader;
import unnamed.PreferenceCache;

public class FloderActivity extends SendBaseActivity implements
        LoaderManager.LoaderCallbacks<List<File>> {
    /**
     * Used only for the delayed no-ad dialog, so onDestroy can cancel a post that is still
     * pending.
     */
    private final Handler noAdHandler = new Handler();
    private ImageView diskIcon;
    private ImageView pathIcon;
    private StorageFileAdapter fileAdapter;
    /**
     * Bottom entry is a storage root and the top entry is the folder being listed. While the stack
     * is empty, onFilesLoaded discards results, so nothing is shown.
     */
    private Stack<File> pathStack = new Stack<>();
    private HorizontalListView dirList;
    /**
     * Filled once by initRoots. Used to turn absolute paths into breadcrumb labels and to turn
     * root labels back into paths.
     */
    private ArrayList<File> storageRoots = new ArrayList<>();
    private RecyclerView fileList;
    private SearchTitleView titleView;
    private LoaderManager loaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderManager = getSupportLoaderManager();
        setContentView(R.layout.transfer_floder_storage);
        if (!ImageLoader2.getInstance().isRegistered(this)) {
            ImageLoader2.getInstance().register(this);
        }
        TheApplication.getEventBus().register(this);
        titleView = (SearchTitleView) findViewById(R.id.search_title);
        titleView.setTitleName(getText(R.string.main_storage_title));
        titleView.setSortVisibility(false);
        titleView.setDisplayVisibility(false);
        titleView.setSelectedCount(String.valueOf(TransferSelectionManager.getInstance()
                .loadChildrenList()));
        titleView.setClickCallBack(new SearchTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                FloderActivity.this.finish();
            }
        });
        diskIcon = (ImageView) findViewById(R.id.iv_main_storage_disk);
        pathIcon = (ImageView) findViewById(R.id.iv_select_path);
        dirList = (HorizontalListView) findViewById(R.id.lv_dirs);
        fileList = (RecyclerView) findViewById(R.id.lv_main_storage_list);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSend();
            }
        });
        // Order matters. initList creates fileAdapter and seeds pathStack. openTransferProgress
        // then sets the adapter's listener and starts the loader, which reads the stack.
        initList();
        openTransferProgress();
        refreshList();
    }

    /**
     * Schedules the no-ad dialog one second later when the intent asks for it, but only while the
     * stored flag is unset. The flag is written before the post, so later launches skip the dialog
     * even if this activity is destroyed before it appears.
     */
    public void refreshList() {
        boolean isShowedNoAd=PreferenceCache.getInstance(this).getBoolean("SHOW_NOADDIALOG",false);
        boolean needShowNoAdDialog=getIntent().getBooleanExtra(NoAdDialogManager.needShowNoAdKey,false);
        if(!isShowedNoAd&&needShowNoAdDialog){
            PreferenceCache.getInstance(this).putBoolean("SHOW_NOADDIALOG",true);
            noAdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoAdDialogManager manager=new NoAdDialogManager();
                    manager.showDialog(FloderActivity.this);
                }
            },1000);
        }
    }

    private void openTransferProgress() {
        // Loader id 7 must match the ids used by restartLoader in updateSendCount and
        // destroyLoader in onDestroy.
        loaderManager.initLoader(7, null, this);
        dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Crumb items are display labels, not files, so logEvent has to map the label back
                // to a stack entry.
                String dir = (String) ((HorizontalListView) parent).getAdapter().getItem(position);
                logEvent(dir);
            }
        });
        fileAdapter.setListener(new StorageFileAdapter.ItemActionListener() {
            @Override
            public void onAction(File file, int state) {
                // In states 0 and 1 a tap navigates into the item, which only works for
                // directories. In any other state the file is dropped from the selection instead.
                if (state == 0 || state == 1) {
                    enterDirectory(file);
                } else {
                    fileAdapter.removeFile(file);
                }
            }
        });
    }

    /**
     * Non-directories are ignored, so tapping the row of a plain file that is unselected or partly
     * selected does nothing.
     */
    private void enterDirectory(File file) {
        if (file.isDirectory()) {
            pathStack.push(file);
            updateSendCount();
        }
    }

    /**
     * Runs on the main thread for every SelectionState posted, including those from
     * StorageFileAdapter and TransferFileAdapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSelectCount(SelectionState state) {
        titleView.setSelectedCount(String.valueOf(TransferSelectionManager.getInstance()
                .loadChildrenList()));
    }

    /**
     * Trims pathStack back to the entry whose path ends at the given crumb label, then reloads.
     * Example: with stack /sd, /sd/A, /sd/A/B and crumb A, the path /sd/A/B does not end with A,
     * so it is cut at indexOf("A")+1 to give /sd/A. The stack then keeps /sd and /sd/A. If the top
     * entry already ends with the label, nothing changes.
     */
    private void logEvent(String folder) {
        if (!pathStack.isEmpty()) {
            // 将存储根目录的显示名换回其绝对路径
            for (File root : storageRoots) {
                // && binds tighter than ||. A root therefore matches when it is internal storage
                // and the label is the internal-storage string, or when the root's name equals the
                // label.
                if (FileUtils.isInternalStorage(getApplicationContext(), root.getAbsolutePath()) && folder
                        .equals(getApplicationContext().getString(R.string.main_internal_storage)) || root.getName().equals(folder)) {
                    folder = root.getAbsolutePath();
                    break;
                }
            }
            String path = pathStack.lastElement().getAbsolutePath();
            if (!path.endsWith(folder)) {
                path = path.substring(0, path.indexOf(folder) + folder.length());
                Stack<File> newStack = new Stack<>();
                // Copies entries from the bottom up to and including the one equal to the cut
                // path. If no entry matches, the whole stack is kept.
                for (File rContainer : pathStack) {
                    newStack.push(rContainer);
                    if (rContainer.getAbsolutePath().equals(path)) {
                        break;
                    }
                }
                pathStack.clear();
                pathStack.addAll(newStack);
                updateSendCount();
            }
        }
    }

    private void initList() {
        // Seeds the stack from the folder last shown, which onFilesLoaded saves in the static
        // lastPath.
        initRoots(TransferSelectionManager.lastPath);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter = new StorageFileAdapter(FloderActivity.this, fromTransferIndex);
        fileList.setAdapter(fileAdapter);
    }

    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle extraArgs) {
        // With an empty stack the loader gets a null path. Otherwise it lists the top folder,
        // sorted by the clipboard's comparator.
        return pathStack.empty() ?
                new FileListLoader(getApplicationContext(), null, FileClipboard.getInstance()
                        .getComparator()) :
                new FileListLoader(getApplicationContext(), pathStack.lastElement().getAbsolutePath(), FileClipboard
                        .getInstance()
                        .getComparator()
                );
    }

    @Override
    public void onLoadFinished(Loader<List<File>> arg0, List<File> files) {
        onFilesLoaded(arg0, files);
    }

    public void onFilesLoaded(Loader<List<File>> arg0, List<File> files) {
        // The top folder is saved in lastPath so the next visit can rebuild the stack from it
        // through initRoots.
        if (files != null && !pathStack.isEmpty()) {
            File currentFolder = pathStack.lastElement();
            TransferSelectionManager.lastPath = currentFolder.getAbsolutePath();
            showFiles(files, currentFolder);
        }
    }

    private void showFiles(List<File> files, File file) {
        if (files != null) {
            fileAdapter.setItems(files);
            updateBreadcrumb(file);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<File>> arg0) {
        showFiles(null, null);
    }

    /**
     * 重新加载当前目录的文件列表及面包屑导航
     */
    public void updateSendCount() {
        loaderManager.restartLoader(7, null, FloderActivity.this);
    }

    /**
     * Turns the folder path into crumb labels. The first root found in the path is replaced by a
     * display name: the internal-storage string for internal storage, otherwise the root's own
     * name. The result is then split on the separator. Example: for internal root R, the folder
     * R/DCIM/Camera becomes the internal label followed by /DCIM/Camera, which gives three crumbs.
     */
    private void updateBreadcrumb(File file) {
        if (file != null) {
            String sdPath = "";
            int i = 0, context_path = 0;
            if (storageRoots != null && storageRoots.size() > 0) {
                int size = storageRoots.size();
                for (i = 0; i < size; i++) {
                    String tempPath = file.getAbsolutePath();
                    String root = storageRoots.get(i).getAbsolutePath();
                    context_path = tempPath.indexOf(root);
                    if (context_path != -1) {
                        if (FileUtils.isInternalStorage(getApplicationContext(), root)) {
                            sdPath = tempPath.replace(root, getString(R.string.main_internal_storage));
                        } else {
                            sdPath = tempPath.replace(root, new File(storageRoots.get(i).getAbsolutePath()).getName());
                        }
                        break;
                    }
                }
            }
            String[] filePath = sdPath.split(File.separator);
            dirList.setVisibility(View.VISIBLE);
            dirList.setAdapter(new CrumbAdapter(Arrays.asList(filePath)));
            // Posted so the scroll runs after the new adapter is laid out. The large offset asks
            // for the far end, where the current folder's crumb sits.
            dirList.post(new Runnable() {
                @Override
                public void run() {
                    dirList.scrollTo(Integer.MAX_VALUE);
                }
            });
        }
    }


    /**
     * Records every volume root, then builds the stack. If a saved path exists it builds the chain
     * of that path's ancestors, otherwise it pushes just the first root. With no volumes the stack
     * stays empty and nothing is listed.
     */
    private void initRoots(String favinfo) {
        boolean noPath = true;
        String[] volumePaths = FileUtils.getStorageVolumePaths(getApplicationContext());
        if (volumePaths != null && volumePaths.length > 0) {
            for (String path : volumePaths) {
                File f = new File(path);
                storageRoots.add(f);
            }
            if (!TextUtils.isEmpty(favinfo)) {
                noPath = false;
                File folder = new File(favinfo);
                pushPathChain(folder);
            }
            if (noPath) {
                pathStack.push(new File(storageRoots.get(0).getAbsolutePath()));
            }
        }
    }

    /**
     * Recurses upward first, so the nearest root ends up at the bottom of the stack. Example: with
     * root /sd and folder /sd/A/B, the stack becomes /sd, /sd/A. The folder itself is pushed only
     * when it is a root.
     */
    private void pushPathChain(File folder) {
        if (isStorageRoot(folder.getAbsolutePath())) {
            pathStack.push(folder);
        } else {
            File parent = folder.getParentFile();
            if (parent != null) {
                if (isStorageRoot(parent.getAbsolutePath())) {
                    pathStack.push(parent);
                } else {
                    pushPathChain(parent);
                    pathStack.push(parent);
                }
            }
        }
    }

    private boolean isStorageRoot(String path) {
        if (storageRoots.size() > 0) {
            for (File root : storageRoots) {
                if (path.equals(root.getAbsolutePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending dialog post so it cannot run against a destroyed activity.
        noAdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        ImageLoader2.getInstance().unregister(this);
        TheApplication.getEventBus().unregister(this);
        loaderManager.destroyLoader(7);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ListAdapter adapter = dirList.getAdapter();
                int count = adapter == null ? 0 : adapter.getCount();
                // Fewer than two crumbs means the list is at a root or nothing has loaded yet, so
                // back falls through to the default handling and leaves the screen.
                if (count < 2) {
                    return super.onKeyDown(keyCode, event);
                }
                // The second-to-last crumb is the parent folder's label. logEvent trims the stack
                // to that folder, and the key is consumed.
                String dir = (String) adapter.getItem(count - 2);
                logEvent(dir);
                return true;
        }
        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
