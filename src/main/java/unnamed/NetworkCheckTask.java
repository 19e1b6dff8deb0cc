/*
 * Runs an HTTP reachability probe on a background thread and passes a result code to a callback
 * when it finishes. checkConnectivity first probes a configurable address. Only when that request
 * fails outright does it probe a fallback chosen by the locale's country. Each probe binds the
 * whole process to a Wi-Fi network for the duration of the request, so the traffic goes over
 * Wi-Fi, and then lifts the binding.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.my.file.free.TheApplication;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检测网络是否可用的异步任务.
 */

public class NetworkCheckTask extends AsyncTask<Integer, Integer, Integer> {

    /**
     * May be null, in which case the result is dropped.
     */
    ResultCallback callback;

    public interface ResultCallback {
        void onResult(int result);
    }

    public NetworkCheckTask(ResultCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return runCheck(params);
    }

    /**
     * The params are ignored, so every run performs the same check.
     */
    protected Integer runCheck(Integer... params) {
        return checkConnectivity();
    }

    @Override
    protected void onCancelled(Integer integer) {
        // Cancellation goes only to the superclass, so the callback is not told about a cancelled
        // run.
        handleCancel(integer);
    }

    protected void handleCancel(Integer integer) {
        super.onCancelled(integer);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        notifyResult(integer);
    }

    /**
     * Called from onPostExecute, so the callback runs on the main thread after the probe has
     * finished.
     */
    protected void notifyResult(Integer integer) {
        if (callback != null) {
            callback.onResult(integer);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }

    protected void handleProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Binding is process-wide, so while it holds, every socket the app opens uses that network,
     * not just the probe's. If several Wi-Fi networks are listed, each is bound in turn and the
     * last one stays bound. API 23 and later use bindProcessToNetwork; older versions use
     * setProcessDefaultNetwork.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bindProcessToWifi(boolean isBind) {
        final ConnectivityManager cm = (ConnectivityManager) TheApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(isBind) {
            if (cm != null) {
                Network[] networks = cm.getAllNetworks();
                if (networks != null) {
                    for (Network network : networks) {
                        NetworkInfo networkInfo = cm.getNetworkInfo(network);
                        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                cm.bindProcessToNetwork(network);
                            } else {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                        }
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Passing null lifts the binding and returns the process to the system default
                // network.
                cm.bindProcessToNetwork(null);
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }
    }

    private int checkConnectivity() {
        int ret;
        // The first probe's address is a setting, so a run can point it at a server of its own.
        ret = probeUrl(PreferenceCache.getInstance(TheApplication.getAppContext())
                .getString("key_wifi_probe_url", "http://probe.example/generate_204.html"));
        // Only a failed request (3) triggers the fallback; a reply with some other code (2) is
        // returned as it is.
        if (ret == 3) {
            String country = TheApplication.getInstance().getResources().getConfiguration().locale.getCountry();
            if (country == null) {
                country = "US";
            }
            if (country.equals("CN")) {
                ret = probeUrl("http://connect.rom.miui.com/generate_204");
            } else {
                ret = probeUrl("http://clients3.google.com/generate_204");
            }
        }
        return ret;
    }

    // 1: 返回204, 2: 其他响应码, 3: 请求失败
    private int probeUrl(String strUrl) {
        int ret = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bindProcessToWifi(true);
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            if (conn == null)
                return ret;
            // Redirects are not followed, so a page that answers with a redirect yields its 3xx
            // code and ends as 2.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(6 * 1000);
            conn.setUseCaches(false);
            // For status codes of 400 and above this call throws, so such replies end in the catch
            // as 3 rather than 2.
            conn.getInputStream();
            int responseCode = conn.getResponseCode();
            // A 200 with an empty body counts as 204; a 200 without a length header reports -1 and
            // so gives 2.
            if (responseCode == HttpURLConnection.HTTP_OK
                    && conn.getContentLength() == 0) {
                responseCode = 204;
            }
            if (responseCode == 204) {
                ret = 1;
            } else {
                ret = 2;
            }
        } catch (Exception ex) {
            ret = 3;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bindProcessToWifi(false);
        }
        return ret;
    }

    public static NetworkCheckTask create(ResultCallback callback) {
        return new NetworkCheckTask(callback);
    }
}
