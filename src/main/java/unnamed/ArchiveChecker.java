package unnamed;

import de.innosystec.unrar.exception.RarException;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

public final class ArchiveChecker {
    public static boolean isZipArchive(File file) throws ZipException {
        return new ZipArchive(file).isValid();
    }

    public static boolean isRarArchive(File file) throws IOException, RarException {
        boolean result = false;
        RarArchive archive = null;
        try {
            archive = new RarArchive(file);
            result = archive.isValid();
        } catch (Exception e) {
            // unreadable archive: report the result gathered so far
        } finally {
            if (archive != null) {
                archive.close();
            }
        }
        return result;
    }

    public static boolean isArchive(File file) throws ZipException, IOException, RarException {
        String suffix = FileNameUtils.getFileExtension(file);
        if ("zip".equalsIgnoreCase(suffix)) {
            return isZipArchive(file);
        } else if ("rar".equalsIgnoreCase(suffix)) {
            return isRarArchive(file);
        }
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
}
