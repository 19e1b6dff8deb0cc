/*
 * Describes one image in a compression job: where it comes from, where the compressed copy goes,
 * its list position, the quality to use, and flags for compressed, current and deleted. Both
 * constructors derive the target, parent folder and file name from the source path.
 * changeTargetPath can later move the target into another folder.
 */
package com.my.file.free.function.compress.bean;

import java.io.File;
import java.io.Serializable;

public class CompressResultBean implements Serializable {
    String source;
    String target;
    String parent;
    String fileName;
    /**
     * Index of this item in the caller's list, set at construction and through setPosition.
     */
    int position;
    boolean compressed = false;
    int quality;
    boolean current;
    boolean delete;

    public CompressResultBean(String path, int currentPosition) {
        this.source = path;
        // Quality defaults to 75 when none is given.
        this.quality = 75;
        // The target is computed from the source, so it starts in the same folder as the source
        // file.
        this.target = getTargetPath(path);
        this.current = false;
        this.fileName = getFileName(path);
        this.parent = getParent(path);
        this.delete = false;
        this.position = currentPosition;
    }

    public CompressResultBean(String path, int quality, int currentPosition) {
        this.source = path;
        this.quality = quality;
        this.target = getTargetPath(path);
        this.current = false;
        this.fileName = getFileName(path);
        this.parent = getParent(path);
        this.delete = false;
        this.position = currentPosition;
    }

    @Override
    public String toString() {
        return "CompressResultBean{" +
                "source='" + source + '\'' +
                ", parent='" + parent + '\'' +
                ", target='" + target + '\'' +
                ", fileName='" + fileName + '\'' +
                ", position=" + position +
                ", isCompress=" + compressed +
                ", quality=" + quality +
                ", current=" + current +
                ", isDelete=" + delete +
                '}';
    }

    /**
     * 获得位置下标
     */
    public int getPosition() {
        return position;
    }

    /**
     * 设置位置下标
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public String getParent() {
        return parent;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    /**
     * Returns everything before the last separator: "/a/b.jpg" gives "/a" and "/b.jpg" gives "". A
     * path with no separator also gives "".
     */
    public String getParent(String path) {
        String parent = "";
        if (path.contains(File.separator))
            parent = path.substring(0, path.lastIndexOf(File.separator));
        return parent;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }


    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }


    public boolean isCompress() {
        return compressed;
    }

    public void setCompress(boolean compress) {
        compressed = compress;
    }


    public String getTargetPath(String newPath) {
        // Inserts "1" before the last dot of the file name: "/a/b.jpg" becomes "/a/b1.jpg". If only
        // the folder has a dot, "1" is appended. Without a dot, lastIndexOf is -1 and substring throws.
        int dot = newPath.lastIndexOf(".");
        if (dot >= 0 && dot < newPath.lastIndexOf(File.separator))
            return newPath + "1";
        newPath = newPath.substring(0, newPath.lastIndexOf(".")) + "1" + newPath.substring(newPath.lastIndexOf("."), newPath.length());
        return newPath;
    }

    /**
     * Joins folder and name with no separator between them, so folder must end with one: "/out/"
     * and "/a/b.jpg" give "/out/b.jpg". The "1" suffix from getTargetPath is not kept.
     */
    public String changeTargetPath(String folder) {
        target = folder + getFileName(source);
        return target;
    }

    /**
     * Takes the text after the last separator. A bare name such as "b.jpg" has no separator and
     * yields the empty string, which changeTargetPath would turn into just the folder.
     */
    public String getFileName(String path) {
        String name = "";
        if (path.contains(File.separator))
            name = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
        return name;
    }

}
