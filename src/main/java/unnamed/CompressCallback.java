/*
 * Receives the completion, result path and error notifications of one image compression run.
 */
package unnamed;

public interface CompressCallback {
    void onComplete();
    void onResult(String path);
    void onError(Throwable throwable, String path);
}
