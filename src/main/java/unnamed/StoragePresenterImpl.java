package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.my.file.free.function.recent.RecentImageActivity;
import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.util.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The file browser's logic behind StorageFragment and PathPickerDialog: the storage roots, the
 * folder shown and its sorted listing, the selection, and the paste into the folder shown.
 *
 * getMode() answers the browser's mode: 0 browsing, 1 selecting, 2 choosing where the
 * copied / cut files go. The view's callbacks: onFilesReady (listing), onModeChanged (mode
 * changed), postSelectionState (selection changed), enableActions / disableActions (selection
 * non-empty / empty), exitSelectionMode (selection left), showGridStyle / showListStyle (grid /
 * list), showNotEnoughSpace (no room to paste).
 *
 * Bundle keys: "param_path" (folder to open, or a file / folder+"xx" with "TARGET" whose folder is
 * opened), "param_paths" (roots to show instead of the storage volumes), "param_file_type" (the
 * file type reported with operations), "param_isdirectory" (list folders only).
 *
 * As a GlobalData listener it reloads the listing after every finished file operation.
 */
public class StoragePresenterImpl extends GlobalData implements FileListContract.FileListView {

    static final int MODE_BROWSE = 0;
    static final int MODE_SELECT = 1;
    static final int MODE_PASTE = 2;
    private static final String KEY_GRID = "key_storage_grid_style";

    private final FileListContract.FileTask view;
    private final FileListContract.FragmentHost host;
    /** One list for the presenter's life: the adapters keep it to tell root rows. */
    private final ArrayList<File> roots = new ArrayList<>();
    private final ArrayList<File> selected = new ArrayList<>();
    private List<File> items = new ArrayList<>();
    private File currentDir;
    private String startPath;
    private boolean startAtParent;
    private int fileType;
    private boolean foldersOnly;
    private int mode = MODE_BROWSE;
    private boolean destroyed;

    private final FileClipboard.PasteListener pasteListener = new FileClipboard.PasteListener() {
        @Override
        public void onInsufficientSpace(long needToFreeSpace) {
            view.showNotEnoughSpace(needToFreeSpace);
        }

        @Override
        public void onFileProcessed(File file) {
            onDataChanged();
        }
    };

    public StoragePresenterImpl(FileListContract.FileTask view, FileListContract.FragmentHost host) {
        this.view = view;
        this.host = host;
        String[] volumes = FileUtils.getStorageVolumePaths(host.getContext());
        if (volumes != null) {
            for (String volume : volumes) {
                roots.add(new File(volume));
            }
        } else {
            roots.add(Environment.getExternalStorageDirectory());
        }
        EventBus.getDefault().register(this);
        GlobalFileManager.getInstance().addListener(this);
    }

    @Override
    public void restoreState(Bundle state) {
        if (state == null) {
            return;
        }
        String[] paths = state.getStringArray("param_paths");
        if (paths != null && paths.length > 0) {
            roots.clear();
            for (String path : paths) {
                roots.add(new File(path));
            }
        }
        startPath = state.getString("param_path");
        startAtParent = state.getBoolean("TARGET", false);
        fileType = state.getInt("param_file_type", 0);
        foldersOnly = state.getBoolean("param_isdirectory", false);
    }

    public void load() {
        refresh();
    }

    /**
     * Opens the start folder: the one asked for, else the only root, else the list of roots.
     */
    @Override
    public void refresh() {
        if (PreferenceCache.getInstance(host.getContext()).getBoolean(KEY_GRID, false)) {
            view.showGridStyle();
        }
        if (!TextUtils.isEmpty(startPath)) {
            File start = new File(startPath);
            if (startAtParent || !start.isDirectory()) {
                start = start.getParentFile();
            }
            if (start != null && start.isDirectory()) {
                openDir(start);
                return;
            }
        }
        if (roots.size() == 1) {
            openDir(roots.get(0));
        } else {
            showRoots();
        }
    }

    private void showRoots() {
        currentDir = null;
        items = new ArrayList<>(roots);
        view.onFilesReady(items, null);
        postPath();
    }

    private void openDir(File dir) {
        currentDir = dir;
        Comparator<File> comparator = FileClipboard.getInstance().getComparator();
        if (comparator == null) {
            comparator = FileUtils.NAME_ASC_ALT;
        }
        ArrayList<File> list = sorted(dir.listFiles(FileUtils.VISIBLE_DIR_FILTER), comparator);
        if (!foldersOnly) {
            list.addAll(sorted(dir.listFiles(FileUtils.VISIBLE_FILE_FILTER), comparator));
        }
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (!list.contains(selected.get(i))) {
                selected.remove(i);
            }
        }
        items = list;
        view.onFilesReady(new ArrayList<>(list), dir);
        postPath();
    }

    private static ArrayList<File> sorted(File[] files, Comparator<File> comparator) {
        ArrayList<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, comparator);
        return list;
    }

    /**
     * The home screen's "New folder" creates in the folder its browser shows.
     */
    private void postPath() {
        if (view instanceof StorageFragment) {
            EventBus.getDefault().post(new StringHolder(getCurrentPath()));
        }
    }

    private void reload() {
        if (destroyed) {
            return;
        }
        if (currentDir == null) {
            showRoots();
        } else if (currentDir.isDirectory()) {
            openDir(currentDir);
        } else {
            refresh();
        }
    }

    public String getCurrentPath() {
        return currentDir == null ? "" : currentDir.getAbsolutePath();
    }

    // ---- navigation ----

    /**
     * A row of the picker or a root of the storage popup: folders open, files do nothing.
     */
    @Override
    public void open(File file, Object pendingData) {
        if (file != null && file.isDirectory()) {
            openDir(file);
        }
    }

    /**
     * A tap on a row: a folder opens, an image opens the viewer over the folder's images, any
     * other file opens by its type.
     */
    @Override
    public void onItemClick(List<File> imageFiles, Object pendingData, File file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            openDir(file);
            return;
        }
        Activity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        int index = imageFiles == null ? -1 : imageFiles.indexOf(file);
        if (index >= 0) {
            ArrayList<String> paths = new ArrayList<>();
            for (File image : imageFiles) {
                paths.add(image.getAbsolutePath());
            }
            RecentImageActivity.startPreview(activity, paths, index);
        } else {
            FileUtils.openFile(activity, file);
        }
    }

    /**
     * A crumb of the path bar (the fragment's).
     */
    @Override
    public void onCrumbClick(String crumb) {
        openCrumb(crumb);
    }

    /**
     * A crumb of the path bar: the first crumb is the root, each later one a folder name on the
     * way to the folder shown.
     */
    public void openCrumb(String crumb) {
        if (currentDir == null) {
            return;
        }
        File root = rootOf(currentDir);
        if (root == null) {
            return;
        }
        String relative = currentDir.getAbsolutePath().substring(root.getAbsolutePath().length());
        File dir = root;
        for (String part : relative.split(File.separator)) {
            if (part.isEmpty()) {
                continue;
            }
            dir = new File(dir, part);
            if (part.equals(crumb)) {
                openDir(dir);
                return;
            }
        }
        openDir(root);
    }

    private File rootOf(File dir) {
        String path = dir.getAbsolutePath();
        for (File root : roots) {
            String rootPath = root.getAbsolutePath();
            if (path.equals(rootPath) || path.startsWith(rootPath + File.separator)) {
                return root;
            }
        }
        return null;
    }

    /**
     * The path bar's least number of crumbs: Back goes up while there are more.
     */
    @Override
    public int getMinCrumbCount() {
        return 1;
    }

    /**
     * Back: one folder up; from a root, to the list of roots when there are several.
     */
    @Override
    public void goUp() {
        if (currentDir == null) {
            return;
        }
        if (roots.contains(currentDir) || rootOf(currentDir) == null) {
            if (roots.size() > 1) {
                showRoots();
            }
        } else {
            openDir(currentDir.getParentFile());
        }
    }

    @Override
    public ArrayList<File> getRoots() {
        return roots;
    }

    // ---- list or grid ----

    /**
     * The style switch passes whether the grid shows now; the other style is taken and kept.
     */
    @Override
    public void switchStyle(boolean gridShown) {
        PreferenceCache.getInstance(host.getContext()).putBoolean(KEY_GRID, !gridShown);
        if (gridShown) {
            view.showListStyle();
        } else {
            view.showGridStyle();
        }
    }

    // ---- selection ----

    @Override
    public int getMode() {
        return mode;
    }

    /**
     * Enters selection mode.
     */
    @Override
    public void enterSelectMode() {
        mode = MODE_SELECT;
        view.onModeChanged();
    }

    /**
     * Leaves selection (or paste) mode; true when there was one to leave.
     */
    @Override
    public boolean exitMode() {
        if (mode == MODE_BROWSE) {
            return false;
        }
        mode = MODE_BROWSE;
        selected.clear();
        view.exitSelectionMode(0);
        return true;
    }

    /**
     * Selects or unselects one file.
     */
    @Override
    public void toggleSelection(File file) {
        if (!selected.remove(file)) {
            selected.add(file);
        }
        onSelectionChanged();
    }

    /**
     * Select all: selects every file shown, or unselects all when all are selected.
     */
    @Override
    public void toggleSelectAll() {
        if (mode != MODE_SELECT || currentDir == null) {
            return;
        }
        boolean all = selected.size() == items.size();
        selected.clear();
        if (!all) {
            selected.addAll(items);
        }
        onSelectionChanged();
    }

    private void onSelectionChanged() {
        view.onPrepare();
        if (selected.isEmpty()) {
            view.disableActions();
        } else {
            view.enableActions();
        }
        view.postSelectionState();
    }

    @Override
    public boolean isSelected(File file) {
        return selected.contains(file);
    }

    /**
     * A copy: operations keep their list while the selection changes.
     */
    @Override
    public ArrayList<File> getSelectedFiles() {
        return new ArrayList<>(selected);
    }

    /**
     * The number of files shown, the "of" in "3 of 10 selected".
     */
    @Override
    public int getShownCount() {
        return currentDir == null ? 0 : items.size();
    }

    /**
     * The bottom bar's actions are off while nothing is selected.
     */
    @Override
    public boolean isSelectionEmpty() {
        return selected.isEmpty();
    }

    /**
     * The file type operations report to GlobalFileManager (0: any).
     */
    @Override
    public int getFileType() {
        return fileType;
    }

    // ---- operations ----

    /**
     * Copy started (files in FileClipboard): choose where they go.
     */
    @Override
    public void startCopy() {
        mode = MODE_PASTE;
        view.onModeChanged();
    }

    /**
     * Cut started: the same.
     */
    @Override
    public void startCut() {
        startCopy();
    }

    /**
     * Renamed: leaves selection and shows the new name.
     */
    @Override
    public void onRenamed() {
        exitMode();
        reload();
    }

    /**
     * Deleted: leaves selection and drops the deleted files.
     */
    @Override
    public void onDeleted() {
        exitMode();
        reload();
    }

    /**
     * The picker pasted: leaves paste mode. The listing follows when the paste is done.
     */
    @Override
    public void onPasted() {
        exitMode();
    }

    /**
     * The picker made a folder.
     */
    @Override
    public void onFolderCreated() {
        reload();
    }

    /**
     * Pastes the files in FileClipboard into the folder shown; a started paste empties the
     * clipboard.
     */
    public void performAction() {
        String dest = getCurrentPath();
        if (TextUtils.isEmpty(dest)) {
            return;
        }
        if (FileClipboard.getInstance().paste(dest, fileType, pasteListener)) {
            FileClipboard.getInstance().clearCopyFiles();
            FileClipboard.getInstance().clearCutFiles();
        }
    }

    /**
     * The paste bar's "Paste".
     */
    @Override
    public void paste() {
        performAction();
        exitMode();
    }

    /**
     * The paste bar's "Cancel": the clipboard is dropped.
     */
    @Override
    public void cancelPaste() {
        FileClipboard.getInstance().clearCopyFiles();
        FileClipboard.getInstance().clearCutFiles();
        exitMode();
    }

    /**
     * Back on screen, or a file operation finished: the listing is read again.
     */
    @Override
    public void onDataChanged() {
        reload();
    }

    @Override
    public void notifyDataChanged() {
        view.onPrepare();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortChanged(SortChangedEvent event) {
        reload();
    }

    @Override
    public void destroy() {
        destroyed = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        GlobalFileManager.getInstance().removeListener(this);
    }
}
