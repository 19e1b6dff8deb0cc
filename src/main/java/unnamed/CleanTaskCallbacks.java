package unnamed;

/**
 * What a clean task tells the screen that started it.
 */
public interface CleanTaskCallbacks {

    interface Listener {
        void onScanStart();

        void onProgress(float percent);

        void onCountChanged(int processedApps);

        void onStateChanged(int state);

        void onScanCancelled();

        void onScanFinish();

        void onScanReset();
    }
}
