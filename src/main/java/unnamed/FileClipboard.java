/*
 * Holds one per-process set of files marked for copy or cut and turns a paste request into a
 * background CopyTask or MoveTask. setCopyFiles and setCutFiles each store a private copy of the
 * given list, and paste prefers the copy list when both are non-empty. When a task raises a
 * duplicate-file or subfolder callback, it is parked in pendingTasks under the source file's
 * absolute path and a GlobalDialogActivity prompt is started. continueTask or cancelTask, called
 * with that same path, later releases the task. Progress goes to a weakly held PasteListener, and
 * finished sources are reported to GlobalFileManager.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.my.file.free.TheApplication;
import com.my.file.free.function.paste.GlobalDialogActivity;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 粘贴板，单例模式实现
 * 使用方法：getInstance().XXX
 * 不支持跨进程，所有进程单独拥有
 *
 */
public class FileClipboard {

    /**
     * Created lazily by the first getInstance call, under the class lock.
     */
    private static  FileClipboard instance;

    /**
     * Null when nothing is marked for copying; otherwise a list owned by this object, separate
     * from the list the caller passed in.
     */
    private ArrayList<File> copyFiles;
    /**
     * Same rule for files marked to move; paste only looks here when the copy list is null or
     * empty.
     */
    private ArrayList<File> cutFiles;
    /**
     * Tasks waiting for a dialog answer, keyed by the absolute source path put into that dialog's
     * intent, and created on the first prompt. A second prompt for the same path replaces the
     * earlier entry.
     */
    private HashMap<String, Object> pendingTasks;

    /**
     * Only stored and handed back; nothing in this class uses it for ordering.
     */
    private Comparator<File> comparator;



    /**
     * The class-level lock makes the null check and creation one step, so concurrent first calls
     * still get the same instance.
     */
    public static FileClipboard getInstance() {
        synchronized (FileClipboard.class) {
            if (instance == null) {
                instance = new FileClipboard();
            }

            return instance;
        }
    }



    /**
     * The old list is emptied, then replaced by a new list copied from files, so later changes to
     * the caller's list do not reach the clipboard. The cut list is left as it is, and paste uses
     * the copy list if both are set.
     */
    public void setCopyFiles(ArrayList<File> files) {
        clearCopyFiles();
        copyFiles = new ArrayList<File>(files);
    }

    public void setCutFiles(ArrayList<File> files) {
        clearCutFiles();
        cutFiles = new ArrayList<File>(files);
    }

    public ArrayList<File> getCopyFiles() {
        return copyFiles;
    }

    public ArrayList<File> getCutFiles() {
        return cutFiles;
    }

    /**
     * Empties the list before dropping it, so a list returned earlier by getCopyFiles becomes
     * empty too. Does nothing when the list is already null.
     */
    public void clearCopyFiles() {
        if (copyFiles != null) {
            copyFiles.clear();
            copyFiles = null;
        }
    }

    public void clearCutFiles() {
        if (cutFiles != null) {
            cutFiles.clear();
            cutFiles = null;
        }
    }

    public void setComparator(Comparator<File> comparator) {
        this.comparator = comparator;
    }

    public Comparator<File> getComparator() {
        return comparator;
    }

    // 对话框类型：1-重复文件，2-子文件夹，3-粘贴失败
    public boolean paste(String destPath, final int fileType, PasteListener listener) {
        // Returns true once a copy or move task has been started, and false when both lists are
        // empty or the copy lacks room. The work continues after this returns, and fileType is
        // only passed on to dialogs and GlobalFileManager. The listener is held through a weak
        // reference, so the running task does not keep it reachable.
        final WeakReference<PasteListener> listenerRef = new WeakReference<>(listener);

        if (copyFiles != null && copyFiles.size() > 0) {
            long freeSpace = FileUtils.getFreeSpace(copyFiles, destPath);
            // Any result above zero counts as enough room. Zero or below is treated as a
            // shortfall, and its magnitude is reported: -4096 gives onInsufficientSpace(4096).
            if (freeSpace > 0) {
                new CopyTask(copyFiles, destPath, new CopyTask.CopyTaskListener() {
                    @Override
                    public void onSubFolder(CopyTask task, File file, String filesCount) {
                        if (pendingTasks == null) {
                            pendingTasks = new HashMap<>();
                        }

                        // Parks the task so that continueTask or cancelTask can find it through
                        // the same path that is put into the intent below.
                        pendingTasks.put(file.getAbsolutePath(), task);

                        Intent intent = new Intent(TheApplication.getInstance(), GlobalDialogActivity.class);
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("dialog_type", 2);
                        intent.putExtra("paste_sub_folder_source_path",file.getAbsolutePath());
                        TheApplication.getInstance().startActivity(intent);
                    }

                    @Override
                    public void onDuplicateFile(CopyTask task, File file, ArrayList<File> destFiles) {
                        if (pendingTasks == null) {
                            pendingTasks = new HashMap<>();
                        }

                        pendingTasks.put(file.getAbsolutePath(), task);

                        Intent intent = new Intent(TheApplication.getInstance(), GlobalDialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("dialog_type", 1);
                        intent.putExtra("paste_duplicate_file_path", file.getAbsolutePath());
                        // True only when destFiles holds exactly one file; two entries give false.
                        intent.putExtra("paste_duplicate_file_is_single", destFiles.size() == 1);
                        TheApplication.getInstance().startActivity(intent);
                    }

                    @Override
                    public void onFileProcessed(File file) {
                        // Re-reads the weak reference each time, so once the listener is
                        // collected, progress reports are dropped.
                        if (listenerRef.get() != null) {
                            listenerRef.get().onFileProcessed(file);
                        }
                    }

                    @Override
                    public void onFinished(CopyTask task, Boolean success, ArrayList<File> failedSrcFiles, ArrayList<File> copyedSrcFiles) {
                        // The failure dialog appears only when the task reports failure and names
                        // at least one failed source. The Files are turned into path strings so
                        // they can travel in the intent.
                        if (!success && failedSrcFiles != null && failedSrcFiles.size() > 0) {
                            ArrayList<String> failedSrcFilesPath = new ArrayList<>();
                            for (File file : failedSrcFiles) {
                                failedSrcFilesPath.add(file.getAbsolutePath());
                            }

                            Intent intent = new Intent(TheApplication.getInstance(), GlobalDialogActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("dialog_type", 3);
                            intent.putExtra("paste_failed_source_path", failedSrcFilesPath);
                            intent.putExtra("paste_failed_is_copy", true);
                            intent.putExtra("paste_failed_dest_path", task.getDestPath());
                            intent.putExtra("paste_failed_file_type", fileType);
                            TheApplication.getInstance().startActivity(intent);
                        }

                        // Files that did copy are reported even when others failed, so partial
                        // results still reach GlobalFileManager.
                        if (copyedSrcFiles != null && copyedSrcFiles.size() > 0) {
                            GlobalFileManager.getInstance().copyFiles(copyedSrcFiles, fileType);
                        }
                    }
                }).start();
                return true;
            } else {
                if (listenerRef.get() != null) {
                    listener.onInsufficientSpace(Math.abs(freeSpace));
                }
            }
        } else if (cutFiles != null && cutFiles.size() > 0) {
            // Cut files are moved with no free-space check. The callbacks mirror the copy branch,
            // except that failures are flagged as not a copy.
            new MoveTask(cutFiles, destPath, new MoveTask.MoveTaskListener() {
                @Override
                public void onSubFolder(MoveTask task, File file, String filesCount) {
                    if (pendingTasks == null) {
                        pendingTasks = new HashMap<>();
                    }

                    pendingTasks.put(file.getAbsolutePath(), task);

                    Intent intent = new Intent(TheApplication.getInstance(), GlobalDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("dialog_type", 2);
                    intent.putExtra("paste_sub_folder_source_path",file.getAbsolutePath());
                    TheApplication.getInstance().startActivity(intent);
                }

                @Override
                public void onDuplicateFile(MoveTask task, File file, ArrayList<File> destFiles) {
                    if (pendingTasks == null) {
                        pendingTasks = new HashMap<>();
                    }

                    pendingTasks.put(file.getAbsolutePath(), task);

                    Intent intent = new Intent(TheApplication.getInstance(), GlobalDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("dialog_type", 1);
                    intent.putExtra("paste_duplicate_file_path", file.getAbsolutePath());
                    intent.putExtra("paste_duplicate_file_is_single", destFiles.size() == 1);
                    TheApplication.getInstance().startActivity(intent);
                }

                @Override
                public void onFileProcessed(File file) {
                    if (listenerRef.get() != null) {
                        listenerRef.get().onFileProcessed(file);
                    }
                }

                @Override
                public void onFinished(MoveTask task, Boolean success, ArrayList<File> failedSrcFiles, ArrayList<File> movedSrcFiles) {
                    if (!success && failedSrcFiles != null && failedSrcFiles.size() > 0) {
                        ArrayList<String> failedSrcFilesPath = new ArrayList<>();
                        for (File file : failedSrcFiles) {
                            failedSrcFilesPath.add(file.getAbsolutePath());
                        }
                        Intent intent = new Intent(TheApplication.getInstance(), GlobalDialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("dialog_type", 3);
                        intent.putExtra("paste_failed_source_path", failedSrcFilesPath);
                        intent.putExtra("paste_failed_is_copy", false);
                        intent.putExtra("paste_failed_dest_path", task.getDestPath());
                        intent.putExtra("paste_failed_file_type", fileType);
                        TheApplication.getInstance().startActivity(intent);
                    }

                    if (movedSrcFiles != null && movedSrcFiles.size() > 0) {
                        // Unlike the copy branch, the destination path is passed along with the
                        // moved sources.
                        GlobalFileManager.getInstance().moveFiles(movedSrcFiles, destPath, fileType);
                    }
                }
            }).start();
            return true;
        }

        // Reached when nothing is marked, or when the copy branch found too little space.
        return false;
    }

    public void continueTask(String srcPath, boolean replaceSrcFile, Boolean isSingle) {
        // Empty paths and paths with no parked task are ignored, so a stale or repeated dialog
        // answer does nothing.
        if (!TextUtils.isEmpty(srcPath) && pendingTasks != null && pendingTasks.containsKey(srcPath)) {
            // Removing the entry before resuming means each parked task is resumed at most once
            // through this path. replaceSrcFile and isSingle are handed to the task unchanged.
            Object value = pendingTasks.remove(srcPath);
            if (value instanceof CopyTask) {
                ((CopyTask) value).resume(replaceSrcFile, isSingle);
            } else if (value instanceof MoveTask) {
                ((MoveTask) value).resume(replaceSrcFile, isSingle);
            }
        }
    }

    public void cancelTask(String srcPath) {
        // Same lookup as continueTask: the entry is removed first, then the task is told to
        // cancel.
        if (!TextUtils.isEmpty(srcPath) && pendingTasks != null && pendingTasks.containsKey(srcPath)) {
            Object value = pendingTasks.remove(srcPath);
            if (value instanceof CopyTask) {
                ((CopyTask) value).cancel();
            } else if (value instanceof MoveTask) {
                ((MoveTask) value).cancel();
            }
        }
    }

    /**
     * Implemented by the caller of paste. It may be collected while the paste runs, since only a
     * weak reference to it is kept.
     */
    public interface PasteListener {
        void onInsufficientSpace(long needToFreeSpace);

        void onFileProcessed(File file);
    }
}
