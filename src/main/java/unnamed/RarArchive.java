/*
 * Wraps a junrar Archive opened on a file and passes header listing, single-entry extraction and
 * closing through to it. It adds checks for whether a main header was read and whether anything is
 * encrypted.
 */
package unnamed;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * A rar file read through junrar.
 */
public class RarArchive {
    private final Archive archive;

    public RarArchive(File file) throws RarException, IOException {
        archive = new Archive(file);
    }

    public boolean isValid() {
        return archive.getMainHeader() != null;
    }

    /**
     * True if the whole archive is encrypted or password protected, or as soon as one entry's
     * header is encrypted.
     */
    public boolean isEncrypted() throws RarException {
        if (archive.isEncrypted() || archive.isPasswordProtected()) {
            return true;
        }
        for (FileHeader header : archive.getFileHeaders()) {
            if (header.isEncrypted()) {
                return true;
            }
        }
        return false;
    }

    public List<FileHeader> getFileHeaders() {
        return archive.getFileHeaders();
    }

    public void extractFile(FileHeader header, OutputStream out) throws RarException {
        archive.extractFile(header, out);
    }

    /**
     * Close failures are only printed, so callers need no IOException handling.
     */
    public void close() {
        try {
            archive.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
