package unnamed;

/**
 * The outcome of a sign-in.
 */
public interface LoginCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
