/*
 * A singleton that queries the MediaStore for files whose path contains the receive save path plus
 * each given subpath, and collects the valid ones into shared lists. It tells registered
 * ScanListeners when a scan starts and when it finishes. scan clears the lists and starts a
 * ScanTask, an AsyncTask. Its onPreExecute marks scanning and calls onScanStart, doInBackground
 * fills files, folders and counts, and onPostExecute clears scanning and passes files to
 * onScanFinished. The static loaded flag lets screens created after a scan read getFiles or
 * getFolders at once instead of waiting for a callback, and those getters return the live lists.
 */
package com.my.file.free.function.transfer.fragment.receive;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.my.file.free.TheApplication;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileNameUtils;
import unnamed.FileTypeUtils;

public class ReceiveScanner {



    private String[] projection = new String[]{
            MediaStore.Files.FileColumns.DATA
    };

    /**
     * Static so screens can read ReceiveScanner.loaded directly; false from scan start until
     * doScan's finally block sets it true, even when the scan threw.
     */
    static Boolean loaded = false;

    public volatile boolean scanning;
    /**
     * Each path that completes adds seven entries, in the order appended at the end of doScan;
     * cleared in onPreExecute.
     */
    private volatile List<Integer> counts = new ArrayList();
    private volatile List<BaseDataBean> files = new ArrayList();


    /**
     * Non-hidden subdirectories of foldersPath, filled only when a scanned subpath is empty.
     */
    private volatile List<BaseDataBean> folders = new ArrayList();

    private volatile List<BaseDataBean> tempItems = new ArrayList();

    private volatile int[] typeCounts = new int[7];

    /**
     * Iterated by index inside onPreExecute and onPostExecute; the list itself has no locking.
     */
    public ArrayList<ScanListener> listeners = new ArrayList<>();

    private ReceiveScanner() {

    }

    public List<BaseDataBean> getFiles() {
        return files;
    }

    public List<BaseDataBean> getFolders() {
        return folders;
    }

    /**
     * The instance is created the first time getInstance touches this holder, and JVM class
     * initialization creates it exactly once.
     */
    private static final class InstanceHolder {
        private static final ReceiveScanner instance = new ReceiveScanner();
    }

    public static ReceiveScanner getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The results are cleared only if no scan is already running. Otherwise no new task starts,
     * and the running task keeps filling the same lists.
     */
    public void scan(String... path) {
        // AsyncTask.execute runs onPreExecute before returning, and onPreExecute sets scanning, so
        // a second scan call right after this one finds it true and does nothing.
        if (!scanning) {
            loaded = false;
            files.clear();
            folders.clear();
            tempItems.clear();
            typeCounts = new int[7];
            synchronized (this) {
                new ScanTask().execute(path);
            }

        }
    }

    /**
     * Accepts an existing, non-hidden regular file that has an extension or that FileTypeUtils
     * supports.
     */
    public boolean isValidFile(File file) {
        return file != null && file.exists() && !file.isDirectory() && !file.isHidden() && (!TextUtils.isEmpty(FileNameUtils.getExtensionFromName(file)) || FileTypeUtils.isKnownType(file));
    }


    /**
     * Returns the live list that doScan appends to; the lock covers only the return itself.
     */
    public synchronized List<Integer> getCounts() {
        return counts;
    }

    public void addListener(ScanListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ScanListener listener) {
        listeners.remove(listener);
    }


    private class ScanTask extends AsyncTask<String, Object, List<BaseDataBean>> {


        @Override
        protected List<BaseDataBean> doInBackground(String... params) {
            return  doScan(params);
        }

        @Override
        protected void onPostExecute(List<BaseDataBean> baseDataBeans) {
            notifyListeners(baseDataBeans);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs before doInBackground, so listeners get onScanStart before any
            // list is refilled.
            counts.clear();
            scanning = true;
            loaded = false;
            files.clear();
            folders.clear();
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onScanStart();
            }
        }

        protected List<BaseDataBean> doScan(String... path) {
            Cursor cursor = null;
            Cursor foldercursor = null;
            try {
                scanning = true;
                // Paths are scanned in turn, and files is never cleared between them, so it ends
                // up holding the matches for every path.
                for (int p = 0, len = path.length; p < len; p++) {
                    String selection = MediaStore.Files.FileColumns.DATA
                            + "  like ? ";
                    // With % on both sides, LIKE matches any DATA value that contains the save
                    // path followed by this subpath, so an empty subpath matches every indexed
                    // entry under the save path.
                    String[] selectionArgs = new String[]{"%" + ReceiveDirs.cachePath + path[p] + "%"};
                    // Closes the previous path's cursor before the next query so only one is open
                    // at a time; the last one is closed in finally.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    cursor = TheApplication.getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                            projection, selection, selectionArgs,
                            MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
                    // If query returns null, this throws, and the outer catch ends the scan with
                    // later paths unscanned.
                    if (cursor.getCount() > 0) {
                        // An exception on any row stops reading this path but keeps the rows
                        // already added, and the counting below still runs.
                        try {
                            cursor.moveToFirst();
                            while (true) {
                                String data = cursor.getString(cursor
                                        .getColumnIndex(MediaStore.Files.FileColumns.DATA));

                                final File file = new File(data);
                                if (isValidFile(file)) {
                                    BaseDataBean item = new BaseDataBean(new File(data));
                                    files.add(item);
                                }
                                if (!cursor.moveToNext()) {
                                    break;
                                }
                            }
                        } catch (Exception exception) {

                        }
                    }
                    // These stay 0 for a non-empty subpath, so such a path still adds seven zeros
                    // to counts.
                    int image = 0;
                    int video = 0;
                    int audio = 0;
                    int document = 0;
                    int zip = 0;
                    int apk = 0;
                    int folder = 0;
                    // Per-type counts and the received folders are only collected for the root path
                    if(TextUtils.isEmpty(path[p])) {
                        // Counts over all of files, which here also holds matches from earlier
                        // paths; each file raises at most one counter, the one for the first flag
                        // checked that it has.
                        for (BaseDataBean f : files) {
                            if (f.isFlag(BaseDataBean.FLAG_IMAGE)) {
                                image++;
                            } else if (f.isFlag(BaseDataBean.FLAG_VIDEO)) {
                                video++;
                            } else if (f.isFlag(BaseDataBean.FLAG_APK)) {
                                document++;
                            } else if (f.isFlag(BaseDataBean.FLAG_AUDIO)) {
                                audio++;
                            } else if (f.isFlag(BaseDataBean.FLAG_DOCUMENT)) {
                                zip++;
                            } else if (f.isFlag(BaseDataBean.FLAG_ZIPMODEL)) {
                                apk++;
                            }
                        }
                        File fileRoot = new File(ReceiveDirs.foldersPath);
                        if (fileRoot != null && fileRoot.isDirectory()) {
                            // This local array shadows the files field, so inside this block files
                            // means the directory listing.
                            File[] files = fileRoot.listFiles();
                            folder = 0;
                            for (int f = 0; f < files.length; f++) {
                                if (files[f] == null) {
                                    continue;
                                }
                                if (files[f].isDirectory() && !files[f].isHidden()) {
                                    folder++;
                                    BaseDataBean item = new BaseDataBean(files[f]);
                                    folders.add(item);
                                }

                            }

                        }
                    }
                    // Seven entries per path in this order; the seventh holds the folder count.
                    counts.add(image);
                    counts.add(video);
                    counts.add(document);
                    counts.add(audio);
                    counts.add(zip);
                    counts.add(apk);
                    counts.add(folder);
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                if (foldercursor != null) {
                    foldercursor.close();
                    foldercursor = null;
                }
                // Set in finally so screens treat even a failed scan as loaded.
                loaded = true;
            }
            // Returns the shared field, so onScanFinished receives the same list object that
            // getFiles returns.
            return files;
        }


        protected void notifyListeners(List<BaseDataBean> fileslist) {
            super.onPostExecute(fileslist);
            // Cleared only here, so scan ignores new requests until a task reaches this point.
            scanning = false;
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onScanFinished(fileslist);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
