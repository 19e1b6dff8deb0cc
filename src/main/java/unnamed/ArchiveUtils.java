package unnamed;

/**
 * Closes archives whether or not they were opened.
 */
public final class ArchiveUtils {
    private ArchiveUtils() {
    }

    public static void closeArchive(RarArchive archive) {
        if (archive != null) {
            archive.close();
        }
    }
}
