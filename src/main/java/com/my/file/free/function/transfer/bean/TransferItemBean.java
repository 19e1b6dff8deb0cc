/*
 * Describes one transfer entry with its counts, sizes, progress, timing and attached TransferFile
 * list. It resolves a local file path for file and app entries.
 */
package com.my.file.free.function.transfer.bean;

import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.net.ipmsg.UdpMessage;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;

public class TransferItemBean {
    public long id;
    public int type;
    public String key;
    public String name;
    public int count;
    public int fileCount;
    public long totalSize;
    public int stage;
    public int progress = 0;
    public long timestamp;
    public String rootPath;
    public String parentPath;
    public long startTime;
    public long endTime;
    public int status;
    public int index = -1;
    public String thumbPath;
    public int mode;
    public int position = -1;
    public int[] indexes;
    public int width;

    public int getFileCount() {
        return fileCount;
    }

    public String remark;
    public List<TransferFile> files = new ArrayList<>();

    public int[] subIndexes;
    public String sourcePath;
    public UdpMessage message;

    public TransferItemBean() {

    }

    /**
     * Plain concatenation of key and timestamp, so key 'abc' with timestamp 1700 gives 'abc1700'.
     */
    public String getUniqueKey() {
        return key + timestamp;
    }

    /**
     * App entries return parentPath. File entries use the first attached TransferFile and return
     * null when the list is empty or that first file is null.
     */
    public String getFilePath() {
        // only types 17 (file) and 1 (app) carry a path
        if (type != 17 && type != 1) {
            return null;
        } else {
            if (type == 1) {
                return parentPath;
            }

            if (files != null && files.size() > 0) {
                TransferFile file = files.get(0);
                if (file == null) {
                    return null;
                }
                // Mode 1 takes the file's path as it is. Any other mode treats the path as
                // relative to rootPath and returns null for a path with a .. segment, so 'x/../y'
                // gives null.
                if (mode == 1) {
                    return file.path;
                } else {
                    if (hasParentSegment(file.path)) {
                        return null;
                    }
                    return FileUtils.buildTargetPath(rootPath, file.path);
                }
            }
        }
        return null;
    }

    /**
     * The same whole-segment check as in FileChild: it splits on either slash and treats null as
     * having no parent segment.
     */
    private static boolean hasParentSegment(String relativePath) {
        if (relativePath == null) {
            return false;
        }
        for (String segment : relativePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }
}
