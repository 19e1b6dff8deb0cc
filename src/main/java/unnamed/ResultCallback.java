/*
 * Delivers either a result with its CallbackResult, or an error string.
 */
package unnamed;

public interface ResultCallback<T> {
    void onResult(T result, CallbackResult cr);
    void onError(String t);
}
