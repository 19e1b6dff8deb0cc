/*
 * Implements NetworkServices by asking a Context for the Wi-Fi and connectivity system services on
 * each call, casting each result to its manager type.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.my.file.free.TheApplication;

public class SystemNetworkServices implements NetworkServices {
    private Context context;
    public SystemNetworkServices(Context context){
        // A null context falls back to the application context from TheApplication.
        if(context!=null){
            this.context=context;
        }else {
            this.context= TheApplication.getAppContext();
        }
    }
    @Override
    public WifiManager getWifiManager(){
            return (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }
    @Override
    public ConnectivityManager getConnectivityManager(){
        return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
