/*
 * Keeps a lazily created singleton whose package set is loaded once from IgnoreListManager in the
 * constructor; isWhitelisted is a membership test on that set.
 */
package unnamed;

import android.content.Context;

import com.my.file.free.TheApplication;

import java.util.LinkedHashSet;

public class ProcessWhitelist {
    private LinkedHashSet<String> whiteList =null;
    private IgnoreListManager store;
    private static ProcessWhitelist instance;
    private Context appContext;
    public ProcessWhitelist(Context appContext){
        store=new IgnoreListManager(appContext);
        this.appContext=appContext;
        this.whiteList=store.getIgnoredPackages();
    }
    public static ProcessWhitelist getInstance(){
        // Locking on the class makes concurrent first calls build only one instance.
        synchronized (ProcessWhitelist.class){
            if(instance==null){
                instance=new ProcessWhitelist(TheApplication.getAppContext());
            }
            return instance;
        }
    }
    public boolean isWhitelisted(String string){
        return whiteList.contains(string);
    }
}
