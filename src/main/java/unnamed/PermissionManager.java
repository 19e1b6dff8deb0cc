/*
 * Maps a fixed set of Android permissions to display-name string resources and uses that map to
 * filter, rank and compare the permissions a package requests. getRequestedPermissions reads a
 * package's declared permissions. getSortedKnownPermissions keeps only the mapped ones, ordered by
 * getPermissionPriority, and the two missing-permission methods compare a requested list against a
 * second list. Every public method is synchronized on the instance, and the map is written only in
 * the constructor.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.StringRes;

import com.cs.bd.ad.AdSdkApi;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PermissionManager {


    /**
     * Its keys decide which permissions count as known: 13 entries on API 16 and later, 11 below,
     * because the two call-log permissions are added only from 16.
     */
    private HashMap<String, Integer> permissionResIds = new HashMap<>();

    public PermissionManager(){
        permissionResIds.put(Manifest.permission.WRITE_CONTACTS, R.string.permission_name_write_contacts);
        permissionResIds.put(Manifest.permission.CALL_PHONE, R.string.permission_name_call_phone);
        permissionResIds.put(Manifest.permission.PROCESS_OUTGOING_CALLS, R.string.permission_name_outgoing_call);
        if(Build.VERSION.SDK_INT >= 16){
            permissionResIds.put(Manifest.permission.WRITE_CALL_LOG, R.string.permission_name_write_call_log);
        }

        permissionResIds.put(Manifest.permission.SEND_SMS, R.string.permission_name_send_sms);
        permissionResIds.put(Manifest.permission.CAMERA, R.string.permission_name_camera);
        permissionResIds.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_name_location);
        permissionResIds.put(Manifest.permission.READ_SMS, R.string.permission_name_read_sms);
        permissionResIds.put(Manifest.permission.RECEIVE_SMS, R.string.permission_name_receive_sms);
        permissionResIds.put(Manifest.permission.READ_CONTACTS, R.string.permission_name_read_contacts);
        if(Build.VERSION.SDK_INT >= 16){
            permissionResIds.put(Manifest.permission.READ_CALL_LOG, R.string.permission_name_read_call_log);
        }

        permissionResIds.put(Manifest.permission.GET_ACCOUNTS, R.string.permission_name_get_account);
        permissionResIds.put(Manifest.permission.INTERNET, R.string.permission_name_internet);
    }

    public synchronized String[] getRequestedPermissions(String pkg){

        PackageInfo packageInfo = null;

        PackageManager packageManager = TheApplication.getAppContext().getPackageManager();
        try {
            // GET_PERMISSIONS is what makes requestedPermissions get filled in on the returned
            // PackageInfo.
            packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);

        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is only logged, leaving packageInfo null so the method returns
            // null.
            e.printStackTrace();
        }

        String[] requestedPermissions = null;
        if(packageInfo != null) {
            // This is also null when the package declares no permissions, so callers must handle
            // null, as getSortedKnownPermissions does by returning an empty list.
            requestedPermissions = packageInfo.requestedPermissions;
        }

        return requestedPermissions;
    }

    public synchronized List<String> getSortedKnownPermissions(String[] requestedPermissions){
        List<String> knownPermissions = new ArrayList<>();
        if(requestedPermissions != null && requestedPermissions.length > 0) {
            for (String permission : requestedPermissions) {
                if (isKnownPermission(permission)) {
                    knownPermissions.add(permission);
                }
            }
        }

        if(knownPermissions.size() > 0) {
            // Collections.sort is stable, so equal priorities keep their requested order; for
            // example, INTERNET, CAMERA, SEND_SMS becomes SEND_SMS, CAMERA, INTERNET.
            Collections.sort(knownPermissions, new Comparator() {
                @Override
                public int compare(Object permission1, Object permission2) {
                    return compareByPriority((String) permission1, (String) permission2);
                }

                public int compareByPriority(String permission1, String permission2) {
                    int p1 = getPermissionPriority(permission1);
                    int p2 = getPermissionPriority(permission2);
                    return p1 < p2 ? -1 : (p1 > p2 ? 1 : 0);
                }
            });
        }

        return knownPermissions;
    }

    /**
     * Returns each requested permission that is known and matches no entry of the second array,
     * ignoring case. Both arrays must be non-null, or the for-each loops throw
     * NullPointerException.
     */
    public synchronized List<String> getMissingKnownPermissions(String[] requestedPermissions, String[] deniedPermissions){
        List<String> missingKnownPermissions = new ArrayList<>();
        for (String requestedPermission : requestedPermissions){
            boolean deniable = true;
            for (String deniedPermission : deniedPermissions) {
                if (requestedPermission.equalsIgnoreCase(deniedPermission)){
                    deniable = false;
                }
            }
            if (deniable && isKnownPermission(requestedPermission)) {
                missingKnownPermissions.add(requestedPermission);
            }
        }
        return missingKnownPermissions;
    }

    /**
     * Takes its arrays in the reverse order of getMissingKnownPermissions. It returns false
     * whenever the ad SDK reports no-ad mode. Otherwise it returns true if deniedPermissions is
     * null, or if a requested permission is known and matches no denied entry ignoring case,
     * stopping at the first match.
     */
    public synchronized boolean hasMissingKnownPermissions(String[] deniedPermissions, String[] requestedPermissions){

        boolean denied = false;
        if(AdSdkApi.isNoad(TheApplication.getAppContext())){

            Logger2.log("Ad_SDK_noad", "权限管理广告已屏蔽");

        }else{

            if(deniedPermissions != null) {
                for (String requestedPermission : requestedPermissions) {
                    boolean deniable = true;
                    for (String deniedPermission : deniedPermissions) {
                        if (requestedPermission.equalsIgnoreCase(deniedPermission)) deniable = false;
                    }
                    if (deniable) {
                        if (isKnownPermission(requestedPermission)) {
                            denied = true;
                            break;
                        }
                    }
                }
            }else{
                denied = true;
            }
        }
        return denied;
    }

    /**
     * Lower numbers sort first. Calling, contact and call-log writing and SMS sending get 1;
     * camera, location, SMS and contact reading, call-log reading and accounts get 2; INTERNET
     * gets 3; anything else gets 4.
     */
    public synchronized int getPermissionPriority(String permission){

        if(permission.equals(Manifest.permission.CALL_PHONE)
                || permission.equals(Manifest.permission.WRITE_CONTACTS)
                || permission.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)
                || permission.equals(Manifest.permission.WRITE_CALL_LOG)
                || permission.equals(Manifest.permission.SEND_SMS)){
            return 1;
        }

        if(permission.equals(Manifest.permission.CAMERA)
                || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                || permission.equals(Manifest.permission.READ_SMS)
                || permission.equals(Manifest.permission.RECEIVE_SMS)
                || permission.equals(Manifest.permission.READ_CONTACTS)
                || permission.equals(Manifest.permission.READ_CALL_LOG)
                || permission.equals(Manifest.permission.GET_ACCOUNTS)){
            return 2;
        }

        if(permission.equals(Manifest.permission.INTERNET)){
            return 3;
        }

        return 4;
    }

    /**
     * Linear scan over the map's keys with case-sensitive equals, unlike the case-insensitive
     * matching against the second array. A null argument throws NullPointerException.
     */
    private synchronized boolean isKnownPermission(String requestedPermission){

        for(String permission : permissionResIds.keySet()){
            if(requestedPermission.equals(permission)){
                return true;
            }
        }

        return false;
    }

    @StringRes
    public synchronized int getPermissionNameRes(String permission){
        // The map value is unboxed, so a permission missing from the map yields null and throws
        // NullPointerException. Call this only with known permissions, such as those returned by
        // getSortedKnownPermissions.
        return permissionResIds.get(permission);
    }
}
