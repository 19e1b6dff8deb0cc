/*
 * Singleton that receives the four transfer events of a WebShareFileResponse and forwards each one
 * to every registered ResponseObserver, in list order. Each listener callback has its own private
 * dispatch method, and all of them walk the same list.
 */
package unnamed;

import java.util.ArrayList;

public class ResponseDispatcher implements WebShareFileResponse.ResponseListener {

    private static ResponseDispatcher instance;
    /**
     * Null entries are skipped during dispatch. The list must not change while a dispatch is
     * iterating it, or the for-each loop throws ConcurrentModificationException.
     */
    private ArrayList<ResponseObserver> listeners = new ArrayList<ResponseObserver>();

    private ResponseDispatcher() {
    }

    /**
     * Created lazily on the first call and then shared by every caller.
     */
    public static ResponseDispatcher getInstance() {
        if (instance == null)
            instance = new ResponseDispatcher();
        return instance;
    }

    /**
     * Mirrors ResponseListener, so observers receive the same response object the dispatcher was
     * handed.
     */
    public interface ResponseObserver {
        void onComplete(WebShareFileResponse response);
        void onError(WebShareFileResponse response);
        void onStart(WebShareFileResponse response);
        void onProgress(WebShareFileResponse response);
    }

    @Override
    public void onStart(WebShareFileResponse response) {
        dispatchStart(response);
    }

    @Override
    public void onComplete(WebShareFileResponse response) {
        dispatchComplete(response);
    }

    @Override
    public void onError(WebShareFileResponse response) {
        dispatchError(response);
    }

    @Override
    public void onProgress(WebShareFileResponse response) {
        dispatchProgress(response);
    }

    private void dispatchStart(WebShareFileResponse response) {
        for (ResponseObserver l : listeners) {
            if (l != null) {
                l.onStart(response);
            }
        }
    }

    private void dispatchComplete(WebShareFileResponse response) {
        for (ResponseObserver l : listeners) {
            if (l != null) {
                l.onComplete(response);
            }
        }
    }

    private void dispatchError(WebShareFileResponse response) {
        for (ResponseObserver l : listeners) {
            if (l != null) {
                l.onError(response);
            }
        }
    }

    private void dispatchProgress(WebShareFileResponse response) {
        for (ResponseObserver l : listeners) {
            if (l != null) {
                l.onProgress(response);
            }
        }
    }

}
