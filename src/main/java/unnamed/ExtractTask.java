/*
 * A background AsyncTask that unpacks a ZIP or RAR archive into a new directory beside it and
 * reports to an optional ZipTaskListener. The worker picks a free directory name and checks that
 * at least 100 MiB of free space would remain. It then writes the entries one by one, publishing
 * the fraction done before each. It returns the output path on success and null on failure, and
 * onResult turns that into onComplete or onFailure. On cancel, AsyncTask calls onCancelled instead
 * of onPostExecute, so the listener gets onCancel rather than a result.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Process;
import android.text.TextUtils;

import com.my.file.free.util.MediaPathUtil;

import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

public class ExtractTask extends AsyncTask<String, Float, String> {
    private ZipTaskListener listener;

    @Override
    protected String doInBackground(String... params) {
        return extractArchive(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        onProgress(values);
    }

    public void setListener(ZipTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Expects params[0] to be the archive path and params[1] a password, which may be empty. Only
     * the ZIP branch uses the password.
     */
    protected String extractArchive(String... params) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String path = params[0];
        String pwd = params[1];
        // The target sits beside the archive and is named after its base name, so "/sdcard/a.zip"
        // gives "/sdcard/a".
        String dirPath = FileNameUtils.getParentPath(path) + File.separator + FileNameUtils.getBaseName(path);
        File extractDir = new File(dirPath);
        int index = 1;
        // Appends "(1)", "(2)" and so on while a directory already has the name, so a second
        // extraction goes to "/sdcard/a(1)". If a plain file has the name, the loop ends and mkdir
        // then fails.
        while (extractDir.exists() && extractDir.isDirectory()) {
            String subPath = dirPath + "(" + index + ")";
            index++;
            extractDir = new File(subPath);
        }
        if (!extractDir.mkdir()) {
            return null;
        }
        long availableSpace = MediaPathUtil.getAvailableSpace(extractDir.getPath());
        String suffix = FileNameUtils.getFileSuffix(path);
        if ("zip".equalsIgnoreCase(suffix)) {
            try {
                ZipArchive zipArchive = new ZipArchive(path);
                if (!TextUtils.isEmpty(pwd)) {
                    zipArchive.setPassword(pwd);
                }
                List<ZipItem> list = zipArchive.getItems();
                long size = 0;
                for (ZipItem item : list) {
                    size += item.getSize();
                }
                // Fails if less than 100 MiB would remain after the uncompressed sizes are taken
                // away. For example, 500 MiB free and 450 MiB of entries leave 50 MiB and stop
                // here. The new directory is still empty at this point, so delete removes it.
                if (availableSpace - size < 100 * 1024 * 1024) {
                    extractDir.delete();
                    return null;
                }
                float max = list.size();
                for (int i = 0; i < list.size(); i++) {
                    if (isCancelled()) {
                        // A cancelled ZIP extraction returns the partial directory, but AsyncTask
                        // delivers onCancelled instead of this result.
                        return extractDir.getPath();
                    }
                    ZipItem entry = list.get(i);
                    // Runs from 0 up to (n - 1) / n and is reported before each entry is written,
                    // so this loop never publishes 1.0.
                    float progress = (i / max);
                    publishProgress(progress);
                    zipArchive.extractEntry(entry, extractDir.getPath());
                }
                return extractDir.getPath();
            } catch (ZipException e) {
                e.printStackTrace();
                extractDir.delete();
                return null;
            }
        } else if ("rar".equalsIgnoreCase(suffix)) {
            RarArchive archive = null;
            try {
                archive = new RarArchive(new File(path));
                List<FileHeader> list = archive.getFileHeaders();
                long size = 0;
                for (FileHeader info : list) {
                    size += info.getFullUnpackSize();
                }
                if (availableSpace - size < 100 * 1024 * 1024) {
                    extractDir.delete();
                    return null;
                }
                float max = list.size();
                for (int i = 0; i < list.size(); i++) {
                    if (isCancelled()) {
                        break;
                    }
                    FileHeader entry = list.get(i);
                    String currentPath = FileNameUtils.getEntryPath(entry);
                    File currentFile = new File(extractDir.getPath() + File.separator + currentPath);
                    float progress = (i / max);
                    publishProgress(progress);
                    // Entries whose path resolves outside the output directory, such as
                    // "../b.txt", are skipped rather than written.
                    if (!isInsideDir(extractDir, currentFile)) {
                        continue;
                    }
                    if (!entry.isDirectory()) {
                        File dir = currentFile.getParentFile();
                        if (path != null && !dir.exists()) {
                            dir.mkdirs();
                        }
                        FileOutputStream os = new FileOutputStream(currentFile);
                        try {
                            // The stream is closed in finally either way. A failure on any one
                            // entry ends the whole extraction with null.
                            archive.extractFile(entry, os);
                        } catch (RarException e) {
                            // extraction of this entry failed
                            return null;
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            os.close();
                        }
                    } else {
                        currentFile.mkdirs();
                    }
                }
                return extractDir.getPath();
            } catch (RarException e) {
                e.printStackTrace();
                extractDir.delete();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                extractDir.delete();
                return null;
            } finally {
                // Runs on every exit from the RAR branch, including the early returns above.
                ArchiveUtils.closeArchive(archive);
            }
        }
        return null;
    }

    /**
     * Compares canonical paths, in which "." and ".." are resolved, and requires the target to
     * equal the directory or start with it plus a separator. For example, base "/sdcard/a" with
     * entry "../b.txt" gives "/sdcard/b.txt", which lacks the prefix "/sdcard/a/". The added
     * separator also keeps "/sdcard/ab" from matching.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    protected void onProgress(Float... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    protected void onResult(String path) {
        super.onPostExecute(path);
        if (listener != null) {
            // A null or empty path means failure.
            if (!TextUtils.isEmpty(path)) {
                listener.onComplete(path);
            } else {
                listener.onFailure();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onCancel();
        }
    }
}
