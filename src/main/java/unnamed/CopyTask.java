package unnamed;

import com.my.file.free.TheApplication;
import com.my.file.free.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Copies files and folders into a destination folder on a background thread. Before an item it
 * stops and asks (through the listener) when the item is a folder that holds the destination, or
 * when the destination already has an item of that name; the answer comes back through resume()
 * or cancel(). Listener calls come on the main thread.
 */
public class CopyTask {

    private final ArrayList<File> files;
    private final String destPath;
    private final CopyTaskListener listener;

    private final Object lock = new Object();
    private boolean answered;
    private boolean replace;
    private boolean cancelled;
    /** Set when the user answered a name clash "for all": later clashes take that answer. */
    private Boolean clashAnswer;

    public CopyTask(ArrayList<File> files, String destPath, CopyTaskListener listener) {
        this.files = new ArrayList<>(files);
        this.destPath = destPath;
        this.listener = listener;
    }

    public String getDestPath() {
        return destPath;
    }

    public void start() {
        TheApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                runAll();
            }
        });
    }

    /**
     * Answers the question the task waits on: replace the clashing item (or skip it), and with
     * applyToAll the same for every later clash. For a folder-into-itself question the folder is
     * skipped.
     */
    public void resume(boolean replaceSrcFile, Boolean applyToAll) {
        synchronized (lock) {
            replace = replaceSrcFile;
            if (applyToAll != null && applyToAll) {
                clashAnswer = replaceSrcFile;
            }
            answered = true;
            lock.notifyAll();
        }
    }

    /**
     * Stops the task: the item asked about and those after it are left alone.
     */
    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            answered = true;
            lock.notifyAll();
        }
    }

    private void runAll() {
        final ArrayList<File> failed = new ArrayList<>();
        final ArrayList<File> done = new ArrayList<>();
        File destDir = new File(destPath);
        for (int i = 0; i < files.size() && !cancelled; i++) {
            final File src = files.get(i);
            final File target = new File(destDir, src.getName());
            if (target.getAbsolutePath().equals(src.getAbsolutePath())) {
                // Already there.
                continue;
            }
            if (src.isDirectory() && isInside(destDir, src)) {
                final String count = String.valueOf(files.size() - i);
                ask(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSubFolder(CopyTask.this, src, count);
                    }
                });
                continue;
            }
            if (target.exists()) {
                boolean overwrite;
                if (clashAnswer != null) {
                    overwrite = clashAnswer;
                } else {
                    final ArrayList<File> clashes = clashesFrom(i, destDir);
                    ask(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDuplicateFile(CopyTask.this, src, clashes);
                        }
                    });
                    overwrite = replace;
                }
                if (cancelled || !overwrite) {
                    continue;
                }
                if (!FileUtils.deleteFiles(listOf(target)).isEmpty() || target.exists()) {
                    failed.add(src);
                    continue;
                }
            }
            if (transfer(src, target)) {
                done.add(src);
                TheApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFileProcessed(src);
                    }
                });
            } else {
                failed.add(src);
            }
        }
        TheApplication.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished(CopyTask.this, failed.isEmpty(), failed, done);
            }
        });
    }

    /**
     * Copies src to target (a folder with all it holds); true when the copy is complete.
     */
    protected boolean transfer(File src, File target) {
        return FileUtils.copyFileOrDir(src.getAbsolutePath(), target.getParent())
                && FileUtils.getTotalSizeSafe(target) == FileUtils.getTotalSizeSafe(src);
    }

    private static boolean isInside(File dir, File folder) {
        String d = dir.getAbsolutePath() + File.separator;
        return d.startsWith(folder.getAbsolutePath() + File.separator);
    }

    private ArrayList<File> clashesFrom(int index, File destDir) {
        ArrayList<File> clashes = new ArrayList<>();
        for (int j = index; j < files.size(); j++) {
            File t = new File(destDir, files.get(j).getName());
            if (t.exists()) {
                clashes.add(t);
            }
        }
        return clashes;
    }

    private static ArrayList<File> listOf(File file) {
        ArrayList<File> list = new ArrayList<>();
        list.add(file);
        return list;
    }

    /**
     * Puts the question on the main thread and waits for resume() or cancel().
     */
    private void ask(Runnable question) {
        synchronized (lock) {
            answered = false;
            TheApplication.post(question);
            while (!answered) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    cancelled = true;
                    return;
                }
            }
        }
    }

    public interface CopyTaskListener {
        void onSubFolder(CopyTask task, File file, String filesCount);

        void onDuplicateFile(CopyTask task, File file, ArrayList<File> destFiles);

        void onFileProcessed(File file);

        void onFinished(CopyTask task, Boolean success, ArrayList<File> failedSrcFiles, ArrayList<File> copyedSrcFiles);
    }
}
