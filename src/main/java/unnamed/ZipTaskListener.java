/*
 * Receives ZipExtractTask's start, progress fraction, result folder path, failure and cancellation
 * events.
 */
package unnamed;

public interface ZipTaskListener {
    void onStart();
    void onComplete(String fileType);
    void onProgress(float progress);
    void onFailure();
    void onCancel();
}
