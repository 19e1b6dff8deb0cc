/*
 * Holds one zip4j FileHeader and its position in the archive, and reads path, folder flag, sizes
 * and modification time from the header; the position is returned as the entry ID.
 */
package unnamed;

import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jUtil;

/**
 * One entry of a {@link ZipArchive}: a zip4j file header and its position in the archive.
 */
public class ZipItem {
    private final FileHeader header;
    private final int index;

    public ZipItem(FileHeader header, int index) {
        this.header = header;
        this.index = index;
    }

    public FileHeader getHeader() {
        return header;
    }

    public boolean isDirectory() {
        return header.isDirectory();
    }

    public String getPath() {
        return header.getFileName();
    }

    public long getLastModifiedTime() {
        // The header stores an MS-DOS packed date and time, which Zip4jUtil converts to Java
        // milliseconds.
        return Zip4jUtil.dosToJavaTme(header.getLastModFileTime());
    }

    public long getEntryId() {
        // The position from ZipArchive.getItems, so IDs are stable only for the same header list.
        return index;
    }

    public long getSize() {
        return header.getUncompressedSize();
    }

    public long getCompressedSize() {
        return header.getCompressedSize();
    }
}
