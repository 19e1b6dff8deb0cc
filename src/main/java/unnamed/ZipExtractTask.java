/*
 * Extracts chosen entries of a zip or rar archive into a new folder beside the archive on a
 * background thread. doInBackground takes the archive path, an optional password and the list of
 * ZipPreviewFileBean entries. It picks a free folder name, checks disk space, then extracts entry
 * by entry while publishing a progress fraction. It returns the folder path on success or
 * cancellation and null on failure, and the lifecycle callbacks forward each outcome to the
 * optional ZipTaskListener.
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

public class ZipExtractTask extends AsyncTask<Object, Float, String> {
    /**
     * May stay null because every callback checks it; it must be set before execute for onStart to
     * be delivered.
     */
    private ZipTaskListener listener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        // 将线程设为后台优先级
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Positional parameters are the archive path, the password (may be empty) and the entries
        // to extract; any other types throw ClassCastException here.
        String zipPath = (String) params[0];
        String zipPass = (String) params[1];
        List<ZipPreviewFileBean> zipFiles = (List<ZipPreviewFileBean>) params[2];

        String zipName = FileNameUtils.getBaseName(zipPath);
        String fileName = FileNameUtils.getParentPath(zipPath)
                        + File.separator + zipName;
        File unzipFile = new File(fileName);
        int suffix = 1;
        // The target is the archive's parent folder plus its base name; while that directory
        // exists, "(1)", "(2)" and so on are appended. A plain file with the name ends the loop
        // and makes mkdir fail.
        while (unzipFile.exists() && unzipFile.isDirectory()) {
            unzipFile = new File(fileName + "(" + suffix + ")");
            suffix++;
        }

        // Failure to create the folder returns null, which onPostExecute reports as onFailure.
        if (!unzipFile.mkdir()) {
            return null;
        }

        long extSpace = MediaPathUtil.getAvailableSpace(unzipFile.getPath());
        long fileSpace = 0;
        for (ZipPreviewFileBean item : zipFiles) {
            fileSpace += item.getSize();
        }

        // At least 100 MB (104,857,600 bytes) must remain after the summed entry sizes; with 500
        // MB free and 450 MB selected only 50 MB would remain, so the empty folder is removed and
        // null returned.
        if (extSpace - fileSpace < 100 * 1024 * 1024) {
            unzipFile.delete();
            return null;
        }

        // Float so that i / total yields a fraction: four entries publish 0, 0.25, 0.5 and 0.75
        // before each extraction, never 1.
        float total = zipFiles.size();
        String type = FileNameUtils.getFileSuffix(zipPath);
        if ("zip".equalsIgnoreCase(type)) {
            try {
                ZipArchive zipArchive = new ZipArchive(zipPath);
                if (!TextUtils.isEmpty(zipPass)) {
                    zipArchive.setPassword(zipPass);
                }
                for (int i = 0; i < zipFiles.size(); i++) {
                    ZipPreviewFileBean item = zipFiles.get(i);
                    // Even with a path returned here, AsyncTask delivers a cancelled task's result
                    // to onCancelled rather than onPostExecute.
                    if (isCancelled()) {
                        return unzipFile.getPath();
                    }
                    String path = item.getFullPath();
                    float progress = i / total;
                    publishProgress(progress);
                    // Skips entries such as "../x" whose resolved path leaves the new folder.
                    if (!isInsideDir(unzipFile, path)) {
                        continue;
                    }
                    zipArchive.extractFile(path, unzipFile.getPath());
                }

                return unzipFile.getPath();
            } catch (ZipException e) {
                e.printStackTrace();
                unzipFile.delete();
                return null;
            }
        } else if ("rar".equalsIgnoreCase(type)) {
            RarArchive rarArchive = null;
            try {
                rarArchive = new RarArchive(new File(zipPath));
                List<FileHeader> rarList = rarArchive.getFileHeaders();

                for (int i = 0; i < rarList.size(); i++) {
                    FileHeader rarEntry = rarList.get(i);
                    // RAR headers are matched to beans by comparing the header CRC with each
                    // bean's entry id, so every bean with an equal id is extracted from this
                    // header.
                    short id = rarEntry.getHeadCRC();

                    for (ZipPreviewFileBean item : zipFiles) {
                        if (isCancelled()) {
                            return unzipFile.getPath();
                        }

                        if (item.getEntryId() == id) {
                            // Here progress counts headers over all headers in the archive, not
                            // over the selected entries.
                            float progress = i / (float) rarList.size();
                            publishProgress(progress);

                            // Only the file name is used, so archive subfolders are flattened and
                            // same-named entries from different folders land on one path.
                            File destFile = new File(unzipFile.getPath()
                                + File.separator + item.getFileName());
                            if (!isInsideDir(unzipFile, destFile)) {
                                continue;
                            }
                            FileOutputStream out = new FileOutputStream(destFile);
                            try {
                                rarArchive.extractFile(rarEntry, out);
                            } finally {
                                out.close();
                            }
                        }
                    }
                }
                return unzipFile.getPath();
            } catch (RarException e) {
                e.printStackTrace();
                unzipFile.delete();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                unzipFile.delete();
                return null;
            } finally {
                // Runs on every exit, including cancellation returns and exceptions, so the
                // archive is always closed.
                ArchiveUtils.closeArchive(rarArchive);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (listener != null) {
            if (!TextUtils.isEmpty(s)) {
                listener.onComplete(s);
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

    public void setListener(ZipTaskListener listener) {
        this.listener = listener;
    }

    private static boolean isInsideDir(File dir, String entryPath) {
        return isInsideDir(dir, new File(dir, entryPath));
    }

    /**
     * The separator appended to the canonical base stops a sibling like "out2" from matching "out"
     * and also rejects the folder itself; an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
