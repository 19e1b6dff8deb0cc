/*
 * Runs storage searches and deletions one at a time on a single background HandlerThread.
 * startScan posts a name query and publishes its results as a ScanResultEvent on the event bus. A
 * FileDeleteEvent received on the main thread posts a row deletion to the same thread, and because
 * both kinds of task go through one Looper, they run in the order they were posted. The state
 * field is volatile, so a value set on either thread is seen by the other.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ScanTaskManager {
    private static ScanTaskManager instance;
    private final int stateStart = 1;
    private final int stateQueued = 2;
    private final int stateRunning = 3;
    private final int stateIdle = 4;
    private volatile int state = stateIdle;
    private HandlerThread scanThread;
    private ScanConfig scanConfig;
    private Handler scanHandler;
    private volatile int progress;
    private ExternalStorageDao storage;

    public static ScanTaskManager getInstance() {
        if (instance == null) {
            instance = new ScanTaskManager();
        }
        return instance;
    }

    private ScanTaskManager() {
        // A new HandlerThread is not yet alive, so the start branch below runs on construction and
        // sets scanHandler.
        scanThread = new HandlerThread("scan_thread", Process.THREAD_PRIORITY_BACKGROUND);
        scanConfig = new ScanConfig();
        progress = 0;
        if (!scanThread.isAlive()) {
            scanThread.start();
            scanHandler = new Handler(scanThread.getLooper());
        }
        // Keeps the same subscriber from being registered twice on the bus.
        if (!TheApplication.getEventBus().isRegistered(resultBus)) {
            TheApplication.getEventBus().register(resultBus);
        }
        storage = new ExternalStorageDao(TheApplication.getAppContext());
    }

    public void startScan(final String path) {
        // Does nothing for a null path or for a handler that was never created.
        if (path == null || scanHandler == null) {
            return;
        }

        scanHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<BaseDataBean> list = storage.queryByName(path);
                // The posted list is null when path was empty and empty when the media query gave
                // no cursor.
                TheApplication.getEventBus().post(new ScanResultEvent(list));
                state = stateIdle;
            }
        });
    }


    // receive delete file path(not list of path)
    private MainThreadSubscriber<FileDeleteEvent> resultBus = new MainThreadSubscriber<FileDeleteEvent>() {
        @Override
        @Subscribe
        public void onEventMainThread(final FileDeleteEvent event) {
            // Set on the main thread before the task is posted; the scan thread sets it back to
            // idle when the delete finishes.
            state = stateRunning;
            scanHandler.post(new Runnable() {
                @Override
                public void run() {
                    storage.deleteByPath(event.path);
                    state = stateIdle;
                }
            });
        }
    };
}
