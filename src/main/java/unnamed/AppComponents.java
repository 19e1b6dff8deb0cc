/*
 * Holds one app-wide set of services, built from the application context by init and then read
 * through getInstance. getInstance throws if init has not run, and later init calls keep the first
 * instance.
 */
package unnamed;

import android.content.Context;

import com.cs.statistic.utiltool.CpuManager;

public class AppComponents {
    private static AppComponents instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new AppComponents(context);
        }
    }

    public static AppComponents getInstance() {
        if (instance == null) {
            throw new RuntimeException("有问题");
        }
        return instance;
    }

    private Context appContext;
    private NetworkServices networkServices;
    private CpuManager cpuManager;
    private WifiScanStore dataManager;

    private AppComponents(Context context) {
        // Using the application context keeps the singleton from holding an activity that passed
        // itself in.
        this.appContext = context.getApplicationContext();
        this.networkServices = new SystemNetworkServices(appContext);
        this.cpuManager = new CpuManager();
        this.dataManager = new WifiScanStore(appContext);
    }

    public NetworkServices getNetworkServices() {
        return networkServices;
    }

    public WifiScanStore getDataManager() {
        return dataManager;
    }
}
