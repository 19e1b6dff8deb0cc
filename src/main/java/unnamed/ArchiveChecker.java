/*
 * Tells by file extension whether a file is a ZIP or a RAR archive, and for those two kinds opens
 * it through ZipArchive or RarArchive to ask whether it is valid or encrypted. Extensions are
 * compared without regard to case, so "A.ZIP" counts as zip. A null file gives a null extension,
 * which matches neither kind. isZipArchive, isRarArchive and isArchive turn read failures into
 * false, while the encryption and corruption checks pass them on to the caller.
 */
package unnamed;

import com.github.junrar.exception.RarException;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

public final class ArchiveChecker {
    public static boolean isZipArchive(File file) {
        try {
            return new ZipArchive(file).isValid();
        } catch (ZipException e) {
            return false;
        }
    }

    public static boolean isRarArchive(File file) {
        // Stays false unless isValid returns normally, so any exception from the constructor or
        // the check yields false.
        boolean result = false;
        RarArchive archive = null;
        try {
            archive = new RarArchive(file);
            result = archive.isValid();
        } catch (Exception e) {
            // unreadable archive: report the result gathered so far
        } finally {
            // Null when the constructor threw, leaving nothing to close.
            if (archive != null) {
                archive.close();
            }
        }
        return result;
    }

    public static boolean isArchive(File file) {
        String suffix = FileNameUtils.getFileExtension(file);
        if ("zip".equalsIgnoreCase(suffix)) {
            return isZipArchive(file);
        } else if ("rar".equalsIgnoreCase(suffix)) {
            return isRarArchive(file);
        }
        // Any extension other than zip or rar, including none, gives false.
        return false;
    }

    public static boolean isRarFile(File file) {
        String suffix = FileNameUtils.getFileExtension(file);
        return "rar".equalsIgnoreCase(suffix);
    }

    public static boolean isZipFile(File file) {
        String suffix = FileNameUtils.getFileExtension(file);
        return "zip".equalsIgnoreCase(suffix);
    }

    public static boolean isEncrypted(File file) throws IOException, RarException, ZipException {
        if (isZipFile(file)) {
            return new ZipArchive(file).isEncrypted();
        } else if (isRarFile(file)) {
            RarArchive archive = new RarArchive(file);
            try {
                return archive.isEncrypted();
            } finally {
                archive.close();
            }
        }
        // Files of other kinds are reported as not encrypted.
        return false;
    }

    /**
     * An encrypted archive that is whole, so a password can open it.
     */
    public static boolean isPasswordProtected(File file) throws IOException, RarException, ZipException {
        // Each check opens the file separately. A file of another kind gives false, because
        // isEncrypted is false for it.
        return isEncrypted(file) && !isCorrupted(file);
    }

    public static boolean isCorrupted(File file) throws IOException, RarException, ZipException {
        if (isZipFile(file)) {
            return !new ZipArchive(file).isValid();
        } else if (isRarFile(file)) {
            RarArchive archive = new RarArchive(file);
            try {
                return !archive.isValid();
            } finally {
                archive.close();
            }
        }
        // A file that is neither zip nor rar by extension counts as corrupted.
        return true;
    }

    /**
     * Like isCompressedFile and isArchiveFile below, only the rar extension gives true here, so
     * zip files give false.
     */
    public static boolean isCompressed(File file) {
        return isRarFile(file);
    }

    public static boolean isCompressedFile(File file) {
        return isRarFile(file);
    }

    public static boolean isArchiveFile(File file) {
        return isRarFile(file);
    }
}
