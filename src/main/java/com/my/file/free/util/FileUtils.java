/*
 * Static helpers that list, measure, copy, delete, rename and open files on device storage. The
 * FileFilter fields fit File.listFiles and the Comparator fields fit sorting, while the recursive
 * walkers descend through listFiles() or list() and treat an unreadable folder as empty or as a
 * failure. Two parallel numbering schemes classify a path by extension and MIME type: small ids
 * from getDocumentTypeId match the branches of getTypeIconSmall, and hex keys from
 * getDocumentTypeKey match those of getTypeIconLarge and getTypeIconByKey. Storage volumes are
 * probed by reflection on StorageManager, and opening a file builds a VIEW Intent or falls back to
 * a chooser dialog.
 */
package com.my.file.free.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.eventbus.FileOperateEvent;
import com.my.file.free.function.fileexplorer.FileExplorerDialog;
import com.my.file.free.function.scanframe.bean.common.FileType;
import com.my.file.free.function.trash.ImageSelectionManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.FileNameUtils;

/**
 * Collection of utility methods for file operations.
 */
public class FileUtils {

    //外部存储路径
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();

    /**
     * Accepts folders whose name does not start with a dot, so hidden folders such as
     * ".thumbnails" are left out of a listing; plain files are always rejected.
     */
    public static FileFilter VISIBLE_DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            return pathname.isDirectory() && !name.startsWith(".");
        }
    };

    /**
     * Accepts every folder, hidden or not; the visible-only variant above adds the leading-dot
     * check.
     */
    public static FileFilter DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

    /**
     * Accepts regular files whose name has no leading dot; folders are rejected, and so are names
     * like ".nomedia".
     */
    public static FileFilter VISIBLE_FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            return pathname.isFile() && !name.startsWith(".");
        }
    };

    /**
     * Accepts every regular file, including dot-files, and rejects folders.
     */
    public static FileFilter FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isFile();
        }
    };

    /**
     * Case-insensitive ascending name order: both names are lower-cased with the default locale
     * before String.compareTo, so "B.txt" sorts after "a.txt" even though 'B' precedes 'a' in raw
     * char order. Only getName() is compared; the parent path plays no part.
     */
    public static Comparator<File> NAME_ASC = new Comparator<File>() {
        /**
         * 按文件名正序排序
         */
        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        public int compareFiles(File lhs, File rhs) {
            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }

    };

    /**
     * Orders exactly as NAME_ASC does, by lower-cased name ascending.
     */
    public static Comparator<File> NAME_ASC_ALT = new Comparator<File>() {

        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        public int compareFiles(File lhs, File rhs) {
            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }

    };


    /**
     * Swaps the operands of the lower-cased name comparison, so "b" comes before "a"; names that
     * differ only in case compare as equal (0).
     */
    public static Comparator<File> NAME_DESC = new Comparator<File>() {
        /**
         * 按文件名逆序排序
         */
        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        public int compareFiles(File lhs, File rhs) {
            return rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
        }
    };

    /**
     * Ascending by File.length(). Long.compareTo returns only the sign, so two lengths far apart
     * cannot overflow the int result. A folder is compared by its own length() value, not by the
     * sum of its contents that getTotalSize would give.
     */
    public static Comparator<File> SIZE_ASC = new Comparator<File>() {
        /**
         * 按文件大小正序排序
         */
        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        public int compareFiles(File lhs, File rhs) {
            Long size1 = lhs.length();
            Long size2 = rhs.length();
            return size1.compareTo(size2);
        }
    };

    /**
     * Same as SIZE_ASC with the operands swapped: the larger file comes first, e.g. 500 bytes
     * before 20 bytes.
     */
    public static Comparator<File> SIZE_DESC = new Comparator<File>() {
        /**
         * 按文件大小逆序排序
         */
        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        public int compareFiles(File lhs, File rhs) {
            Long size1 = lhs.length();
            Long size2 = rhs.length();
            return size2.compareTo(size1);
        }
    };

    /**
     * Oldest first by lastModified() in milliseconds; a missing file reports 0 from lastModified()
     * and therefore sorts first.
     */
    public static Comparator<File> MODIFIED_ASC = new Comparator<File>() {
        /**
         * 按修改时间正序排序
         */
        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        public int compareFiles(File lhs, File rhs) {
            Long size1 = lhs.lastModified();
            Long size2 = rhs.lastModified();
            return size1.compareTo(size2);
        }
    };

    /**
     * Newest first: the later lastModified() value wins, and a missing file, at 0, goes last.
     */
    public static Comparator<File> MODIFIED_DESC = new Comparator<File>() {
        /**
         * 按修改时间逆序排序
         */
        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        public int compareFiles(File lhs, File rhs) {
            Long size1 = lhs.lastModified();
            Long size2 = rhs.lastModified();
            return size2.compareTo(size1);
        }
    };

    /**
     * Groups files by extension in ascending order, with the name as tiebreak. Names with no dot
     * sort after every name that has one, and a name ending in a dot sorts before names with a
     * real extension.
     */
    public static Comparator<File> EXTENSION_ASC = new Comparator<File>() {
        /**
         * 按文件后缀名正序排序
         */
        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        // The dot is searched only in the name, so a dot in a parent directory does not count.
        // For example, "/x.y/readme" has no dot in its name and compares as having no extension.
        public int compareFiles(File lhs, File rhs) {
            String path1 = lhs.getName();
            String path2 = rhs.getName();
            int ind1 = path1.lastIndexOf(".");
            int ind2 = path2.lastIndexOf(".");

            // This starting value is overwritten on every branch below, so it never decides an
            // outcome.
            int result = 1;

            // Neither name has a dot: the lower-cased names decide, e.g. "makefile" before
            // "readme".
            if (ind1 < 0 && ind2 < 0) {
                result = lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            } else if (ind1 < 0 && ind2 >= 0) {
                result = 1;
            } else if (ind1 >= 0 && ind2 < 0) {
                result = -1;
            } else {
                try {
                    // ind + 1 reaching the length means the dot is the last character, as in
                    // "notes." where the length 6 equals 5 + 1; such names have an empty
                    // extension.
                    if (path1.length() <= ind1 + 1 && path2.length() <= ind2 + 1) {
                        result = lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                    } else if (path1.length() <= ind1 + 1) {
                        result = -1;
                    } else if (path2.length() <= ind2 + 1) {
                        result = 1;
                    } else {
                        // Extensions are compared lower-cased, so "PHOTO.JPG" and "a.jpg" share
                        // the group "jpg". A leading dot counts too: ".bashrc" has the extension
                        // "bashrc".
                        String e1 = path1.substring(ind1 + 1).toLowerCase(Locale.getDefault());
                        String e2 = path2.substring(ind2 + 1).toLowerCase(Locale.getDefault());
                        // With the same extension the whole lower-cased names decide, so "a.jpg"
                        // precedes "b.JPG". With different extensions, "a.txt" against "b.doc"
                        // gives a positive result because "txt" is greater than "doc", which puts
                        // "b.doc" first.
                        if (e1.equals(e2)) {
                            result = lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                        } else {
                            result = e1.compareTo(e2);
                        }
                    }
                } catch (Exception e) {
                    result = 0;
                    e.printStackTrace();
                }
            }

            return result;
        }
    };

    /**
     * Reverses each decision of EXTENSION_ASC; for example, "b.doc" and "a.txt" now order as
     * "a.txt" then "b.doc".
     */
    public static Comparator<File> EXTENSION_DESC = new Comparator<File>() {

        /**
         * 按文件后缀名倒序排序
         */
        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        // Mirror of EXTENSION_ASC: paths with no dot come first, paths ending in a dot come last,
        // and the extension and name tiebreaks are reversed. The dot is searched only in the
        // name.
        public int compareFiles(File lhs, File rhs) {
            String path1 = lhs.getName();
            String path2 = rhs.getName();
            int ind1 = path1.lastIndexOf(".");
            int ind2 = path2.lastIndexOf(".");

            // As in the ascending version, this default is replaced on every branch.
            int result = -1;

            if (ind1 < 0 && ind2 < 0) {
                result = rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
            } else if (ind1 < 0 && ind2 >= 0) {
                result = -1;
            } else if (ind1 >= 0 && ind2 < 0) {
                result = 1;
            } else {
                try {
                    if (path1.length() <= ind1 + 1 && path2.length() <= ind2 + 1) {
                        result = rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
                    } else if (path1.length() <= ind1 + 1) {
                        result = 1;
                    } else if (path2.length() <= ind2 + 1) {
                        result = -1;
                    } else {
                        String e1 = path1.substring(ind1 + 1).toLowerCase(Locale.getDefault());
                        String e2 = path2.substring(ind2 + 1).toLowerCase(Locale.getDefault());
                        if (e1.equals(e2)) {
                            result = rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
                        } else {
                            // The operands are swapped here, so the extension "txt" sorts before
                            // "doc".
                            result = e2.compareTo(e1);
                        }
                    }
                } catch (Exception e) {
                    result = 0;
                    e.printStackTrace();
                }
            }
            return result;
        }
    };


    /**
     * 获取某个路径下的文件或者文件夹（单独的文件）的大小
     */
    public static long getTotalSize(File f) {

        // Same sum as getTotalSizeSafe, but without the null check on the argument. An unreadable
        // folder, where listFiles() returns null, adds 0.
        long size = 0;
        // A missing path yields 0. Example: a folder holding files of 10 and 20 bytes plus a
        // subfolder with one 5-byte file returns 35. The recursion goes as deep as the folders are
        // nested.
        if (f.exists()) {
            if (f.isDirectory()) {
                File flist[] = f.listFiles();
                if (flist != null) {
                    for (File file : flist) {
                        size = size + getTotalSize(file);
                    }
                }
            } else {
                size = f.length();
            }
        }
        return size;
    }

    /**
     * 通过反射获取已挂载的存储卷路径，没有则返回null
     */
    private static String[] getStoragePaths(Context context) {

        // Collects only volumes whose reported state equals Environment.MEDIA_MOUNTED; any other
        // state leaves the volume out.
        List<String> paths = new ArrayList<>();

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths and getVolumeState are looked up by name through reflection, so a
            // failed lookup or invocation lands in the catch below instead of failing at compile
            // time.
            Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");

            Method getVolumeState = sm.getClass().getMethod("getVolumeState", String.class);

            String[] myPaths = (String[]) getVolumePaths.invoke(sm);

            // 检测路径是否可用
            for (String myPath : myPaths) {
                // A volume whose state is null makes equals throw; the catch then ends the loop,
                // and only the paths added before that volume are kept.
                String state = (String) getVolumeState.invoke(sm, myPath);
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    paths.add(myPath);
                }
            }
        } catch (Exception e) {
            Log.e("filemanager", "getVolumePathsFor14 >>> " + e.toString());
        }

        // An empty list becomes null rather than an empty array, so callers must check for null
        // before iterating; one mounted volume yields an array of length 1.
        String[] retArr = null;
        if (paths.size() > 0) {
            retArr = new String[paths.size()];
            paths.toArray(retArr);
        }
        return retArr;

    }


    /**
     * 获取手机存储路径（单独）
     */
    public static String[] getStorageVolumePaths(Context context) {
        // Returns getStoragePaths' result unchanged: null when no volume was found mounted or when
        // reflection failed.
        String[] paths = null;

        paths = getStoragePaths(context);

        return paths;

    }

    /**
     * 判断路径是否位于不可移除的主存储（内部存储）上
     *
     * @param context 上下文
     * @param path    需要判断的路径
     * @return 是否为内部存储
     */
    public static boolean isInternalStorage(Context context, String path) {
        // Asks the primary volume, through reflection, for its removable flag and its path. The
        // result is true only when path begins with that volume path and the volume is not
        // removable. Example: with primary path "/storage/emulated/0" on a non-removable volume,
        // "/storage/emulated/0/DCIM" gives true and "/storage/sdcard1/DCIM" gives false.
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getPrimaryVolume = StorageManager.class.getMethod("getPrimaryVolume");
            getPrimaryVolume.setAccessible(true);
            Object obj = getPrimaryVolume.invoke(storageManager);
            boolean removable = ((Boolean) obj.getClass().getMethod("isRemovable").invoke(obj)).booleanValue();
            String internalStoragePath = (String) obj.getClass().getMethod("getPath").invoke(obj);
            // The description string is read only for the debug log and does not affect the
            // result.
            String desc = (String) obj.getClass().getMethod("toString").invoke(obj);
            Log.d("filemanager", "desc >>> " + desc);
            // A null path, a path outside the primary volume, or any reflection failure all end in
            // false.
            if (path != null && path.startsWith(internalStoragePath)) {
                return !removable;
            }
        } catch (Exception e) {
            Log.e("filemanager", "getInternalStoragePath >>> " + e.toString());
        }
        return false;
    }


    /**
     * 获取文件类型id
     */
    public static int getDocumentTypeId(String path) {
        int FILE_TYPE_ID_DOC = 6;//doc、docx
        int FILE_TYPE_ID_PDF = 7;//pdf
        int FILE_TYPE_ID_SHEET = 9;//xls、xlsx
        int FILE_TYPE_ID_PPT = 10;//ppt、pptx
        int FILE_TYPE_ID_WPS = 11;//wps
        int FILE_TYPE_ID_WPD = 12;//wpd
        int FILE_TYPE_ID_HTML = 13;//html、htm
        int FILE_TYPE_ID_HLP = 14;//hlp
        int FILE_TYPE_ID_RTF = 15;//rtf
        int FILE_TYPE_ID_XML = 16;//xml
        int FILE_TYPE_ID_RAR = 17;//rar
        int FILE_TYPE_ID_ZIP = 8;//zip
        int FILE_TYPE_ID_JAR = 18;//jar
        int FILE_TYPE_ID_SEVENZ = 19;//7z
        int FILE_TYPE_ID_ARJ = 20;//arj
        int FILE_TYPE_ID_GZ = 21;//gz
        int FILE_TYPE_ID_Z = 22;//z
        int FILE_TYPE_ID_CAB = 23;//cab
        int FILE_TYPE_ID_LZH = 24;//lzh
        int FILE_TYPE_ID_ACE = 25;//ace
        int FILE_TYPE_ID_ISO = 26;//iso
        int FILE_TYPE_ID_TAR = 27;//tar
        int FILE_TYPE_ID_GZIP = 28;//GZIP
        int FILE_TYPE_ID_UUE = 29;//UUE
        int FILE_TYPE_ID_BZ = 30;//BZ

        int FILE_TYPE_ID_PNG = 1;//png
        int FILE_TYPE_ID_MP4 = 2;//mp4
        int FILE_TYPE_ID_MUSIC = 3;//music
        int FILE_TYPE_ID_APK = 4;//apk
        int FILE_TYPE_ID_TXT = 5;//txt


        // 0 is the result when the extension is empty or neither step below recognises it;
        // getTypeIconSmall maps 0 to the unknown icon.
        int FILE_TYPE_ID = 0;
        // The MIME type is looked up before the emptiness check, but it is read only inside the
        // branch, so an empty extension returns 0 whatever the lookup gave.
        String ext = FileNameUtils.getExtension(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (!TextUtils.isEmpty(ext)) {
            // The cases are lowercase, so an extension string in any other case matches none of
            // them and relies on the MIME step. Plain text and PDF have no case here; they are
            // reached only through the MIME step below.
            switch (ext) {
                case "doc":
                case "docx":
                    FILE_TYPE_ID = FILE_TYPE_ID_DOC;
                    break;
                case "ppt":
                case "pptx":
                    FILE_TYPE_ID = FILE_TYPE_ID_PPT;
                    break;
                case "xls":
                case "xlsx":
                    FILE_TYPE_ID = FILE_TYPE_ID_SHEET;
                    break;
                case "wps":
                    FILE_TYPE_ID = FILE_TYPE_ID_WPS;
                    break;
                case "wpd":
                    FILE_TYPE_ID = FILE_TYPE_ID_WPD;
                    break;
                case "html":
                case "htm":
                    FILE_TYPE_ID = FILE_TYPE_ID_HTML;
                    break;
                case "hlp":
                    FILE_TYPE_ID = FILE_TYPE_ID_HLP;
                    break;
                case "rtf":
                    FILE_TYPE_ID = FILE_TYPE_ID_RTF;
                    break;
                case "xml":
                    FILE_TYPE_ID = FILE_TYPE_ID_XML;
                    break;
                case "rar":
                    FILE_TYPE_ID = FILE_TYPE_ID_RAR;
                    break;
                case "zip":
                    FILE_TYPE_ID = FILE_TYPE_ID_ZIP;
                    break;
                case "jar":
                    FILE_TYPE_ID = FILE_TYPE_ID_JAR;
                    break;
                case "7z":
                case "7-zip":
                    FILE_TYPE_ID = FILE_TYPE_ID_SEVENZ;
                    break;
                case "arj":
                    FILE_TYPE_ID = FILE_TYPE_ID_ARJ;
                    break;
                case "gz":
                    FILE_TYPE_ID = FILE_TYPE_ID_GZ;
                    break;
                case "z":
                    FILE_TYPE_ID = FILE_TYPE_ID_Z;
                    break;
                case "cab":
                    FILE_TYPE_ID = FILE_TYPE_ID_CAB;
                    break;
                case "lzh":
                    FILE_TYPE_ID = FILE_TYPE_ID_LZH;
                    break;
                case "ace":
                    FILE_TYPE_ID = FILE_TYPE_ID_ACE;
                    break;
                case "iso":
                    FILE_TYPE_ID = FILE_TYPE_ID_ISO;
                    break;
                case "tar":
                    FILE_TYPE_ID = FILE_TYPE_ID_TAR;
                    break;
                case "gzip":
                    FILE_TYPE_ID = FILE_TYPE_ID_GZIP;
                    break;
                case "uue":
                    FILE_TYPE_ID = FILE_TYPE_ID_UUE;
                    break;
                case "bz2":
                    FILE_TYPE_ID = FILE_TYPE_ID_BZ;
                    break;

            }

            // Runs after the switch and overrides it when the MIME type falls in one of these
            // families. Example: "photo.png" gives the extension "png", matches no switch case,
            // has the MIME type "image/png", and so ends with id 1. A MIME type outside these
            // families leaves the switch result, so "report.docx" keeps 6.
            if (!TextUtils.isEmpty(mimeType)) {
                // String.matches must cover the whole string, and ".+" demands at least one
                // character after the slash.
                if (mimeType.matches("image/.+")) {
                    FILE_TYPE_ID = FILE_TYPE_ID_PNG;
                } else if (mimeType.matches("audio/.+")) {
                    FILE_TYPE_ID = FILE_TYPE_ID_MUSIC;
                } else if (mimeType.matches("video/.+")) {
                    FILE_TYPE_ID = FILE_TYPE_ID_MP4;
                } else if (mimeType.equals("application/vnd.android.package-archive")) {
                    FILE_TYPE_ID = FILE_TYPE_ID_APK;
                } else if (mimeType.equals("text/plain")) {
                    FILE_TYPE_ID = FILE_TYPE_ID_TXT;
                } else if (mimeType.equals("application/pdf")) {
                    FILE_TYPE_ID = FILE_TYPE_ID_PDF;
                }
            }
        }
        return FILE_TYPE_ID;
    }

    /**
     * 获取文档type key
     */
    public static int getDocumentTypeKey(String absolutePath) {

        int FILE_TYPE_KEY_DOC = 0x3206;//doc、docx
        int FILE_TYPE_KEY_PDF = 0x3006;//pdf
        int FILE_TYPE_KEY_SHEET = 0x3306;//xls、xlsx
        int FILE_TYPE_KEY_PPT = 0x3106;//ppt、pptx

        int FILE_TYPE_KEY_WPS = 0x3406;//wps

        int FILE_TYPE_KEY_WPD = 0x3506;//wpd

        int FILE_TYPE_KEY_TXT = 0x3606;//txt

        int FILE_TYPE_KEY_HTML = 0x3706;//html

        int FILE_TYPE_KEY_HLP = 0x3806;//hlp
        int FILE_TYPE_KEY_RTF = 0x3906;//rtf
        int FILE_TYPE_KEY_XML = 0x4006;//xml
        int FILE_TYPE_KEY_RAR = 0x1005;//rar
        int FILE_TYPE_KEY_ZIP = 0x1105;//zip
        int FILE_TYPE_KEY_JAR = 0x1205;//jar
        int FILE_TYPE_KEY_SEVENZ = 0x1305;//7z
        int FILE_TYPE_KEY_ARJ = 0x1405;//arj
        int FILE_TYPE_KEY_GZ = 0x1505;//gz
        int FILE_TYPE_KEY_Z = 0x1605;//z
        int FILE_TYPE_KEY_CAB = 0x1705;//cab
        int FILE_TYPE_KEY_LZH = 0x1805;//lzh
        int FILE_TYPE_KEY_ACE = 0x1905;//ace
        int FILE_TYPE_KEY_ISO = 0x2005;//iso
        int FILE_TYPE_KEY_TAR = 0x2105;//tar
        int FILE_TYPE_KEY_GZIP = 0x2205;//GZIP
        int FILE_TYPE_KEY_UUE = 0x2305;//UUE
        int FILE_TYPE_KEY_BZ = 0x2405;//BZ

        int FILE_TYPE_KEY_PNG = 0x0001;//png
        int FILE_TYPE_KEY_MP4 = 0x0002;//mp4
        int FILE_TYPE_KEY_MUSIC = 0x0003;//music
        int FILE_TYPE_KEY_APK = 0x0004;//apk

        // Mirrors getDocumentTypeId but yields hex keys instead of small ids, and 7 instead of 0
        // as the fallback. The value 7 equals none of the keys checked in getTypeIconLarge or
        // getTypeIconByKey, so an unrecognised file gets the unknown icon there. As in the id
        // version, txt and pdf are reached only through the MIME step.
        int FILE_TYPE_KEY = 7;
        String ext = FileNameUtils.getExtension(absolutePath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (!TextUtils.isEmpty(ext)) {
            switch (ext) {
                case "doc":
                case "docx":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_DOC;
                    break;
                case "ppt":
                case "pptx":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_PPT;
                    break;
                case "xls":
                case "xlsx":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_SHEET;
                    break;
                case "wps":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_WPS;
                    break;
                case "wpd":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_WPD;
                    break;
                case "html":
                case "htm":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_HTML;
                    break;
                case "hlp":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_HLP;
                    break;
                case "rtf":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_RTF;
                    break;
                case "xml":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_XML;
                    break;
                case "rar":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_RAR;
                    break;
                case "zip":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_ZIP;
                    break;
                case "jar":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_JAR;
                    break;
                case "7z":
                case "7-zip":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_SEVENZ;
                    break;
                case "arj":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_ARJ;
                    break;
                case "gz":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_GZ;
                    break;
                case "z":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_Z;
                    break;
                case "cab":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_CAB;
                    break;
                case "lzh":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_LZH;
                    break;
                case "ace":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_ACE;
                    break;
                case "iso":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_ISO;
                    break;
                case "tar":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_TAR;
                    break;
                case "gzip":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_GZIP;
                    break;
                case "uue":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_UUE;
                    break;
                case "bz2":
                    FILE_TYPE_KEY = FILE_TYPE_KEY_BZ;
                    break;


            }

            // The MIME step overrides the switch in the same way: "song.mp3", with the MIME type
            // "audio/mpeg", ends as 0x0003, and "app.apk" ends as 0x0004, which neither icon
            // method below has a branch for.
            if (!TextUtils.isEmpty(mimeType)) {
                if (mimeType.matches("image/.+")) {
                    FILE_TYPE_KEY = FILE_TYPE_KEY_PNG;
                } else if (mimeType.matches("audio/.+")) {
                    FILE_TYPE_KEY = FILE_TYPE_KEY_MUSIC;
                } else if (mimeType.matches("video/.+")) {
                    FILE_TYPE_KEY = FILE_TYPE_KEY_MP4;
                } else if (mimeType.equals("application/vnd.android.package-archive")) {
                    FILE_TYPE_KEY = FILE_TYPE_KEY_APK;
                } else if (mimeType.equals("text/plain")) {
                    FILE_TYPE_KEY = FILE_TYPE_KEY_TXT;
                } else if (mimeType.equals("application/pdf")) {
                    FILE_TYPE_KEY = FILE_TYPE_KEY_PDF;
                }
            }

        }
        return FILE_TYPE_KEY;
    }

    /**
     * Maps a hex key from getDocumentTypeKey to a drawable, with -1 giving the folder icon. Any
     * value without a branch, such as the fallback 7 or the APK key 0x0004, yields
     * file_type_unknown.
     */
    public static int getTypeIconLarge(int type) {

        int FILE_TYPE_KEY_DOC = 0x3206;//doc、docx
        int FILE_TYPE_KEY_PDF = 0x3006;//pdf
        int FILE_TYPE_KEY_SHEET = 0x3306;//xls、xlsx
        int FILE_TYPE_KEY_PPT = 0x3106;//ppt、pptx

        int FILE_TYPE_KEY_WPS = 0x3406;//wps

        int FILE_TYPE_KEY_WPD = 0x3506;//wpd

        int FILE_TYPE_KEY_TXT = 0x3606;//txt

        int FILE_TYPE_KEY_HTML = 0x3706;//html

        int FILE_TYPE_KEY_HLP = 0x3806;//hlp
        int FILE_TYPE_KEY_RTF = 0x3906;//rtf
        int FILE_TYPE_KEY_XML = 0x4006;//xml
        int FILE_TYPE_KEY_RAR = 0x1005;//rar
        int FILE_TYPE_KEY_ZIP = 0x1105;//zip
        int FILE_TYPE_KEY_JAR = 0x1205;//jar
        int FILE_TYPE_KEY_SEVENZ = 0x1305;//7z
        int FILE_TYPE_KEY_ARJ = 0x1405;//arj
        int FILE_TYPE_KEY_GZ = 0x1505;//gz
        int FILE_TYPE_KEY_Z = 0x1605;//z
        int FILE_TYPE_KEY_CAB = 0x1705;//cab
        int FILE_TYPE_KEY_LZH = 0x1805;//lzh
        int FILE_TYPE_KEY_ACE = 0x1905;//ace
        int FILE_TYPE_KEY_ISO = 0x2005;//iso
        int FILE_TYPE_KEY_TAR = 0x2105;//tar
        int FILE_TYPE_KEY_GZIP = 0x2205;//GZIP
        int FILE_TYPE_KEY_UUE = 0x2305;//UUE
        int FILE_TYPE_KEY_BZ = 0x2405;//BZ

        int FILE_TYPE_KEY_PNG = 0x0001;//png
        int FILE_TYPE_KEY_MP4 = 0x0002;//mp4

        int FILE_TYPE_KEY_DIR = -1;//dir
        int FILE_TYPE_KEY_MUSIC = 0x0003;//music
        // Kept when none of the comparisons below matches.
        int fileIconBigId = R.drawable.file_type_unknown;

        if (type == FILE_TYPE_KEY_DOC) {
            fileIconBigId = R.drawable.file_type_doc;
        } else if (type == FILE_TYPE_KEY_PDF) {
            fileIconBigId = R.drawable.file_type_pdf;
        } else if (type == FILE_TYPE_KEY_PPT) {
            fileIconBigId = R.drawable.file_type_ppt;
        } else if (type == FILE_TYPE_KEY_SHEET) {
            fileIconBigId = R.drawable.file_type_xls;
        } else if (type == FILE_TYPE_KEY_WPS) {
            fileIconBigId = R.drawable.file_type_wps;
        } else if (type == FILE_TYPE_KEY_WPD) {
            fileIconBigId = R.drawable.file_type_wpd;
        } else if (type == FILE_TYPE_KEY_TXT) {
            fileIconBigId = R.drawable.file_type_txt;
        } else if (type == FILE_TYPE_KEY_HTML) {
            fileIconBigId = R.drawable.file_type_html;
        } else if (type == FILE_TYPE_KEY_HLP) {
            fileIconBigId = R.drawable.file_type_hlp;
        } else if (type == FILE_TYPE_KEY_RTF) {
            fileIconBigId = R.drawable.file_type_rtf;
        } else if (type == FILE_TYPE_KEY_XML) {
            fileIconBigId = R.drawable.file_type_xml;
        } else if (type == FILE_TYPE_KEY_PNG) {
            fileIconBigId = R.drawable.file_type_photo;
        } else if (type == FILE_TYPE_KEY_MP4) {
            fileIconBigId = R.drawable.file_type_video;
        } else if (type == FILE_TYPE_KEY_RAR) {
            fileIconBigId = R.drawable.file_type_rar;
        } else if (type == FILE_TYPE_KEY_ZIP) {
            fileIconBigId = R.drawable.file_type_zip;
        } else if (type == FILE_TYPE_KEY_JAR) {
            fileIconBigId = R.drawable.file_type_jar;
        } else if (type == FILE_TYPE_KEY_SEVENZ) {
            fileIconBigId = R.drawable.file_type_sevenz;
        } else if (type == FILE_TYPE_KEY_ARJ) {
            fileIconBigId = R.drawable.file_type_arj;
        } else if (type == FILE_TYPE_KEY_GZ) {
            fileIconBigId = R.drawable.file_type_gz;
        } else if (type == FILE_TYPE_KEY_Z) {
            fileIconBigId = R.drawable.file_type_z;
        } else if (type == FILE_TYPE_KEY_CAB) {
            fileIconBigId = R.drawable.file_type_cab;
        } else if (type == FILE_TYPE_KEY_LZH) {
            fileIconBigId = R.drawable.file_type_lzh;
        } else if (type == FILE_TYPE_KEY_ACE) {
            fileIconBigId = R.drawable.file_type_ace;
        } else if (type == FILE_TYPE_KEY_ISO) {
            fileIconBigId = R.drawable.file_type_iso;
        } else if (type == FILE_TYPE_KEY_TAR) {
            fileIconBigId = R.drawable.file_type_tar;
        } else if (type == FILE_TYPE_KEY_GZIP) {
            fileIconBigId = R.drawable.file_type_gzip;
        } else if (type == FILE_TYPE_KEY_UUE) {
            fileIconBigId = R.drawable.file_type_uue;
        } else if (type == FILE_TYPE_KEY_BZ) {
            fileIconBigId = R.drawable.file_type_bz;
        } else if (type == FILE_TYPE_KEY_MUSIC) {
            fileIconBigId = R.drawable.file_type_music;
        } else if (type == FILE_TYPE_KEY_DIR) {
            fileIconBigId = R.drawable.file_type_folder;
        }

        return fileIconBigId;

    }

    /**
     * Same lookup as getTypeIconLarge but keyed by the small ids of getDocumentTypeId. It has no
     * folder entry, and ids 0 and 4 fall to file_type_unknown. Ids 1 to 3 coincide with the keys
     * 0x0001 to 0x0003, so photo, video and music get the same number in both schemes, while a
     * document id such as 6 matches no hex key.
     */
    public static int getTypeIconSmall(int type) {

        int FILE_TYPE_ID_DOC = 6;//doc、docx
        int FILE_TYPE_ID_PDF = 7;//pdf
        int FILE_TYPE_ID_SHEET = 9;//xls、xlsx
        int FILE_TYPE_ID_PPT = 10;//ppt、pptx
        int FILE_TYPE_ID_WPS = 11;//wps
        int FILE_TYPE_ID_WPD = 12;//wpd
        int FILE_TYPE_ID_TXT = 5;//txt
        int FILE_TYPE_ID_HTML = 13;//html、htm
        int FILE_TYPE_ID_HLP = 14;//hlp
        int FILE_TYPE_ID_RTF = 15;//rtf
        int FILE_TYPE_ID_XML = 16;//xml
        int FILE_TYPE_ID_RAR = 17;//rar
        int FILE_TYPE_ID_ZIP = 8;//zip
        int FILE_TYPE_ID_JAR = 18;//jar
        int FILE_TYPE_ID_SEVENZ = 19;//7z
        int FILE_TYPE_ID_ARJ = 20;//arj
        int FILE_TYPE_ID_GZ = 21;//gz
        int FILE_TYPE_ID_Z = 22;//z
        int FILE_TYPE_ID_CAB = 23;//cab
        int FILE_TYPE_ID_LZH = 24;//lzh
        int FILE_TYPE_ID_ACE = 25;//ace
        int FILE_TYPE_ID_ISO = 26;//iso
        int FILE_TYPE_ID_TAR = 27;//tar
        int FILE_TYPE_ID_GZIP = 28;//GZIP
        int FILE_TYPE_ID_UUE = 29;//UUE
        int FILE_TYPE_ID_BZ = 30;//BZ

        int FILE_TYPE_ID_PNG = 1;//png
        int FILE_TYPE_ID_MP4 = 2;//mp4
        int FILE_TYPE_ID_MUSIC = 3;//music


        int fileIconSmallId = R.drawable.file_type_unknown;

        if (type == FILE_TYPE_ID_DOC) {
            fileIconSmallId = R.drawable.file_type_doc;
        } else if (type == FILE_TYPE_ID_PDF) {
            fileIconSmallId = R.drawable.file_type_pdf;
        } else if (type == FILE_TYPE_ID_PPT) {
            fileIconSmallId = R.drawable.file_type_ppt;
        } else if (type == FILE_TYPE_ID_SHEET) {
            fileIconSmallId = R.drawable.file_type_xls;
        } else if (type == FILE_TYPE_ID_WPS) {
            fileIconSmallId = R.drawable.file_type_wps;
        } else if (type == FILE_TYPE_ID_WPD) {
            fileIconSmallId = R.drawable.file_type_wpd;
        } else if (type == FILE_TYPE_ID_TXT) {
            fileIconSmallId = R.drawable.file_type_txt;
        } else if (type == FILE_TYPE_ID_HTML) {
            fileIconSmallId = R.drawable.file_type_html;
        } else if (type == FILE_TYPE_ID_HLP) {
            fileIconSmallId = R.drawable.file_type_hlp;
        } else if (type == FILE_TYPE_ID_RTF) {
            fileIconSmallId = R.drawable.file_type_rtf;
        } else if (type == FILE_TYPE_ID_XML) {
            fileIconSmallId = R.drawable.file_type_xml;
        } else if (type == FILE_TYPE_ID_PNG) {
            fileIconSmallId = R.drawable.file_type_photo;
        } else if (type == FILE_TYPE_ID_MP4) {
            fileIconSmallId = R.drawable.file_type_video;
        } else if (type == FILE_TYPE_ID_RAR) {
            fileIconSmallId = R.drawable.file_type_rar;
        } else if (type == FILE_TYPE_ID_ZIP) {
            fileIconSmallId = R.drawable.file_type_zip;
        } else if (type == FILE_TYPE_ID_JAR) {
            fileIconSmallId = R.drawable.file_type_jar;
        } else if (type == FILE_TYPE_ID_SEVENZ) {
            fileIconSmallId = R.drawable.file_type_sevenz;
        } else if (type == FILE_TYPE_ID_ARJ) {
            fileIconSmallId = R.drawable.file_type_arj;
        } else if (type == FILE_TYPE_ID_GZ) {
            fileIconSmallId = R.drawable.file_type_gz;
        } else if (type == FILE_TYPE_ID_Z) {
            fileIconSmallId = R.drawable.file_type_z;
        } else if (type == FILE_TYPE_ID_CAB) {
            fileIconSmallId = R.drawable.file_type_cab;
        } else if (type == FILE_TYPE_ID_LZH) {
            fileIconSmallId = R.drawable.file_type_lzh;
        } else if (type == FILE_TYPE_ID_ACE) {
            fileIconSmallId = R.drawable.file_type_ace;
        } else if (type == FILE_TYPE_ID_ISO) {
            fileIconSmallId = R.drawable.file_type_iso;
        } else if (type == FILE_TYPE_ID_TAR) {
            fileIconSmallId = R.drawable.file_type_tar;
        } else if (type == FILE_TYPE_ID_GZIP) {
            fileIconSmallId = R.drawable.file_type_gzip;
        } else if (type == FILE_TYPE_ID_UUE) {
            fileIconSmallId = R.drawable.file_type_uue;
        } else if (type == FILE_TYPE_ID_BZ) {
            fileIconSmallId = R.drawable.file_type_bz;
        } else if (type == FILE_TYPE_ID_MUSIC) {
            fileIconSmallId = R.drawable.file_type_music;
        }

        return fileIconSmallId;
    }


    /**
     * Takes the same hex keys as getTypeIconLarge and returns the same icons, except that the
     * folder key -1 maps to ic_file instead of file_type_folder.
     */
    public static int getTypeIconByKey(int FILE_TYPE_KEY) {


        int FILE_TYPE_KEY_DOC = 0x3206;//doc、docx
        int FILE_TYPE_KEY_PDF = 0x3006;//pdf
        int FILE_TYPE_KEY_SHEET = 0x3306;//xls、xlsx
        int FILE_TYPE_KEY_PPT = 0x3106;//ppt、pptx

        int FILE_TYPE_KEY_WPS = 0x3406;//wps

        int FILE_TYPE_KEY_WPD = 0x3506;//wpd

        int FILE_TYPE_KEY_TXT = 0x3606;//txt

        int FILE_TYPE_KEY_HTML = 0x3706;//html

        int FILE_TYPE_KEY_HLP = 0x3806;//hlp
        int FILE_TYPE_KEY_RTF = 0x3906;//rtf
        int FILE_TYPE_KEY_XML = 0x4006;//xml
        int FILE_TYPE_KEY_RAR = 0x1005;//rar
        int FILE_TYPE_KEY_ZIP = 0x1105;//zip
        int FILE_TYPE_KEY_JAR = 0x1205;//jar
        int FILE_TYPE_KEY_SEVENZ = 0x1305;//7z
        int FILE_TYPE_KEY_ARJ = 0x1405;//arj
        int FILE_TYPE_KEY_GZ = 0x1505;//gz
        int FILE_TYPE_KEY_Z = 0x1605;//z
        int FILE_TYPE_KEY_CAB = 0x1705;//cab
        int FILE_TYPE_KEY_LZH = 0x1805;//lzh
        int FILE_TYPE_KEY_ACE = 0x1905;//ace
        int FILE_TYPE_KEY_ISO = 0x2005;//iso
        int FILE_TYPE_KEY_TAR = 0x2105;//tar
        int FILE_TYPE_KEY_GZIP = 0x2205;//GZIP
        int FILE_TYPE_KEY_UUE = 0x2305;//UUE
        int FILE_TYPE_KEY_BZ = 0x2405;//BZ

        int FILE_TYPE_KEY_PNG = 0x0001;//png
        int FILE_TYPE_KEY_MP4 = 0x0002;//mp4
        int FILE_TYPE_KEY_MUSIC = 0x0003;//music

        int FILE_TYPE_KEY_DIR = -1;//dir

        int fileTypeIconId = R.drawable.file_type_unknown;

        if (FILE_TYPE_KEY == FILE_TYPE_KEY_DOC) {
            fileTypeIconId = R.drawable.file_type_doc;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_PDF) {
            fileTypeIconId = R.drawable.file_type_pdf;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_PPT) {
            fileTypeIconId = R.drawable.file_type_ppt;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_SHEET) {
            fileTypeIconId = R.drawable.file_type_xls;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_WPS) {
            fileTypeIconId = R.drawable.file_type_wps;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_WPD) {
            fileTypeIconId = R.drawable.file_type_wpd;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_TXT) {
            fileTypeIconId = R.drawable.file_type_txt;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_HTML) {
            fileTypeIconId = R.drawable.file_type_html;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_HLP) {
            fileTypeIconId = R.drawable.file_type_hlp;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_RTF) {
            fileTypeIconId = R.drawable.file_type_rtf;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_XML) {
            fileTypeIconId = R.drawable.file_type_xml;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_PNG) {
            fileTypeIconId = R.drawable.file_type_photo;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_MP4) {
            fileTypeIconId = R.drawable.file_type_video;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_RAR) {
            fileTypeIconId = R.drawable.file_type_rar;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_ZIP) {
            fileTypeIconId = R.drawable.file_type_zip;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_JAR) {
            fileTypeIconId = R.drawable.file_type_jar;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_SEVENZ) {
            fileTypeIconId = R.drawable.file_type_sevenz;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_ARJ) {
            fileTypeIconId = R.drawable.file_type_arj;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_GZ) {
            fileTypeIconId = R.drawable.file_type_gz;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_Z) {
            fileTypeIconId = R.drawable.file_type_z;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_CAB) {
            fileTypeIconId = R.drawable.file_type_cab;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_LZH) {
            fileTypeIconId = R.drawable.file_type_lzh;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_ACE) {
            fileTypeIconId = R.drawable.file_type_ace;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_ISO) {
            fileTypeIconId = R.drawable.file_type_iso;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_TAR) {
            fileTypeIconId = R.drawable.file_type_tar;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_GZIP) {
            fileTypeIconId = R.drawable.file_type_gzip;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_UUE) {
            fileTypeIconId = R.drawable.file_type_uue;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_BZ) {
            fileTypeIconId = R.drawable.file_type_bz;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_MUSIC) {
            fileTypeIconId = R.drawable.file_type_music;
        } else if (FILE_TYPE_KEY == FILE_TYPE_KEY_DIR) {
            fileTypeIconId = R.drawable.ic_file;
        }
        return fileTypeIconId;

    }


    /**
     * 获取某个路径下的文件或者文件夹（单独的文件）的大小(安全方式，会判空)
     */
    public static long getTotalSizeSafe(File f) {
        long size = 0;
        // A null or missing file gives 0, and a folder whose listFiles() returns null adds
        // nothing, so the total can fall short of the real usage of a tree with unreadable parts.
        if (f != null && f.exists()) {
            if (f.isDirectory()) {

                //遍历子文件
                File[] flist = f.listFiles();
                if (flist != null) {
                    for (File file : flist) {
                        size = size + getTotalSizeSafe(file);
                    }
                }

            } else {
                size = f.length();
            }
        }
        return size;
    }


    /**
     * 创建文件夹路径
     */
    public static boolean makeDirs(String filePath) {
        // mkdirs() returns false both when creation fails and when the folder already exists, so
        // false does not by itself mean the folder is absent; check exists() when the folder is
        // needed.
        boolean mkResult = false;
        try {
            File mediaStorageDir = new File(filePath);
            mkResult = mediaStorageDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mkResult;
    }

    /**
     * 删除列表中的文件，返回删除失败的文件列表
     */
    public static ArrayList<File> deleteFiles(ArrayList<File> filesList) {
        // Every entry is deleted, recursing into folders. It returns the files that could not be
        // deleted; an empty list means every file was removed.
        ArrayList<File> arrayListFiles = new ArrayList<File>();
        // A null list makes the for-each throw NullPointerException; an empty list returns an
        // empty result.
        for (File file : filesList) {
            arrayListFiles.addAll(deleteRecursively(file));
        }
        return arrayListFiles;
    }

    /**
     * 重命名文件、文件夹
     *
     * @param oleFile     原文件
     * @param newFileName 新文件路径
     */
    public static boolean renameFile(final File oleFile, final String newFileName) {
        // Stays false when oleFile is null or missing or the new name is empty.
        boolean[] result = {false};

        if (oleFile != null && oleFile.exists() && !TextUtils.isEmpty(newFileName)) {
            // newFileName is used as a whole path, so renaming "/sdcard/a.txt" needs
            // "/sdcard/b.txt". A bare name such as "b.txt" is resolved against the process working
            // directory, not against oleFile's folder.
            File newFile = new File(newFileName);
            result[0] = oleFile.renameTo(newFile);

            // The event is posted only when renameTo succeeded.
            if (result[0]) {
                // The event carries both the old and the new File with the RENAME type.
                TheApplication.postEvent(new FileOperateEvent(oleFile, newFile, FileOperateEvent.OperateType.RENAME));
            }
        }

        return result[0];
    }

    /**
     * 计算folder里的dir和file数量
     *
     * @param folder 目标folder
     * @return int[2]  int[0]:folder数量,int[1]:file数量
     */
    public static int[] countFolderItems(File folder) {
        // The folder itself is not counted. Example: a folder holding a.txt and sub/, where sub
        // holds b.txt and an empty c/, gives {2, 2}: the folders sub and c, and the files a.txt
        // and b.txt.
        return countDirsAndFiles(folder);
    }


    /**
     * 递归删除文件或文件夹，返回删除失败的文件
     */
    private static ArrayList<File> deleteRecursively(File f) {
        ArrayList<File> fileList = new ArrayList<File>();
        // Children are deleted first because File.delete() fails on a non-empty folder; the
        // folder's own delete comes after the loop.
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                // Failures from nested entries are merged upward, so the top call returns every
                // undeleted file in the tree.
                for (File child : files) {
                    fileList.addAll(deleteRecursively(child));
                }
            }
            // The folder's own delete result is not checked, so a folder that remains is not added
            // to the list; only plain files that failed appear there.
            f.delete();
        } else {
            // A path that no longer exists is not a directory and its delete() returns false, so
            // it is reported as failed.
            boolean result = f.delete();
            if (!result) {
                fileList.add(f);
            }
        }
        return fileList;
    }


    /**
     * counting dir number and file number from a folder
     *
     * @param folder target folder
     * @return int[2]  int[0]:folder number,int[1]:file number
     */
    private static int[] countDirsAndFiles(File folder) {
        int[] numberArr = new int[2];
        int folderNumber = 0;
        int fileNumber = 0;

        // Null, missing or non-folder input returns {0, 0}, as does a folder whose listing returns
        // null.
        if (folder != null && folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // The subfolder's totals are added first, then the subfolder itself counts
                        // as one folder.
                        int[] subNumberArr = countDirsAndFiles(file);
                        folderNumber += subNumberArr[0];
                        fileNumber += subNumberArr[1];
                        folderNumber++;
                    } else {
                        fileNumber++;
                    }
                }
            }
        }


        numberArr[0] = folderNumber;
        numberArr[1] = fileNumber;

        return numberArr;
    }

    /**
     * 获取剩余可用空间
     */
    public static long getFreeSpace(ArrayList<File> list, String dirPath) {
        long freeSpace = 0;
        // Returns 0 when the list is null or empty or dirPath is empty, so 0 also covers the case
        // where nothing was checked.
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(dirPath)) {
            long deleteSize = 0;
            for (File file : list) {
                deleteSize += FileUtils.getTotalSizeSafe(file);
            }
            StatFs s = new StatFs(dirPath);
            // Example: if getAvailableBytes reports 1000 bytes and the listed files total 300 +
            // 200 bytes, the result is 500. The result goes negative when the files total more
            // than the available bytes.
            freeSpace = ImageSelectionManager.getAvailableBytes(s) - deleteSize;
        }
        return freeSpace;
    }

    /**
     * 复制文件或者文件及里面所有内容
     */
    public static boolean copyFileOrDir(String file1, String dst) {
        // The copy goes to dst plus the source's name. For example, copying "/a/docs" into "/b"
        // writes "/a/docs/x.txt" to "/b/docs/x.txt". The result is false when an exception is
        // thrown at this level or when any recursive call returns false.
        boolean result = true;
        try {
            File src = new File(file1);
            // dest keeps the source's own name inside dst, and each recursive call passes dest as
            // the next dst, so the tree is rebuilt one level at a time.
            File dest = new File(dst, src.getName());
            if (src.isDirectory()) {
                // list() returns null for an unreadable folder; reading length then throws
                // NullPointerException, which the catch turns into false.
                String files[] = src.list();
                if (files.length > 0) {
                    for (String file : files) {
                        File srcFile = new File(src, file);

                        // A failed child does not stop the loop: the remaining children are still
                        // copied, and only the final result reports the failure.
                        if (!copyFileOrDir(srcFile.getPath(), dest.getPath())) {
                            result = false;
                        }
                    }
                } else {
                    // An empty source folder has no child whose copyFile would create the parent,
                    // so the target folder is created here directly.
                    dest.mkdirs();
                }
            } else {
                // An IOException from copyFile goes to the catch below and makes this call return
                // false.
                copyFile(src, dest);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates missing parent folders and the target file, then copies the content with one
     * transferFrom call starting at position 0. An existing target is truncated when the
     * FileOutputStream opens it. Both channels are closed in finally even when the transfer
     * throws, and the IOException still reaches the caller.
     */
    private static void copyFile(File from, File to) throws IOException {
        if (!to.getParentFile().exists()) to.getParentFile().mkdirs();
        if (!to.exists()) to.createNewFile();

        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = new FileInputStream(from).getChannel();
            toChannel = new FileOutputStream(to).getChannel();
            toChannel.transferFrom(fromChannel, 0, fromChannel.size());
        } finally {
            if (null != fromChannel) {
                fromChannel.close();
            }
            if (null != toChannel) {
                toChannel.close();
            }
        }
    }

    /**
     * 读取raw资源文件内容
     */
    public static String readRawResource(Context context, int rawId) {
        // Stays null when context is null, the resource is empty, or any Throwable occurs.
        String jsonString = null;
        InputStream in = null;
        try {
            if (context != null) {
                in = context.getResources().openRawResource(rawId);
                if (in != null) {
                    // The buffer is sized by available() and filled by a single read() call; the
                    // bytes read are decoded with the platform default charset and trimmed of
                    // surrounding whitespace.
                    byte[] buffer = new byte[in.available()];
                    int len = in.read(buffer);
                    if (len > 0) {
                        jsonString = new String(buffer, 0, len).trim();
                    }
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();

        } finally {
            try {
                // A close error is only printed; the text already read is still returned.
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonString;
    }

    /**
     * Only '/' counts as a separator; a null path returns -1, as does a path with no slash.
     */
    public static int lastSlashIndex(String path) {
        if (path == null) {
            return -1;
        }
        return path.lastIndexOf('/');
    }

    /**
     * A dot counts only when it comes after the last slash, that is, in the final name. Example:
     * "/a.b/c" has its slash at 4 and its dot at 2, giving -1; "/x/y.txt" gives 4.
     */
    public static int lastDotIndex(String path) {
        if (path == null) {
            return -1;
        }

        int lastSlashIndex = lastSlashIndex(path);
        int lastDotIndex = path.lastIndexOf('.');

        if (lastSlashIndex > lastDotIndex) {
            return -1;
        }
        return lastDotIndex;
    }

    // 返回最后一个点之后的部分（即扩展名），没有则返回""
    public static String getFileName(String path) {
        // A null path gives null. Examples: "/x/y.txt" gives "txt"; "/x.d/readme" gives "" because
        // its only dot is in a folder; "/x/y." gives "" because the substring starts at the
        // length.
        if (path == null) {
            return null;
        }

        int lastDotIndex = lastDotIndex(path);
        if (lastDotIndex == -1) {
            return "";
        }
        return path.substring(lastDotIndex + 1);
    }

    /**
     * 将文件从src copy到targetPath
     */
    public static boolean copyFileTo(final String src, final String targetPath) {
        // Copies the bytes of src to targetPath in 4 KB chunks, creating the target's parent
        // folders and the file when missing. The result is false when src is missing or the target
        // cannot be created.
        boolean finshed = false;
        File fromFile = new File(src);
        if (fromFile.exists()) {
            File toFile = new File(targetPath);
            if (!toFile.exists()) {
                toFile.getParentFile().mkdirs();
                try {
                    toFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(fromFile);
                fos = new FileOutputStream(toFile);
                byte buf[] = new byte[1024 * 4];
                int num;
                // read returns -1 at end of stream, which ends the loop; finshed is set only after
                // the last chunk has been written, and a read or write error skips it and leaves
                // false.
                while ((num = fis.read(buf)) > 0) {
                    fos.write(buf, 0, num);
                }
                finshed = true;
            } catch (Exception e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (Exception e2) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                        fos = null;
                    } catch (Exception e2) {
                    }
                }
            }
        }
        return finshed;
    }

    /**
     * 打开pdf文件
     *
     * @param param 文件路径
     * @return Intent
     */
    public static Intent openPdf(String param) {

        // Builds a VIEW intent for a local path as a file: URI with the MIME type application/pdf.
        // FLAG_ACTIVITY_NEW_TASK allows starting it from a Context that is not an Activity. The
        // intent is only returned, not started.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/pdf");

        return intent;
    }

    /**
     * 打开文本文件
     *
     * @param param 文件路径或uri
     * @return Intent
     */
    public static Intent openText(String param, boolean isUri) {

        // With isUri true, param is parsed as a URI string; otherwise it is treated as a file path
        // and wrapped with Uri.fromFile. Both use text/plain.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (isUri) {

            uri = Uri.parse(param);
            intent.setDataAndType(uri, "text/plain");
        } else {
            uri = Uri.fromFile(new File(param));
            intent.setDataAndType(uri, "text/plain");
        }

        return intent;
    }

    /**
     * 打开word文档
     *
     * @param param 文件路径
     * @return Intent
     */
    public static Intent openWord(String param) {

        // Same construction as openPdf, with the MIME type application/msword.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/msword");

        return intent;
    }

    /**
     * 打开excell文件
     *
     * @param param 文件路径
     * @return Intent
     */
    public static Intent openExcel(String param) {

        // Same construction as openPdf, with the MIME type application/vnd.ms-excel.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/vnd.ms-excel");

        return intent;
    }

    /**
     * 打开PowerPoint文件
     *
     * @param param 文件路径
     * @return Intent
     */
    public static Intent openPowerPoint(String param) {

        // Same construction as openPdf, with the MIME type application/vnd.ms-powerpoint.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");

        return intent;
    }

    /**
     * Only an existing regular file with a non-empty extension is opened by type. An APK goes to
     * ApkFileUtils' dialog and returns, and anything else is resolved to a FileType and handed to
     * FileOpenHelper.openWithType. If there is no extension or that call reports failure, the
     * open-with dialog is shown instead. A null activity or file, a missing path or a folder does
     * nothing.
     */
    public static void openFile(final Activity activity, File file) {

        if (activity != null && file != null && file.exists()) {
            if (!file.isFile()) {//当且仅当文件才有效
                return;
            }
            boolean openResult = false;
            // getFileName returns the extension, so an empty value here means the name has none,
            // as in "README" or "notes.".
            String fileName = getFileName(file.getAbsolutePath());
            if (!TextUtils.isEmpty(fileName)) {
                // The APK check comes before the type lookup, so an APK never reaches
                // FileOpenHelper.openWithType.
                if (ApkFileUtils.isApkFile(new File(file.getPath()))) {
                    ApkFileUtils.showMessageDialog(activity, file.getPath());//如果是apk文件，则单独处理
                    return;
                } else {

                    final FileType FILE_TYPE_ID = FileTypeResolver.getFileType(file.getAbsolutePath());
                    openResult = FileOpenHelper.openWithType(activity, FILE_TYPE_ID, file.getAbsolutePath());
                }
            }
            if (!openResult) {
                showOpenWithDialog(activity, file.getAbsolutePath());
            }
        }
    }


    private static void showOpenWithDialog(final Activity activity, final String path) {
        // Each listener callback forwards the same path to FileOpenHelper.openByCategory with one
        // of four categories: document, music, video or image.
        final FileExplorerDialog fileExplorerDialog = new FileExplorerDialog(activity, true);
        fileExplorerDialog.setListener(new FileExplorerDialog.FileExplorerDialogListener() {
            @Override
            public void onOpenAsDocument() {
                FileOpenHelper.openByCategory(activity, FileType.DOCUMENT, path);
            }

            @Override
            public void onOpenAsMusic() {
                FileOpenHelper.openByCategory(activity, FileType.MUSIC, path);
            }

            @Override
            public void onOpenAsVideo() {
                FileOpenHelper.openByCategory(activity, FileType.VIDEO, path);
            }

            @Override
            public void onOpenAsImage() {
                FileOpenHelper.openByCategory(activity, FileType.IMAGE, path);
            }
        });
        fileExplorerDialog.show();
    }

    public static Intent getViewIntent(@NonNull String filePath) {
        Intent intent = null;
        File file = null;
        // The @NonNull annotation is not enforced at run time, so this explicit null check still
        // applies.
        if (filePath != null) {
            file = new File(filePath);

            if (file.exists() && !file.isDirectory()) {
                int ind = filePath.lastIndexOf(".");
                String type = "*/*";
                if (ind >= 0 && filePath.length() > ind + 1) {
                    String extension = filePath.substring(ind + 1).toLowerCase(Locale.getDefault());
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                    if (type == null || type.equals("")) {
                        type = "*/*";
                    }
                }

                Uri myUri = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(myUri, type);
            }
        }
        return intent;
    }

    /**
     * A fixed extension-to-MIME table built with double-brace initialisation, which creates an
     * anonymous HashMap subclass. Keys put more than once, such as "js", "gz" and "pdf", get the
     * same value each time, so one entry remains per key. Lookups go by exact key, so an
     * upper-case "PDF" is not found.
     */
    private static final Map<String, String> MIME_TYPE_MAP = new HashMap<String, String>() {
        {
            put("pdf", "application/pdf");
            put("js", "application/x-javascript");
            put("json", "text/plain");
            put("c", "text/plain");
            put("h", "text/plain");
            put("java", "text/plain");
            put("conf", "text/plain");
            put("cpp", "text/plain");
            put("txt", "text/plain");
            put("prop", "text/plain");
            put("sh", "text/plain");
            put("rc", "text/plain");
            put("html", "text/html");
            put("log", "text/html");
            put("htm", "text/html");
            put("png", "image/png");
            put("gif", "image/gif");
            put("js", "application/x-javascript");
            put("js", "application/x-javascript");
            put("css", "text/css");
            put("bin", "application/octet-stream");
            put("class", "application/octet-stream");
            put("doc", "application/msword");
            put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            put("xls", "application/vnd.ms-excel");
            put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            put("gtar", "application/x-gtar");
            put("tar", "application/x-gtar");
            put("gz", "application/x-gzip");
            put("gz", "application/x-gzip");
            put("jar", "application/java-archive");
            put("tgz", "application/x-compressed");
            put("z", "application/x-compressed");
            put("zip", "application/x-compressed");
            put("pdf", "application/pdf");
            put("pps", "application/vnd.ms-powerpoint");
            put("ppt", "application/vnd.ms-powerpoint");
            put("wps", "application/vnd.ms-works");
            put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
            put("rtf", "application/rtf");
        }
    };

}
