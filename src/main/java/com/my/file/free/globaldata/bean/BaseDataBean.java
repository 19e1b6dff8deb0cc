/*
 * Describes one file or folder and classifies it into an integer type flag whose low four bits
 * hold the category (image, video, audio, APK, archive, document, other) and whose upper bits hold
 * a subtype such as PDF or ZIP. The File constructor copies name, path, size and date, then
 * initFlags derives the flag from the extension and MIME type, adds FLAG_DOWNLOAD for files under
 * the download directories, and sets the latest, bigfile and sizeRegion markers. isFlag,
 * getCatgoryFlag and isDownload decode that flag, and the group beans use isFlag to pick titles
 * and membership. Equality and hashing rest on fullPath alone.
 */
package com.my.file.free.globaldata.bean;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.my.file.free.R;
import com.my.file.free.function.apkmanager.AppChildBean;

import java.io.File;
import java.io.Serializable;

import unnamed.FileNameUtils;
import unnamed.FileStatUtils;
import unnamed.SortableByDate;
import unnamed.SortableByName;
import unnamed.SortableBySize;
import unnamed.Typed;

/**
 * No method here re-reads the file after construction, so size, lastModify and flag reflect the
 * moment the bean was built.
 */
public class BaseDataBean implements SortableByDate, SortableByName, SortableBySize, Typed, Serializable {

    /**
     * 分类：
     * 不带后缀 flag=0（文件夹为FLAG_FLODER）
     * 带后缀 flag=baseflag
     * 在下载目录中 flag=baseflag+FLAG_DOWNLOAD
     * 低4位（&AND）为大类
     */
    public final static int FLAG_AUDIO = 0x0003;
    /**
     * Category codes run 1 to 7 so they fit under the AND mask (0xF) next to the download offset
     * of 8; e.g. a video in Downloads has flag 2 + 8 = 10.
     */
    public final static int FLAG_VIDEO = 0x0002;
    public final static int FLAG_IMAGE = 0x0001;
    public final static int FLAG_DOCUMENT = 0x0006;
    public final static int FLAG_APK = 0x0004;
    public final static int FLAG_ZIPMODEL = 0x0005;
    /**
     * Folders use -1, outside the masked scheme; a directory keeps it only when its name has no
     * extension, since the extension switch in initFlags runs after the folder check.
     */
    public final static int FLAG_FLODER = -1;
    public final static int FLAG_OTHER = 0x0007;
    /**
     * Added to the flag, not OR-ed in; e.g. a PDF becomes 0x3006 + 8 = 0x300E, and isDownload
     * recovers the category by subtracting 8 before masking.
     */
    public final static int FLAG_DOWNLOAD = 0x0008;

    /**
     * Every document subtype ends in 6 in the low nibble, so flag & AND gives FLAG_DOCUMENT for
     * each, e.g. 0x3606 & 0xF = 6; the upper bits tell the subtypes apart.
     */
    public final static int FLAG_TXT = 0x3606;  //纯文本
    public final static int FLAG_PDF = 0x3006;  //PDF文件
    public final static int FLAG_PPT = 0x3106;  //PowerPoint演示文稿
    public final static int FLAG_DOC = 0x3206;  //文本文档
    public final static int FLAG_XLS = 0x3306;  //电子表格
    public final static int FLAG_WPS = 0x3406;
    public final static int FLAG_WPD = 0x3506;
    public final static int FLAG_RTF = 0x3906;
    public final static int FLAG_XML = 0x4006;
    public final static int FLAG_HTML = 0x3706;
    public final static int FLAG_HLP = 0x3806;

    /**
     * Every archive subtype ends in 5, so its masked category is FLAG_ZIPMODEL; e.g. 0x1105 & 0xF
     * = 5.
     */
    public final static int FLAG_ZIP = 0x1105;
    public final static int FLAG_RAR = 0x1005;
    public final static int FLAG_JAR = 0x1205;
    public final static int FLAG_7Z = 0x1305;
    public final static int FLAG_ARJ = 0x1405;
    public final static int FLAG_GZ = 0x1505;
    public final static int FLAG_Z = 0x1605;
    public final static int FLAG_CAB = 0x1705;
    public final static int FLAG_LZH = 0x1805;
    public final static int FLAG_ACE = 0x1905;
    public final static int FLAG_TAR = 0x2105;
    public final static int FLAG_GZIP = 0x2205;
    public final static int FLAG_BZ2 = 0x2405;
    public final static int FLAG_UUE = 0x2305;
    public final static int FLAG_ISO = 0x2005;

    public boolean isDonwold=false;//是否是下载来的
    /**
     * Set only by initFlags, for image, document, APK, audio or video beans whose lastModify
     * FileStatUtils.isRecent accepts.
     */
    public boolean latest=false;
    /**
     * True when FileStatUtils.isBigFile accepts the size; sizeRegion is filled only in that case.
     */
    public boolean bigfile=false;
    public String fileName="";
    public String fullPath="";
    public String parentPath="";
    public String albumCoverPath;//视频、音乐 用于显示封面

    /**
     * BaseGroupBean reads and writes this field to derive and toggle its group selection state.
     */
    public boolean isSelected=false;
    public boolean isPhoneStorage;//是否在手机空间，跟扩展存储相比

    public boolean isDirectory;//标示是文件还是文件夹
    public int flag;//文件类型flag
    public long size;//文件的长度
    public long lastModify;

    /**
     * These prefixes are read once at class initialisation; the constructor and initFlags compare
     * fullPath against them as plain string prefixes.
     */
    public static String downloadPath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    public static String downloadPath2= Environment.getExternalStoragePublicDirectory("download").getPath();
    public static String phonePath= Environment.getExternalStorageDirectory().getPath();

    /**
     * Mask for the category nibble, used by getCatgoryFlag and isDownload.
     */
    public static final int AND = 0xf;
    public static final int FLAG_APPLICATION = 0x4000;
    /**
     * FLAG_BEAG and FLAG_RECENTs are never assigned to a bean here; isFlag returns true for every
     * bean when asked with either.
     */
    public static final int FLAG_BEAG = -6000;

    public static final int FLAG_RECENTs = -5000;

    /**
     * Size bucket read by BaseGroupBean titles; stays 0 unless bigfile is set.
     */
    public int sizeRegion;//1 2 3: 50  100 1000

    public AppChildBean appChildBean;
    public String mAppPackageName;

    /**
     * Whatever MimeTypeMap returned for the extension, null when the extension is unknown to it.
     */
    public String mimeType;

    /**
     * Leaves flag at 0 and the strings empty and runs no classification, so callers must fill the
     * fields themselves.
     */
    public BaseDataBean() {}

    /**
     * Attributes are copied first because initFlags reads fileName, fullPath, size and lastModify
     * and would classify a blank bean if called earlier.
     */
    public BaseDataBean(File file) {
        this.fileName = file.getName();
        this.fullPath = file.getPath();
        // getParent returns null for a path with no parent segment, so parentPath can be null.
        this.parentPath=file.getParent();
        this.isDirectory = file.isDirectory();
        this.size = file.length();
        this.lastModify=file.lastModified();

        // A plain prefix test, so anything under the external storage root counts, the download
        // directories included.
        isPhoneStorage=fullPath.startsWith(phonePath);

        initFlags(this);
    }



    /**
     * Steps run in a fixed order and later ones overwrite earlier ones: folder check, extension
     * switch, MIME override, download offset, then the latest and big-file markers, which read the
     * final flag.
     */
    private static void initFlags(BaseDataBean inItem){
        String extension= FileNameUtils.getExtension(inItem.fileName);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mime = mimeTypeMap.getMimeTypeFromExtension(extension);
        inItem.mimeType=mime;

        // Checks the disk again by path; a missing path leaves flag untouched, so a plain file
        // with no extension keeps 0.
        File mFile=new File(inItem.fullPath);
        if (mFile.exists()){
            if (mFile.isDirectory()) {
                inItem.flag=FLAG_FLODER;
            }
        }

        /**
         * 优先按后缀判断,对大部分格式处理
         */
        if (!TextUtils.isEmpty(extension)) {
            // A String switch compares with equals, so only the exact case returned by
            // getExtension matches; extensions with no case here, such as pdf or txt, become
            // FLAG_OTHER and rely on the MIME step below.
            switch (extension) {
                case "wps":
                    inItem.flag = FLAG_WPS;
                    break;
                case "hlp":
                    inItem.flag = FLAG_HLP;
                    break;
                case "rtf":
                    inItem.flag = FLAG_RTF;
                    break;
                case "doc":
                case "docx":
                    inItem.flag = FLAG_DOC;
                    break;
                case "ppt":
                case "pptx":
                    inItem.flag = FLAG_PPT;
                    break;
                case "xlsx":
                case "xls":
                    inItem.flag = FLAG_XLS;
                    break;
                case "wpd":
                    inItem.flag = FLAG_WPD;
                    break;
                case "htm":
                case "html":
                    inItem.flag = FLAG_HTML;
                    break;
                case "xml":
                    // 1024*100 = 102400 bytes; a smaller .xml keeps its earlier flag (0 for a
                    // plain file) and stays out of the document category.
                    if (inItem.size>=1024*100){//只有XML不小于100kb才归为文档
                        inItem.flag = FLAG_XML;
                    }
                    break;
                case "rar":
                    inItem.flag = FLAG_RAR;
                    break;
                case "7z":
                case "7-zip":
                    inItem.flag = FLAG_7Z;
                    break;
                case "zip":
                    inItem.flag = FLAG_ZIP;
                    break;
                case "jar":
                    inItem.flag = FLAG_JAR;
                    break;
                case "arj":
                    inItem.flag = FLAG_ARJ;
                    break;
                case "gz":
                    inItem.flag = FLAG_GZ;
                    break;
                case "z":
                    inItem.flag = FLAG_Z;
                    break;
                case "cab":
                    inItem.flag = FLAG_CAB;
                    break;
                case "lzh":
                    inItem.flag = FLAG_LZH;
                    break;
                case "ace":
                    inItem.flag = FLAG_ACE;
                    break;
                case "iso":
                    inItem.flag = FLAG_ISO;
                    break;
                case "tar":
                    inItem.flag = FLAG_TAR;
                    break;
                case "gzip":
                    inItem.flag = FLAG_GZIP;
                    break;
                case "uue":
                    inItem.flag = FLAG_UUE;
                    break;
                case "bz2":
                    inItem.flag = FLAG_BZ2;
                    break;
                // Any unlisted extension becomes FLAG_OTHER; the MIME check below may still
                // replace it.
                default:
                    inItem.flag = FLAG_OTHER;
                    break;
            }
            // Runs after the switch so MIME wins: image, audio and video get their bare category
            // flag with no subtype bits, while text/plain and application/pdf give TXT and PDF.
            if (!TextUtils.isEmpty(mime)) {
                if (mime.startsWith("image/")) {
                    inItem.flag = FLAG_IMAGE;
                } else if (mime.startsWith("audio/")) {
                    inItem.flag = FLAG_AUDIO;
                } else if (mime.startsWith("video/")) {
                    inItem.flag = FLAG_VIDEO;
                } else if (mime.equals("application/vnd.android.package-archive")) {
                    inItem.flag = FLAG_APK;
                }  else if (mime.equals("text/plain")) {
                    inItem.flag = FLAG_TXT;
                }  else if (mime.equals("application/pdf")) {
                    inItem.flag = FLAG_PDF;
                }
            }
        }

        // Either download prefix qualifies; names without an extension never get the offset.
        if (inItem.fullPath.startsWith(downloadPath)||inItem.fullPath.startsWith(downloadPath2)){
            if (FileNameUtils.hasExtension(inItem.fileName)){
                inItem.flag+=FLAG_DOWNLOAD;
            }
        }

        // isFlag already accounts for the download offset; the single & means
        // FileStatUtils.isRecent is evaluated for every bean, not only matching ones.
        if ((inItem.isFlag(FLAG_IMAGE) || inItem.isFlag(FLAG_PDF) || inItem.isFlag(FLAG_PPT) || inItem.isFlag(FLAG_WPS) || inItem.isFlag(FLAG_DOC) || inItem.isFlag(FLAG_XLS) ||inItem.isFlag(FLAG_APK)|| inItem.isFlag(FLAG_AUDIO) || inItem.isFlag(FLAG_VIDEO))
                &FileStatUtils.isRecent(inItem.lastModify)){
            inItem.latest=true;
        }

        /*处理大文件*/
        if (FileStatUtils.isBigFile(inItem.size)){
            inItem.bigfile=true;

            // The first accepting check wins, so the 50 check is tried before 100 and 1000; if
            // none accepts, sizeRegion stays 0 although bigfile is true.
            if (FileStatUtils.isLargeFile50(inItem.size)){
                inItem.sizeRegion=1;
            }else if (FileStatUtils.isLargeFile100(inItem.size)){
                inItem.sizeRegion=2;
            }else if (FileStatUtils.isLargeFile1000(inItem.size)){
                inItem.sizeRegion=3;
            }
        }
    }

    /**
     * Matches when flag equals inFlag, when inFlag is this bean's category, or when flag is inFlag
     * plus the download offset; e.g. a Downloads PDF (0x300E) matches FLAG_PDF via 0x3006 + 8 and
     * FLAG_DOCUMENT via category 6, but not FLAG_DOC (0x3206).
     */
    public boolean isFlag(int inFlag){
        boolean gropuDown=inFlag==FLAG_DOWNLOAD;
        boolean res;

        if (gropuDown) {
            res = isDownload();//FLAG_DOWNLOAD这个特殊点 要特殊处理下
        } else {
            res = flag == inFlag || inFlag == getCatgoryFlag() || flag == inFlag+FLAG_DOWNLOAD|| inFlag==FLAG_BEAG || inFlag==FLAG_RECENTs;
        }

        return res;
    }

    /**
     * Removes the download offset before masking; otherwise a Downloads PDF would read 0x300E &
     * 0xF = 14 instead of 6.
     */
    public int getCatgoryFlag(){
        if (isDownload()){
            return (flag-FLAG_DOWNLOAD)& AND;
        }else {
            return flag& AND;
        }
    }

    /**
     * Subtracts the offset and checks that the low nibble lands on a real category; e.g. 0x300E -
     * 8 = 0x3006 gives 6 (true), while an un-offset 0x3006 - 8 = 0x2FFE gives 14 (false).
     */
    public boolean isDownload(){
        boolean isIt=false;
        int downloadEd=(flag-FLAG_DOWNLOAD)& AND;
        // Folders are excluded explicitly because (-1 - 8) & 0xF = 7, which would otherwise pass
        // as FLAG_OTHER.
        if (flag!=FLAG_FLODER && (downloadEd==FLAG_DOCUMENT || downloadEd==FLAG_ZIPMODEL || downloadEd==FLAG_IMAGE || downloadEd==FLAG_VIDEO || downloadEd==FLAG_AUDIO || downloadEd==FLAG_OTHER || downloadEd==FLAG_APK)) {
            isIt=true;
        }

        return isIt;
    }

    /**
     * True when every bit of inFlag is set in flag; e.g. 0x3006 with inFlag 6 is true, but with
     * FLAG_ZIP 0x1105 the AND is 0x1004, so false.
     */
    public boolean isAllFlags(int inFlag){
        return (flag&inFlag)==inFlag;
    }

    /**
     * Checks run in order and the first match wins; exact subtypes come before the IMAGE, VIDEO
     * and AUDIO category checks, and an APK keeps the unknown icon because no branch matches it.
     */
    public int getFileIcon() {
        int fileIcon = R.drawable.file_type_unknown;
        if (isFlag(FLAG_DOC)) {   //*.doc文件图标
            fileIcon = R.drawable.file_type_doc;
        } else if (isFlag(FLAG_PDF)){
            fileIcon = R.drawable.file_type_pdf;
        } else if (isFlag(FLAG_PPT)){
            fileIcon = R.drawable.file_type_ppt;
        } else if (isFlag(FLAG_XLS)){
            fileIcon = R.drawable.file_type_xls;
        } else if (isFlag(FLAG_WPS)){
            fileIcon = R.drawable.file_type_wps;
        } else if (isFlag(FLAG_WPD)){
            fileIcon = R.drawable.file_type_wpd;
        } else if (isFlag(FLAG_TXT)){
            fileIcon = R.drawable.file_type_txt;
        } else if (isFlag(FLAG_HTML)){
            fileIcon = R.drawable.file_type_html;
        } else if (isFlag(FLAG_HLP)){
            fileIcon = R.drawable.file_type_hlp;
        } else if (isFlag(FLAG_RTF)){
            fileIcon = R.drawable.file_type_rtf;
        } else if (isFlag(FLAG_XML)){
            fileIcon = R.drawable.file_type_xml;
        } else if (isFlag(FLAG_IMAGE)) {   //png,gif
            fileIcon = R.drawable.file_type_photo;
        } else if (isFlag(FLAG_VIDEO)){
            fileIcon = R.drawable.file_type_video;
        } else if (isFlag(FLAG_RAR)){
            fileIcon = R.drawable.file_type_rar;
        } else if (isFlag(FLAG_ZIP)){
            fileIcon = R.drawable.file_type_zip;
        } else if (isFlag(FLAG_JAR)){
            fileIcon = R.drawable.file_type_jar;
        } else if (isFlag(FLAG_7Z)){
            fileIcon = R.drawable.file_type_sevenz;
        } else if (isFlag(FLAG_ARJ)){
            fileIcon = R.drawable.file_type_arj;
        } else if (isFlag(FLAG_GZ)){
            fileIcon = R.drawable.file_type_gz;
        } else if (isFlag(FLAG_Z)){
            fileIcon = R.drawable.file_type_z;
        } else if (isFlag(FLAG_CAB)){
            fileIcon = R.drawable.file_type_cab;
        } else if (isFlag(FLAG_LZH)){
            fileIcon = R.drawable.file_type_lzh;
        } else if (isFlag(FLAG_ACE)){
            fileIcon = R.drawable.file_type_ace;
        } else if (isFlag(FLAG_ISO)){
            fileIcon = R.drawable.file_type_iso;
        } else if (isFlag(FLAG_TAR)){
            fileIcon = R.drawable.file_type_tar;
        } else if (isFlag(FLAG_GZIP)){
            fileIcon = R.drawable.file_type_gzip;
        } else if (isFlag(FLAG_UUE)){
            fileIcon = R.drawable.file_type_uue;
        } else if (isFlag(FLAG_BZ2)){
            fileIcon = R.drawable.file_type_bz;
        } else if (isFlag(FLAG_AUDIO)) {    // music
            fileIcon = R.drawable.file_type_music;
        } else if (isFlag(FLAG_FLODER)){//文件夹放在最后吧
            fileIcon = R.drawable.file_type_folder;
        }

        return fileIcon;
    }


    @Override
    public String toString() {
        return "BaseDataBean{" +
                ", fileName='" + fileName + '\'' +
                ", fullPath='" + fullPath + '\'' +
                ", parentPath='" + parentPath + '\'' +
                ", isDirectory=" + isDirectory +
                ", flag=" + flag +
                ", size=" + size +
                ", lastModify=" + lastModify +
                ", isSelected=" + isSelected +
                '}';
    }


    /**
     * Identity is the path alone, so two beans for one path are equal even if size or flag differ;
     * a null path on either side never compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseDataBean)) {
            return false;
        }
        BaseDataBean inBaseDataBean = (BaseDataBean) o;
        return inBaseDataBean.fullPath != null && fullPath != null && inBaseDataBean.fullPath.equals(fullPath);
    }

    /**
     * Consistent with equals: hashes the path, 0 when it is null.
     */
    @Override
    public int hashCode() {
        return fullPath != null ? fullPath.hashCode() : 0;
    }

    @Override
    public long getSortDate() {
        return lastModify;
    }

    @Override
    public long getSortSize() {
        return size;
    }

    @Override
    public String getSortName() {
        return fileName;
    }

    /**
     * Returns the raw flag with any download offset, so a Downloads PDF reports 0x300E, not
     * 0x3006.
     */
    @Override
    public int getType() {
        return flag;
    }
}
