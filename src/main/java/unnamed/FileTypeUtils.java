/*
 * isKnownType reads up to the first 12 bytes of a file and matches them against a table of fixed
 * prefixes, then against a marker at offset 4. A file that cannot be opened or read counts as
 * unknown.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Tells a file with no extension by its first bytes: images, PDF, zip (also apk and office),
 * rar, mp3 and mp4.
 */
public class FileTypeUtils {

    private static final byte[][] SIGNATURES = {
            {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF},         // jpeg
            {(byte) 0x89, 'P', 'N', 'G'},                     // png
            {'G', 'I', 'F', '8'},                             // gif
            {'%', 'P', 'D', 'F'},                             // pdf
            {'P', 'K', 3, 4},                                 // zip, apk, docx
            {'R', 'a', 'r', '!'},                             // rar
            {'I', 'D', '3'},                                  // mp3
    };

    public static boolean isKnownType(File file) {
        byte[] head = new byte[12];
        int read;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // One read may return fewer bytes than asked, or -1 for an empty file. read carries
            // that count, so the checks below look only at bytes actually filled.
            read = in.read(head);
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        for (byte[] signature : SIGNATURES) {
            // The table's order does not matter: a match on any prefix returns true.
            if (startsWith(head, read, signature)) {
                return true;
            }
        }
        // mp4 / 3gp: "ftyp" at offset 4
        return read >= 8 && "ftyp".equals(new String(head, 4, 4, StandardCharsets.US_ASCII));
    }

    private static boolean startsWith(byte[] head, int length, byte[] signature) {
        // Covers short files and the -1 of an empty one: a file shorter than a prefix cannot match
        // it, e.g. a 2-byte file against a 3-byte prefix.
        if (length < signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if (head[i] != signature[i]) {
                return false;
            }
        }
        return true;
    }
}
