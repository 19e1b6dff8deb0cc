/*
 * Supplies client parameters to the dynamic-load update library: fixed cid and entrance id, no
 * upgrade flag, and an install time kept in private SharedPreferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.dyload.update.AbsClientParams;

public class InstallParams extends AbsClientParams {

    private Context context;
    private SharedPreferences mPrefs;

    public InstallParams(Context context) {
        this.context = context;
        mPrefs = this.context.getSharedPreferences("mytest", Context.MODE_PRIVATE);
    }


    @Override
    public String getCid() {
        return "253";
    }

    @Override
    public String getEntranceId() {
        return "1";
    }

    @Override
    public long getInstalledTime() {
        // The first call saves the current time and later calls return that stored value, so it
        // stays fixed across launches; commit writes synchronously, so the read right after sees
        // it.
        if (!hasInstalledTime()) {
            saveInstalledTime(System.currentTimeMillis());
        }
        return readInstalledTime();
    }

    private boolean hasInstalledTime(){
        return mPrefs.contains("installed_time");
    }
    private long readInstalledTime(){
        return mPrefs.getLong("installed_time",0);
    }
    private void saveInstalledTime(long time){
        mPrefs.edit().putLong("installed_time", time).commit();
    }

    @Override
    public boolean getIsUpgrade(){
        return false;
    }


}
