/*
 * Controls browsing folders inside one archive and extracting a selection from it. open sets the
 * root to the archive's file name and starts a ListArchiveTask. Every navigation first snapshots
 * backStack into forwardStack and saves previousPath, then changes currentPath and loads again.
 * Loaded lists arrive in onDataLoaded, and a null list or cancelLoad rolls the last navigation
 * back through restoreState. updateSelection rebuilds selectedFiles from the bean flags, and
 * extractSelected hands that list to NotificationController.
 */
package unnamed;

import com.my.file.free.TheApplication;
import com.my.file.free.function.zipfile.NotificationController;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executors;

public class ZipPreviewPresenter implements ZipListPresenter {

    private ZipPathContract.ZipPathView view;

    /**
     * Cleared and refilled on each load, so the list object given to the view stays the same.
     */
    private List<ZipPreviewFileBean> allFiles = new ArrayList<>();

    private List<ZipPreviewFileBean> selectedFiles = new ArrayList<>();

    private String currentPath;
    /**
     * Folders above the current one, root first; entering a folder pushes its parent.
     */
    private Stack<String> backStack = new Stack<>();

    private String zipPath;

    private String previousPath;
    private Stack<String> forwardStack = new Stack<>();

    private ListArchiveTask loadTask;

    private String password;

    public ZipPreviewPresenter(ZipPathContract.ZipPathView viewInterface) {
        view = viewInterface;
    }

    public void open(String zip, String pwd) {
        zipPath = zip;
        password = pwd;
        currentPath = FileNameUtils.getFileName(zipPath);
        view.showTitle(currentPath);
        loadDirectory();
    }

    private void loadDirectory() {
        loadTask = new ListArchiveTask();
        loadTask.setListener(this);
        // A path equal to the archive's file name means root, which is requested with an empty
        // folder path.
        if (currentPath.equals(FileNameUtils.getFileName(zipPath))) {
            loadTask.executeOnExecutor(Executors.newCachedThreadPool(), zipPath, "", password);
        } else {
            loadTask.executeOnExecutor(Executors.newCachedThreadPool(), zipPath, currentPath, password);
        }
    }

    /**
     * Requires a prior open, since loadTask is only created by loadDirectory.
     */
    public void cancelLoad() {
        restoreState();
        loadTask.cancel(true);
    }

    @Override
    public void refresh() {
        selectedFiles.clear();
        // The view calls are posted to the UI thread, so refresh may be called from a worker
        // thread.
        TheApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setHasSelection(false);
                view.onLoadFinished();
            }
        });
    }

    @Override
    public void onProgressChanged(int value) {

    }

    @Override
    public void onDataLoaded(List<ZipPreviewFileBean> fileList) {
        if (fileList != null) {
            allFiles.clear();
            allFiles.addAll(fileList);
            view.showFiles(allFiles);
            view.onSelectionUpdated();
        } else {
            restoreState();
            showOpenError();
        }
    }

    @Override
    public void onStop() {

    }

    private void showOpenError() {
        view.showError("打开文件失败");
        view.onSelectionUpdated();
    }

    public void navigateTo(String title) {
        if (currentPath.equals(title)) {
            return;
        }
        int position = backStack.indexOf(title);
        if (position != -1) {
            forwardStack.clear();
            forwardStack.addAll(backStack);
            previousPath = currentPath;
            // Removes from the top down to position inclusive, so the remaining indexes stay
            // valid. From current "a/b" with backStack [x.zip, a], navigateTo("x.zip") empties the
            // stack and loads the root.
            for (int i = backStack.size() - 1; i >= position; i--) {
                backStack.remove(i);
            }
            currentPath = title;
            loadDirectory();
        }
    }

    public void enterFolder(ZipPreviewFileBean item) {
        if (item.isDirectory()) {
            forwardStack.clear();
            forwardStack.addAll(backStack);
            previousPath = currentPath;
            backStack.push(currentPath);
            currentPath = item.getFullPath();
            view.pushPath(currentPath);
            loadDirectory();
        }

    }

    public void goBack() {
        if (NotificationController.getInstance().isShowing()) {
            NotificationController.getInstance().dismiss();
            return;
        }
        if (!backStack.isEmpty()) {
            forwardStack.clear();
            forwardStack.addAll(backStack);
            previousPath = currentPath;
            currentPath = backStack.pop();
            view.setAtRoot(false);
            loadDirectory();
        } else {
            // setAtRoot(true) is sent only when the stack was already empty before this call.
            view.setAtRoot(true);
        }
    }

    public void updateSelection() {
        selectedFiles.clear();
        for (ZipPreviewFileBean item : allFiles) {
            if (item.isSelected()) {
                selectedFiles.add(item);
            }
        }
        view.setHasSelection(selectedFiles.size() > 0);
    }

    public void extractSelected() {
        if (selectedFiles.size() > 0) {
            NotificationController.getInstance().extract(zipPath, password, selectedFiles);
        }
    }

    /**
     * The size difference tells which navigation to undo: 1 after enterFolder, -1 after goBack or
     * a one-level jump, less than -1 after a deeper navigateTo; 0 leaves everything unchanged.
     */
    private void restoreState() {
        int stackDiff = backStack.size() - forwardStack.size();
        if (stackDiff == 1) {
            currentPath = backStack.pop();
            view.setAtRoot(false);
        } else if (stackDiff == -1) {
            backStack.push(currentPath);
            currentPath = previousPath;
            view.pushPath(currentPath);
        } else if (-stackDiff > 1) {
            // Continuing the navigateTo example, forwardStack is [x.zip, a] and backStack is
            // empty, so both are pushed back, only "a" is sent as a crumb, and current returns to
            // "a/b".
            int loopCount = -stackDiff;
            int backSize = backStack.size();
            for (int i = backSize; i < backSize + loopCount; i++) {
                String path = forwardStack.get(i);
                backStack.push(path);
                if (i != backSize) {
                    view.pushPath(path);
                }
            }
            currentPath = previousPath;
            view.pushPath(currentPath);
        }
    }
}
