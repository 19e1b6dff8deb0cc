/*
 * Reports a download's outcome: the success status, a non-200 status, or a thrown exception.
 */
package unnamed;

public interface DownloadCallback {
    void onSuccess(int responseCode);
    void onError(Exception e);
    void onFailure(int code);
}
