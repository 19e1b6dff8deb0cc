package unnamed;

import com.base.http.HttpCallback;

/**
 * A request with the callback told its outcome, run by HttpDispatcher on a worker thread.
 */
public class HttpCall implements Runnable {
    private final HttpRequest request;
    private final HttpCallback callback;

    public HttpCall(HttpRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        NetworkResponse response;
        try {
            response = request.execute();
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        callback.onResponse(response);
    }
}
