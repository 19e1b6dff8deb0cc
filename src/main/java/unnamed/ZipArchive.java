/*
 * Wraps a zip4j ZipFile built from a file or path. getItems() turns the archive's headers into
 * ZipItem objects numbered by position. extractEntry() extracts one of those items, and
 * extractFile() extracts by path, including a folder's contents. For an encrypted archive,
 * setPassword must be called before extracting.
 */
package unnamed;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A zip file read through zip4j: its entries, their extraction, and the password of an encrypted
 * archive.
 */
public class ZipArchive {
    private final ZipFile zipFile;

    public ZipArchive(File file) throws ZipException {
        zipFile = new ZipFile(file);
    }

    public ZipArchive(String path) throws ZipException {
        zipFile = new ZipFile(path);
    }

    public boolean isValid() {
        return zipFile.isValidZipFile();
    }

    public boolean isEncrypted() throws ZipException {
        return zipFile.isEncrypted();
    }

    public void setPassword(String password) throws ZipException {
        zipFile.setPassword(password);
    }

    public List<ZipItem> getItems() throws ZipException {
        // A null header list, which zip4j may return, yields an empty list instead of an error.
        List<?> headers = zipFile.getFileHeaders();
        List<ZipItem> items = new ArrayList<>();
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                // The index is the header's position in this list; ZipItem reports it as the entry
                // ID.
                items.add(new ZipItem((FileHeader) headers.get(i), i));
            }
        }
        return items;
    }

    public void extractEntry(ZipItem item, String destDir) throws ZipException {
        zipFile.extractFile(item.getHeader(), destDir);
    }

    /**
     * Extracts the entry with this path, compared without leading and trailing slashes, and when it
     * is a folder everything under it.
     */
    public void extractFile(String entryPath, String destDir) throws ZipException {
        String wanted = FileNameUtils.trimSlashes(entryPath);
        boolean found = false;
        for (ZipItem item : getItems()) {
            String name = FileNameUtils.trimSlashes(item.getPath());
            // The check after "/" keeps "docs" from matching "docs2/a.txt", while "docs" matches
            // "docs/" and "docs/a.txt", so a folder is extracted along with everything under it.
            if (name.equals(wanted) || name.startsWith(wanted + "/")) {
                zipFile.extractFile(item.getHeader(), destDir);
                found = true;
            }
        }
        // Throws only when no entry matched; an extraction error inside the loop is thrown by
        // zip4j before this.
        if (!found) {
            throw new ZipException("no entry " + entryPath);
        }
    }
}
