/*
 * Checks APK archives against a package-name whitelist or the installed-package list, and backs up
 * an app's APK to a fixed folder before offering it for sharing. backupApp picks the file name and
 * decides whether a copy can be made, then starts an ApkCopyTask on a new thread. That task copies
 * the file and posts shareApk to the main thread, which prefers a system Bluetooth sender and
 * otherwise opens a chooser. The whitelist map is static and shared by every caller.
 */
package com.my.file.free.home;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;

public class ApkUtils {

    /**
     * Keyed by package name; isWhitelisted reads only the keys, so the mapped values are never
     * consulted here.
     */
    public static HashMap<String, String> whitelist = new HashMap<String, String>();

    /**
     * Parses the archive at dir without installing it and tests its package name against the
     * whitelist keys. An empty path or an archive the PackageManager cannot parse both give false.
     * Synchronized on the class, like isApkInstalled and isPackageInstalled.
     */
    public static synchronized boolean isWhitelisted(String dir, Context context) {
        boolean result = false;

        if (!TextUtils.isEmpty(dir)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(dir,
                    PackageManager.GET_ACTIVITIES);
            // 如果安装包信息为空，则认为不在白名单
            if (packageInfo != null) {
                String packageName = packageInfo.packageName;
                result = whitelist.containsKey(packageName);
            }
        }
        return result;
    }

    public static void backupApp(PackageInfo packageInfo) {
        String publicSourceDir = getPublicSourceDir(packageInfo);
        File sourceFile = new File(publicSourceDir);

        String root_path = "/storage/emulated/0/myfile";
        // Only apps without FLAG_SYSTEM are copied unconditionally; the backup is named after the
        // app label. An existing file with the same label is deleted and replaced by the task.
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
            String label = getAppLabel(packageInfo);
            String targetPath = root_path + "/" + label + ".apk";
            ToastUtils.show(TheApplication.getContext().getText(R.string.backup_start));
            new Thread(new ApkCopyTask(publicSourceDir,targetPath,label)).start();
        }else{
            // The file name must contain ".apk", or substring gets -1 as its end index and throws.
            // For a source "/system/app/Foo/Foo.apk" the base name is "Foo", parent
            // "/system/app/Foo" and grandparent "/system/app".
            String name = new File(publicSourceDir).getName();
            String sourceFileName = name.substring(0,name.indexOf(".apk"));
            File file = new File(publicSourceDir);
            String parent_path = file.getParent();
            String parent_parent_path = new File(parent_path).getParent();
            // The three candidate odex paths for the example are "/system/app/Foo.odex",
            // "/system/app/Foo/oat/arm/Foo.odex" and "/system/app/Foo/oat/arm64/Foo.odex". If any
            // of them exists, no copy is made and the apk_has_oat toast is shown instead.
            File first_oat = new File(parent_parent_path + File.separator + sourceFileName + ".odex");
            File second_oat = new File(parent_path +File.separator + "oat/arm"+ File.separator + sourceFileName+".odex");
            File third_oat = new File(parent_path  +File.separator +"oat/arm64"+ File.separator + sourceFileName+".odex");
            if(!first_oat.exists() && !second_oat.exists() && ! third_oat.exists()) {
                String label = getAppLabel(packageInfo);
                // When the loaded label is just the package name, the APK's base name is used
                // instead, e.g. "Foo.apk" for the example.
                if(label.equals(getPackageName(packageInfo))){
                    label = sourceFileName;
                }
                String targetPath = root_path + "/" + label  + ".apk";
                ToastUtils.show(TheApplication.getContext().getText(R.string.backup_start));
                new Thread(new ApkCopyTask(publicSourceDir,targetPath,label)).start();
            }else{
                ToastUtils.show(TheApplication.getContext().getText(R.string.apk_has_oat));
            }

        }
    }

    private static Drawable getIcon(PackageInfo packageInfo) {
        return packageInfo.applicationInfo.loadIcon(TheApplication.getContext().getPackageManager());
    }

    private static String getAppLabel(PackageInfo packageInfo){
        return packageInfo.applicationInfo.loadLabel(TheApplication.getContext().getPackageManager()).toString();
    }

    private static String getPackageName(PackageInfo packageInfo) {
        return packageInfo.packageName;
    }

    private static String getPublicSourceDir(PackageInfo packageInfo) {
        return packageInfo.applicationInfo.publicSourceDir;
    }

    /**
     * Holds the source path, destination path and label for one copy, run off the main thread. The
     * label is stored but not read in run.
     */
    private static class ApkCopyTask implements Runnable {

        private String sourcePath;
        private String targetPath;
        private String appName;

        public ApkCopyTask(String sourcePath,String targetPath,String appName){
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
            this.appName = appName;
        }

        @Override
        public void run() {

            FileInputStream fi = null;
            FileOutputStream fo = null;
            FileChannel in = null;
            FileChannel out = null;

            try {
                // The backup folder is created on demand, because FileOutputStream fails if the
                // parent directory is missing.
                if(!new File("/storage/emulated/0/myfile/").exists()){
                    new File("/storage/emulated/0/myfile/").mkdirs();
                }

                File targetFile = new File(targetPath);

                if(targetFile.exists()){
                    targetFile.delete();
                }
                targetFile.createNewFile();


                fi = new FileInputStream(new File(sourcePath));
                fo = new FileOutputStream(targetFile);

                in = fi.getChannel();// 得到对应的文件通道
                out = fo.getChannel();// 得到对应的文件通道
                int count = 0;
                // Copies in chunks of at most 1048576 bytes. transferTo with an explicit position
                // leaves the channel position unchanged, so it is advanced by hand. A 2.5 MiB file
                // takes three passes: 1048576, 1048576, then 524288 bytes.
                while(in.position() != in.size()) {
                    int length;
                    if (in.size() - in.position() < 1048576){ //1m
                        length = (int)(in.size() - in.position());
                    }else{
                        length = 1048576;
                    }

                    in.transferTo(in.position(), length, out);
                    in.position(in.position() + length);
                    count ++;
                }
                // The channels are closed before sharing, so the receiver sees the finished file.
                // Closing the streams again in finally is harmless.
                if(in != null){
                    in.close();
                }
                if(out != null){
                    out.close();
                }

                // Sharing starts an activity and may show a toast, so it runs on the main thread,
                // and only after a copy that threw nothing. Any exception above is only logged,
                // and then nothing is shared.
                TheApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        shareApk(TheApplication.getContext(), targetFile.getAbsolutePath());

                    }
                });
            } catch(Exception e) {
                Log.e("apkbackup",e.toString());
            } finally {
                try {
                    if(fi != null){
                        fi.close();
                    }
                } catch(Exception e) {
                    Log.e("apkbackup",e.toString());
                }
                try {
                    if(fo != null){
                        fo.close();
                    }
                } catch(Exception e) {
                    Log.e("apkbackup",e.toString());
                }
            }

        }
    }

    /**
     * Returns null when the package is not installed; the NameNotFoundException is only printed.
     */
    public static PackageInfo findPackageInfo(final String packageName) {
        final PackageManager packageManager = TheApplication.getInstance()
                .getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static String getApkPath(final PackageInfo pkg) {
        // A null PackageInfo yields an empty string rather than a path.
        return (pkg == null) ? "" : pkg.applicationInfo.sourceDir;
    }

    public static boolean isSystemApp(final PackageInfo pkg) {
        return (pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Does nothing on a device without a Bluetooth adapter. Otherwise it sends the file as a file
     * Uri with a wildcard type. It searches the matching activities for one whose package ends in
     * "bluetooth", carries FLAG_SYSTEM and requests BLUETOOTH_ADMIN. If one is found, the intent
     * is aimed straight at it; if not, a toast is shown and a chooser is opened.
     */
    public static void shareApk(Context context, String apkPath) {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            // 无蓝牙设备
        } else {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);// 开启Intent的分享功能
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(apkPath)));
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            boolean foundBluetoothPackage = false;
            // 获取蓝牙的包名和组件名
            PackageManager packageManager = context.getPackageManager();
            String packageName = null;
            String className = null;
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(
                    share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    PackageInfo packageInfo;
                    try {
                        packageInfo = packageManager.getPackageInfo(
                                info.activityInfo.packageName,
                                PackageManager.GET_PERMISSIONS);
                        // 判断是否为系统Api
                        boolean isSystem = isSystemApp(packageInfo);
                        // 判断条件，定位到正确的系统api的action
                        if (info.activityInfo.packageName.endsWith("bluetooth")
                                && isSystem) {
                            // 判断是否包含关键权限，确定此应用包含蓝牙应用的权限特征
                            foundBluetoothPackage = false;
                            String[] permissions = packageInfo.requestedPermissions;
                            for (String permission : permissions) {
                                if ("android.permission.BLUETOOTH_ADMIN"
                                        .equals(permission)) {
                                    // The flag is set only together with the break below, so
                                    // packageName and className always come from the same matching
                                    // entry.
                                    foundBluetoothPackage = true;
                                    break;
                                }
                            }
                            if (foundBluetoothPackage) {
                                packageName = info.activityInfo.packageName;
                                className = info.activityInfo.name;
                                break;// 已经找到蓝牙的包名和组件名，跳出循环
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (foundBluetoothPackage) {

                share.setClassName(packageName, className);
            /* 通过startActivity()方法启动该Intent */
                context.startActivity(share);
            } else {
                Toast.makeText(context, R.string.share_by_others, Toast.LENGTH_SHORT).show();
                context.startActivity(Intent.createChooser(share, context.getString(R.string.share_go_transfer)));
            }
        }
    }

    /**
     * Reads the package name from the archive at dir, then asks whether that package is installed.
     * An empty path or an unparseable archive gives false.
     */
    public synchronized static boolean isApkInstalled(String dir,
                                                     Context context) {
        boolean result = false;
        if (!TextUtils.isEmpty(dir)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(dir,
                    PackageManager.GET_ACTIVITIES);
            // 如果安装包信息为空，则认为未安装
            if (packageInfo != null) {
                String packageName = packageInfo.packageName;
                result = isPackageInstalled(pm, packageName);
            }
        }
        return result;
    }

    /***
     * 判断指定包名packageName的应用是否安装
     */
    public synchronized static boolean isPackageInstalled(PackageManager pm,
                                                          String packageName) {
        // Installed means getPackageInfo returned without throwing. NameNotFoundException, or any
        // other exception, counts as not installed.
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            e.printStackTrace();
        } catch (Exception e) {
            installed = false;
            e.printStackTrace();
        }
        return installed;
    }
}
