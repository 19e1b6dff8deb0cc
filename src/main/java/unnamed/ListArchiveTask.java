/*
 * An AsyncTask that lists the entries of a ZIP or RAR archive that lie directly inside one
 * directory of the archive, so it can be browsed level by level. The worker reads every entry,
 * keeps those whose parent path equals the requested one, and wraps each in a ZipPreviewFileBean.
 * Results and lifecycle events go to an optional ZipListPresenter. A null result means the file is
 * missing, of another kind, or unreadable. On cancel, AsyncTask calls onCancelled instead of
 * onPostExecute, so the presenter gets onStop and no list.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

public class ListArchiveTask extends AsyncTask<String, Integer, List<ZipPreviewFileBean>> {
    private ZipListPresenter listener = null;

    @Override
    protected List<ZipPreviewFileBean> doInBackground(String... params) {
        return listEntries(params);
    }

    @Override
    protected void onPostExecute(List<ZipPreviewFileBean> results) {
        onResult(results);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgress(values);
    }

    public void setListener(ZipListPresenter listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.refresh();
        }
    }

    /**
     * Expects params[0] to be the archive path and params[1] the directory inside the archive,
     * which must not be null. params[2] is a password, which may be empty.
     */
    protected List<ZipPreviewFileBean> listEntries(String... params) {
        File file = new File(params[0]);
        String parentPath = params[1];
        String pwd = params[2];
        List<ZipPreviewFileBean> list = new ArrayList<>();
        // Rejects paths that do not exist or are not regular files before opening anything.
        if (file == null || !file.exists() || !file.isFile() || file.isDirectory()) {
            return null;
        }
        String suffix = FileNameUtils.getFileExtension(file);
        if ("zip".equalsIgnoreCase(suffix)) {
            // The two ZIP branches differ only in setting the password and in what ends the
            // listing. With a password only a ZipException does; without one, any Exception does.
            if (!TextUtils.isEmpty(pwd)) {
                try {
                    ZipArchive zipArchive = new ZipArchive(file);
                    zipArchive.setPassword(pwd);
                    for (ZipItem item : zipArchive.getItems()) {
                        // Cancelling stops the scan. The partial list is returned but, because of
                        // the cancel, not delivered.
                        if (isCancelled()) {
                            break;
                        }
                        String path = FileNameUtils.getParentPath(item.getPath());
                        if (parentPath.equals(path)) {
                            list.add(new ZipPreviewFileBean(item));
                        }
                    }
                } catch (ZipException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                try {
                    ZipArchive zipArchive = new ZipArchive(file);
                    for (ZipItem item : zipArchive.getItems()) {
                        if (isCancelled()) {
                            break;
                        }
                        String path = FileNameUtils.getParentPath(item.getPath());
                        if (parentPath.equals(path)) {
                            list.add(new ZipPreviewFileBean(item));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else if ("rar".equalsIgnoreCase(suffix)) {
            RarArchive rarArchive = null;
            try {
                rarArchive = new RarArchive(file);
                for (FileHeader item : rarArchive.getFileHeaders()) {
                    if (isCancelled()) {
                        break;
                    }
                    String path = FileNameUtils.getEntryPath(item);
                    // Top-level entries have parent "", so parentPath "" lists the root.
                    // "docs/a.txt" has parent "docs" and appears when parentPath is "docs".
                    String dir = FileNameUtils.getParentPath(path);
                    if (parentPath.equals(dir)) {
                        list.add(new ZipPreviewFileBean(item));
                    }
                }
            } catch (RarException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Closes the archive on every exit from the RAR branch, including failures.
                ArchiveUtils.closeArchive(rarArchive);
            }
        } else {
            return null;
        }
        return list;
    }

    protected void onProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        if (listener != null) {
            listener.onProgressChanged(progress[0]);
        }
    }

    /**
     * A null list reaches the presenter too, so it must handle a failed load.
     */
    protected void onResult(List<ZipPreviewFileBean> list) {
        if (listener != null) {
            listener.onDataLoaded(list);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onStop();
        }
    }
}
