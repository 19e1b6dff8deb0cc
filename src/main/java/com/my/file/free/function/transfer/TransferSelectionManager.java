/*
 * Keeps the app-wide transfer selection in one lazily created instance: picked files, picked data
 * beans, picked app beans, and lists of display children stored under normalized keys. Callers add
 * or remove each kind as the user picks items. checkFileState combines the file and data-bean
 * stores into a tri-state for a file or folder. loadChildrenList flattens every stored child list
 * into one list. removeChild(index) then uses that list to drop one entry from every store at
 * once, so that list must be loaded first. No method synchronizes, so callers must use it from a
 * single thread.
 */
package com.my.file.free.function.transfer;

import android.text.TextUtils;

import com.my.file.free.function.apkmanager.AppChildBean;
import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.function.transfer.bean.FileGroup;
import com.my.file.free.globaldata.FileInfoFactory;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransferSelectionManager {
    private HashMap<String, List<FileGroup>> groupMap;
    /**
     * Child lists keyed by the value FileInfoFactory.getKey returns; putChildren fills it and
     * several methods remove from it.
     */
    private HashMap<String, List<FileChild>> childMap;
    private List<FileGroup> groups;
    private List<FileChild> children;
    private List<File> files;
    /**
     * Static, so it outlives instances; clearAll resets it to empty.
     */
    public static String lastPath = "";
    public static ArrayList<String> selectedKeys = new ArrayList<>();
    private List<BaseDataBean> dataBeans;
    private List<AppChildBean> appBeans;

    private TransferSelectionManager() {
        groupMap = new HashMap<>();
        childMap = new HashMap<>();
        groups = new ArrayList<>();
        children = new ArrayList<>();
        files = new ArrayList<>();
        dataBeans = new ArrayList<>();
        appBeans = new ArrayList<>();
    }

    /**
     * The nested holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final TransferSelectionManager INSTANCE = new TransferSelectionManager();
    }

    public static TransferSelectionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addAppBean(AppChildBean appBean) {
        if (!containsAppBean(appBean)) {
            appBeans.add(appBean);
        }
    }

    public void removeAppBean(AppChildBean appBean) {
        if (containsAppBean(appBean)) {
            appBeans.remove(appBean);
        }
    }

    /**
     * APK-file entries match on fullPath, all other app entries on packageName; the stored entry's
     * type picks the rule, and null entries are skipped.
     */
    public boolean containsAppBean(AppChildBean appBean) {
        boolean flag = false;
        for (AppChildBean appChildBean : appBeans) {
            if (appChildBean == null) {
                continue;
            }
            if (appChildBean.type == AppChildBean.Type.APK_FILE) {
                if (appChildBean.fullPath.equals(appBean.fullPath)) {
                    flag = true;
                    break;
                }
            } else {
                if (appChildBean.packageName.equals(appBean.packageName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * App beans are checked first, then data beans. For app beans, a query with an empty path is
     * matched by package name, otherwise by path. For stored data beans, the stored bean's own
     * path decides: non-empty means compare paths, empty means compare package names.
     */
    public boolean containsDataBean(BaseDataBean baseDataBean) {
        for (AppChildBean appChildBean : appBeans) {
            if (appChildBean == null) {
                continue;
            }
            if (TextUtils.isEmpty(baseDataBean.fullPath)) {
                if (baseDataBean.mAppPackageName.equals(appChildBean.packageName)) {
                    return true;
                }
            } else {
                if (baseDataBean.fullPath.equals(appChildBean.fullPath)) {
                    return true;
                }
            }
        }
        for (BaseDataBean dataBean : dataBeans) {
            if (dataBean == null) {
                continue;
            }
            if (!TextUtils.isEmpty(dataBean.fullPath)) {
                if (dataBean.fullPath.equals(baseDataBean.fullPath)) {
                    return true;
                }
            } else {
                if (dataBean.mAppPackageName.equals(baseDataBean.mAppPackageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prefix test on the path plus a separator, so a folder path matches anything picked beneath
     * it, and "/sd/a" does not match "/sd/ab/x". Stored beans without a path still match by
     * package name.
     */
    public boolean containsDataBeanPrefix(BaseDataBean baseDataBean) {
        for (BaseDataBean dataBean : dataBeans) {
            if (dataBean == null) {
                continue;
            }
            if (!TextUtils.isEmpty(dataBean.fullPath)) {
                if (dataBean.fullPath.startsWith(baseDataBean.fullPath + File.separator)) {
                    return true;
                }
            } else {
                if (dataBean.mAppPackageName.equals(baseDataBean.mAppPackageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The flag stays true only when no stored file has the same absolute path, so duplicates are
     * never added.
     */
    public void addFile(File file) {
        boolean isContain=true;
        for (File f : files) {
            if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                isContain=false;
                break;
            }
        }
        if (isContain)files.add(file);
    }

    public void removeFile(File file) {
        for (File f : files) {
            if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                // The loop exits right after the removal, which avoids a
                // ConcurrentModificationException from the for-each iterator.
                files.remove(f);
                break;
            }
        }
    }

    /**
     * Returns 2 if the file is fully selected, 1 if a folder is partially selected, 0 otherwise.
     */
    public int checkFileState(File file) {
        if (file.isDirectory()) {
            if (containsFile(file)) {

                return 2;
            } else {
                // listFiles returns null for an unreadable folder, which is treated as nothing
                // selected; an empty folder also ends with 0.
                File[] listFiles = file.listFiles();
                if (listFiles == null) {
                    return 0;
                }
                int containNum = 0;
                for (File f : listFiles) {
                    BaseDataBean dataBean = new BaseDataBean();
                    // The probe carries the folder's own path, not the child's. So
                    // containsDataBean and containsDataBeanPrefix test the folder, while
                    // hasFileUnder tests each child. For example, with /sd/a/x picked, checking
                    // folder /sd/a finds hasFileUnder(/sd/a/x) true and returns 1.
                    dataBean.fullPath = file.getAbsolutePath();
                    if (containsDataBean(dataBean) || hasFileUnder(f) || containsDataBeanPrefix(dataBean)) {

                        containNum++;
                    }
                }
                if (containNum == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        } else {
            // A plain file counts as fully selected if either a data bean or the files list holds
            // its exact path.
            BaseDataBean dataBean = new BaseDataBean();
            dataBean.fullPath = file.getAbsolutePath();
            if (containsDataBean(dataBean) || containsFile(file)) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    private boolean containsFile(File file) {
        for (File f : files) {
            if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The test is a raw prefix with no separator added. So a folder matches itself, anything
     * beneath it, and also siblings sharing the prefix: "/sd/a" matches "/sd/ab".
     */
    public boolean hasFileUnder(File folder) {
        boolean flag = false;
        for (File file : files) {
            if (file.getAbsolutePath().startsWith(folder.getAbsolutePath())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Uses the same raw prefix rule as hasFileUnder and returns a new list, so changing it leaves
     * the stored files untouched.
     */
    public List<File> getFilesUnder(File folder) {
        List<File> fileList = new ArrayList<>();
        for (File file : files) {
            if (file.getAbsolutePath().startsWith(folder.getAbsolutePath())) {
                fileList.add(file);
            }
        }
        return fileList;
    }

    /**
     * An empty key falls back to the parent path. Either way the value is normalized through
     * getKey before storing, and a list already under that key is replaced.
     */
    public void putChildren(String key, List<FileChild> fileChildren, String parentPath) {
        if (TextUtils.isEmpty(key)) {
            key = FileInfoFactory.getKey(parentPath);
        } else {
            key = FileInfoFactory.getKey(key);
        }
        childMap.put(key, fileChildren);
    }

    /**
     * Skips the add when a stored bean already has the same fullPath, so each path appears once.
     */
    public void addDataBean(BaseDataBean baseDataBean) {
        for (BaseDataBean dataBean : dataBeans) {
            if (dataBeans != null) {
                if (dataBean.fullPath.equals(baseDataBean.fullPath)) {
                    return;
                }
            }
        }
        dataBeans.add(baseDataBean);
    }

    /**
     * Removes every match, not just the first, by removing through the iterator. A query with an
     * empty path matches on package name, otherwise on fullPath.
     */
    public void removeDataBeanByPath(BaseDataBean baseDataBean) {
        Iterator<BaseDataBean> iterator = dataBeans.iterator();
        while (iterator.hasNext()) {
            BaseDataBean dataBean = iterator.next();
            if (dataBean == null) {
                continue;
            } else {
                if (TextUtils.isEmpty(baseDataBean.fullPath)) {
                    if (dataBean.mAppPackageName.equals(baseDataBean.mAppPackageName)) {
                        iterator.remove();
                    }
                } else {
                    if (dataBean.fullPath.equals(baseDataBean.fullPath)) {
                        iterator.remove();
                    }
                }


            }
        }
    }

    /**
     * Application-flagged queries always match on package name, even when they carry a path. Other
     * queries follow the same path-or-package rule as removeDataBeanByPath.
     */
    public void removeDataBeanByFlag(BaseDataBean baseDataBean) {
        Iterator<BaseDataBean> iterator = dataBeans.iterator();
        while (iterator.hasNext()) {
            BaseDataBean dataBean = iterator.next();
            if (dataBean == null) {
                continue;
            } else {
                if (baseDataBean.isFlag(BaseDataBean.FLAG_APPLICATION)) {
                    if (dataBean.mAppPackageName.equals(baseDataBean.mAppPackageName)) {
                        iterator.remove();
                    }
                } else {
                    if (TextUtils.isEmpty(baseDataBean.fullPath)) {
                        if (baseDataBean.mAppPackageName.equals(dataBean.mAppPackageName)) {
                            iterator.remove();
                        }
                    } else {
                        if (baseDataBean.fullPath.equals(dataBean.fullPath)) {
                            iterator.remove();
                        }
                    }


                }
            }
        }
    }

    /**
     * The key is used as given, without the getKey normalization that putChildren applies.
     */
    public void removeChildrenKey(String key) {
        if (childMap.get(key) != null) {
            childMap.remove(key);
        }
    }

    public void removeChildrenByKeyOrPath(String key, String path) {
        List<String> mkeys = new ArrayList<>();
        // Matching keys are collected first and removed after the loop, so the map is not changed
        // while its iterator is open.
        Iterator<Map.Entry<String, List<FileChild>>> it = childMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<FileChild>> next = it.next();
            String k = next.getKey();
            List<FileChild> fileChildList = next.getValue();
            if (fileChildList != null) {
                for (FileChild fileChild : fileChildList) {
                    // A child without a path is matched by comparing the list's first child's
                    // parentPath against path. A child with a path is compared against key. One
                    // entry may be collected more than once, which removal tolerates.
                    if (TextUtils.isEmpty(fileChild.fullPath)) {
                        if (fileChildList.get(0).parentPath.equals(path)) {
                            mkeys.add(k);
                        }
                    } else {
                        if (fileChild.fullPath.equals(key)) {
                            mkeys.add(k);
                        }
                    }

                }
            }
        }
        for (String mk : mkeys) {
            childMap.remove(mk);
        }
    }

    /**
     * The exact key is removed first, so the scan below never revisits it.
     */
    public void removeChildrenForBean(String key, BaseDataBean baseDataBean) {
        if (childMap.get(key) != null) {
            childMap.remove(key);
        }
        Iterator<Map.Entry<String, List<FileChild>>> it = childMap.entrySet().iterator();
        String mkey = null;
        // The break leaves only the inner loop, so mkey ends as the last matching entry's key and
        // at most one more entry is removed.
        while (it.hasNext()) {
            Map.Entry<String, List<FileChild>> next = it.next();
            String k = next.getKey();
            List<FileChild> fileChildList = next.getValue();
            if (fileChildList != null) {
                Iterator<FileChild> it1 = fileChildList.iterator();
                while (it1.hasNext()) {
                    FileChild fileChild = it1.next();
                    if (fileChild != null) {
                        if (TextUtils.isEmpty(baseDataBean.fullPath)) {
                            // A bean without a path is tied to children whose parentPath holds the
                            // package name.
                            if (fileChild.parentPath.equals(baseDataBean.mAppPackageName)) {
                                mkey = k;
                                break;
                            }
                        } else {
                            if (fileChild.fullPath.equals(baseDataBean.fullPath)) {
                                mkey = k;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (mkey != null) {
            childMap.remove(mkey);
        }
    }

    /**
     * Empties every store and resets lastPath, returning the manager to its fresh state.
     */
    public void clearAll() {
        childMap.clear();
        groups.clear();
        children.clear();
        groupMap.clear();
        files.clear();
        dataBeans.clear();
        appBeans.clear();
        lastPath = "";
    }

    /**
     * Rebuilds children from scratch in HashMap iteration order, which is not insertion order;
     * removeChild indexes into this list. The count includes null children.
     */
    public int loadChildrenList() {
        children.clear();
        Iterator<Map.Entry<String, List<FileChild>>> it = childMap.entrySet().iterator();
        int count = 0;
        while (it.hasNext()) {
            Map.Entry<String, List<FileChild>> next = it.next();
            String k = next.getKey();
            List<FileChild> fileChildList = next.getValue();
            if (fileChildList != null) {
                for (FileChild fileChild : fileChildList) {
                    count++;
                    children.add(fileChild);
                }
            }
        }
        return count;
    }

    /**
     * Returns the live list, so changes made by callers show up inside the manager.
     */
    public List<FileChild> getChildren() {
        return children;
    }


    /**
     * Removes the child at index from every store. It drops the file with the same path and the
     * first matching app bean. It drops all data beans matching by package name for application
     * children, or else by path or package name. It drops every child-map entry whose list
     * contains the child, and finally the child from the flat list.
     */
    public String removeChild(int index) {
        List<String> mKeys = new ArrayList<>();
        String path = null;
        try {
            // An index out of range throws here and is swallowed below, so nothing changes.
            FileChild fileChild = children.get(index);
            for (File f : files) {
                if (f.getAbsolutePath().equals(fileChild.fullPath)) {
                    files.remove(f);
                    break;
                }
            }
            for (AppChildBean appBean : appBeans) {
                if (appBean == null) {
                    continue;
                } else {
                    if (TextUtils.isEmpty(fileChild.fullPath)) {
                        if (fileChild.parentPath.equals(appBean.packageName)) {
                            // The break right after the removal keeps the for-each iterator from
                            // failing.
                            appBeans.remove(appBean);
                            break;
                        }
                    } else {
                        if (fileChild.fullPath.equals(appBean.fullPath)) {
                            appBeans.remove(appBean);
                            break;
                        }
                    }

                }
            }
            Iterator<BaseDataBean> iterator = dataBeans.iterator();
            while (iterator.hasNext()) {
                BaseDataBean dataBean = iterator.next();
                if (dataBean == null) {
                    continue;
                } else {
                    if (fileChild.fileType == BaseDataBean.FLAG_APPLICATION) {
                        if (dataBean.mAppPackageName.equals(fileChild.parentPath)) {
                            iterator.remove();
                        }
                    } else {
                        if (TextUtils.isEmpty(fileChild.fullPath)) {
                            if (fileChild.parentPath.equals(dataBean.mAppPackageName)) {
                                iterator.remove();
                            }
                        } else {
                            if (fileChild.fullPath.equals(dataBean.fullPath)) {
                                iterator.remove();
                            }
                        }


                    }
                }
            }

            // contains uses equals on FileChild, so every key whose list holds the child is
            // collected and then removed after iteration.
            Iterator<Map.Entry<String, List<FileChild>>> it = childMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<FileChild>> next = it.next();
                String k = next.getKey();
                List<FileChild> fileChildList = next.getValue();
                if (fileChildList != null) {
                    if (fileChildList.contains(fileChild)) {
                        mKeys.add(k);
                    }
                }
            }
            for (String k : mKeys) {
                childMap.remove(k);
            }
            // Changes made before an exception are kept, because the catch below ignores the error
            // and does not roll back.
            children.remove(index);
        } catch (Exception e) {

        }
        return path;

    }

}
