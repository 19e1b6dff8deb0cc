/*
 * Maps received files to category folders under the session's save path and checks whether
 * transfers have finished. getCategoryOf classifies an incoming name, getCategoryDir turns that
 * category into a folder, and resolveInDir joins the two. getCategoryDir reads TransferSession's
 * save path and creates the folder if needed. resolveInDir returns null whenever the joined path
 * leaves that folder. The completeness checks compare the length on disk with the expected size,
 * and the class also lists mounted storage roots (used by TransferSession to choose the save path)
 * and sums sizes recursively.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.my.file.free.function.transfer.sdk.entity.BatchTransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Reads volume paths and their states through reflection on StorageManager's getVolumePaths
     * and getVolumeState, and keeps only paths whose state is "mounted". Any exception ends the
     * scan silently and keeps the paths gathered so far. If no path is mounted the result is null,
     * not an empty array.
     */
    private static String[] listMountedVolumes(Context context) {
        List<String> volumes = new ArrayList<String>();
        StorageManager storageManager = (StorageManager) context.getSystemService("storage");
        try {
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths", new Class[0]);
            Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", new Class[]{String.class});
            String[] paths = (String[]) getVolumePaths.invoke(storageManager, new Object[0]);
            for (String path : paths) {
                String state = (String) getVolumeState.invoke(storageManager, new Object[]{path});
                if (state.equals("mounted")) {
                    volumes.add(path);
                }
            }
        } catch (Exception e) {
        }
        String[] result = null;
        if (volumes.size() > 0) {
            result = new String[volumes.size()];
            volumes.toArray(result);
        }
        return result;
    }

    public static String[] getStorageRoots(Context context) {
        // From API level 14 the reflective volume list is used. Earlier levels return only the
        // primary external storage, and only while it is mounted.
        if (Build.VERSION.SDK_INT >= 14) {
            return listMountedVolumes(context);
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
        }

        return null;
    }

    /**
     * Example: a name with no dot is category 7, so it resolves to the "Files/" folder plus the
     * name; the result is null when the name climbs out of that folder.
     */
    public static String getSavePathForFile(String s) {
        return resolveInDir(getCategoryDir(getCategoryOf(s)), s);
    }

    /**
     * The two strings are joined with no separator added, so baseDir must already end with one, as
     * getCategoryDir's result does. Both paths are canonicalised, and the result is kept only if
     * it equals the base or lies beneath it. For example, base ".../Images/" with relative "../x"
     * canonicalises to ".../x" and yields null. An IOException also yields null. On success the
     * plain concatenation is returned, not the canonical form.
     */
    private static String resolveInDir(String baseDir, String relative) {
        String result = baseDir + relative;
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String targetPath = new File(result).getCanonicalPath();
            if (targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator)) {
                return result;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Keeps only the last separator-delimited segment of filePath and places it under path inside
     * the category 1 folder. For example, path "Trip" and filePath "a/b/c.jpg" give
     * ".../Images/Trip/c.jpg". The result is null if that path escapes the folder.
     */
    public static String buildTargetPath(String path, String filePath) {
        String[] splitArr = filePath.split(File.separator);
        String name = splitArr[splitArr.length - 1];
        String result = resolveInDir(getCategoryDir(1), path+File.separator+name);
        Log.d("EEE","result "+result);
        return result;
    }

    /**
     * Complete only when the target path resolves, the file exists and its length equals
     * transferFile.size exactly; a file that is larger or smaller counts as incomplete.
     */
    public static boolean isBatchFileComplete(BatchTransferFile batchTransferFile, TransferFile transferFile) {
        if (batchTransferFile == null || transferFile == null
                || TextUtils.isEmpty(batchTransferFile.name) || TextUtils.isEmpty(transferFile.path)) {
            return false;
        }

        String filePath = null;
        filePath = buildTargetPath(batchTransferFile.name,transferFile.path);

        if(!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if (file.exists()) {
                long length = file.length();
                if (length == transferFile.size) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same length test as isBatchFileComplete, but the file is located by transferFile.name
     * through its category folder; a null resolved path gives false.
     */
    public static boolean isFileComplete(TransferFile transferFile) {
        if (transferFile == null) {
            return false;
        }

        String filePath = getSavePathForFile(transferFile.name);
        
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        
        File file = new File(filePath);
        if (file.exists()) {
            long length = file.length();
            if (length == transferFile.size) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Keeps the child path from the parent's last directory onward and places it in the category
     * -1 folder (-1 & 0x0f = 15, "Folders"). Example: parent "/a/b/c/" is trimmed to "/a/b/c", so
     * lastDirPath is "/a/b" and child "/a/b/c/d/e.txt" becomes "/c/d/e.txt". childPath must be at
     * least as long as lastDirPath. A parent with no separator leaves the child whole.
     */
    public static String buildSubDirPath(String parentPath, String childPath) {
        if (parentPath.endsWith(File.separator)) {
            parentPath = parentPath.substring(0, parentPath.length() - 1);
        }
        int index = parentPath.lastIndexOf(File.separator);
        String lastDirPath = "";
        if(index != -1){
            lastDirPath = parentPath.substring(0, index);
        }
        childPath = childPath.substring(lastDirPath.length(), childPath.length());
        String result = resolveInDir(getCategoryDir(-1), childPath);
        Log.d("DDD","result "+result);
        return result;
    }

    /**
     * Gets the category dir.
     *
     * @param category the category
     * @return the category dir
     */
    public static String getCategoryDir(int category) {
        String ext;
        // Only the low four bits choose the folder, so 0x11 maps like 1 and -1 maps like 15. The
        // values 0, 6 and 8 to 14 fall through to "Files/".
        switch (category & 0x0f) {
            case 1:
                ext = "Images" + File.separator;
                break;
            case 2:
                ext = "Videos" + File.separator;
                break;
            case 3:
                ext = "Musics" + File.separator;
                break;
            case 4:
                ext = "apps" + File.separator;
                break;
            case 5:
                ext = "Zips" + File.separator;
                break;
            case 7:
                ext = "Files" + File.separator;
                break;
            case 15:
                ext = "Folders" + File.separator;
                break;
                default:
                    ext = "Files" + File.separator;
        }
        // The path is rebuilt from the session save path on every call, so it follows any later
        // refreshSavePath.
        String dir = TransferSession.getInstance().getSavePath() + ext;
        File file = new File(dir);
        // mkdirs is retried up to 20 times with 500 ms pauses, which can block the caller for
        // about ten seconds. The path is returned whether or not the folder now exists.
        if (!file.exists()) {
            int count = 0;
            while (count < 20) {
                if (file.mkdirs()) {
                    break;
                }
                count += 1;
                try {
                    Thread.sleep(500);
                } catch (Exception e) {

                }
            }
        }
        return dir;
    }

    /**
     * Gets the category of.
     *
     * @param path the path
     * @return the category of
     */
    public static int getCategoryOf(String path) {
        // A path with no dot anywhere is filed as category 7 without consulting the type lookup.
        if (path.lastIndexOf(".") < 0) {
            return 7;
        }
        return com.my.file.free.util.FileUtils.getDocumentTypeKey(path);
    }

    /**
     * Gets the file name.
     *
     * @param path the path
     * @return the file name
     */
    public static String getFileName(String path) {
        // String.split drops trailing empty strings, so "a/b/" returns "b".
        String[] arrayPath = path.split(File.separator);
        return arrayPath[arrayPath.length - 1];
    }

    /**
     * Gets the total size.
     *
     * @param file the file
     * @return the total size
     */
    public static long getTotalSize(File file) {
        // Recursively sums file lengths. A directory whose listing fails (listFiles returns null)
        // adds nothing, and a directory's own length is never counted.
        long size = 0;
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    size += getTotalSize(child);
                }
            }
        } else {
            size = file.length();
        }
        return size;
    }
}
