/*
 * An AsyncTaskLoader that keeps its last list. onStartLoading hands the kept list back at once and
 * reloads only when there is none or the content has changed. Stopping cancels a running load, and
 * reset also drops the kept list.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the visible entries of one folder off the main thread, in the comparator's order. A null
 * path or an unreadable folder gives an empty list.
 */
public class FileListLoader extends AsyncTaskLoader<List<File>> {

    private final String path;
    private final Comparator<File> comparator;
    private List<File> files;

    public FileListLoader(Context context, String path, Comparator<File> comparator) {
        super(context);
        this.path = path;
        this.comparator = comparator;
    }

    @Override
    public List<File> loadInBackground() {
        List<File> result = new ArrayList<File>();
        // listFiles gives null for a missing path, a plain file or an unreadable folder, which
        // leaves the result empty.
        File[] entries = path == null ? null : new File(path).listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (!entry.isHidden()) {
                    result.add(entry);
                }
            }
        }
        // With no comparator the entries stay in listFiles order, which the platform does not fix.
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }

    @Override
    public void deliverResult(List<File> data) {
        files = data;
        // The list is kept even while the loader is stopped, so the next start can deliver it
        // without loading again.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (files != null) {
            deliverResult(files);
        }
        if (takeContentChanged() || files == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        files = null;
    }
}
