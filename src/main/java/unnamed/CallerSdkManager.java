/*
 * Holds one shared instance that forwards SDK setup and parameter values to the object returned by
 * com.cs.bd.callersdk.a.a(), each call passing the application context and the fixed string "200".
 */
package unnamed;

import com.my.file.free.TheApplication;

public class CallerSdkManager {
    private CallerSdkManager() {

    }

    public static CallerSdkManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init2() {
        com.cs.bd.callersdk.a.a().init(TheApplication.getContext(), ProManager.getInstance().getBuyChannel(),
                ProManager.getInstance().getVersionCode(), "200");
    }

    public void setParam2(String key, Integer value) {
        com.cs.bd.callersdk.a.a().setParam(TheApplication.getContext(), key, value, "200");
    }

    /**
     * The holder class loads only when getInstance first runs, so the single instance is created
     * lazily, once.
     */
    private static class Holder {
        private static final CallerSdkManager INSTANCE = new CallerSdkManager();
    }
}
