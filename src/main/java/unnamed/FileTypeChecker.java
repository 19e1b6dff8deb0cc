package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Recognises a file without an extension by its first bytes: JPEG, PNG, GIF, PDF, ZIP (also APK
 * and office files), RAR and MP4.
 */
public class FileTypeChecker {

    private static final byte[][] SIGNATURES = {
            {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF},
            {(byte) 0x89, 'P', 'N', 'G'},
            {'G', 'I', 'F', '8'},
            {'%', 'P', 'D', 'F'},
            {'P', 'K', 3, 4},
            {'R', 'a', 'r', '!'},
    };

    private FileTypeChecker() {
    }

    public static boolean isSupported(File file) {
        byte[] head = new byte[12];
        int read;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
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
            if (startsWith(head, read, signature, 0)) {
                return true;
            }
        }
        return startsWith(head, read, new byte[]{'f', 't', 'y', 'p'}, 4);
    }

    private static boolean startsWith(byte[] head, int length, byte[] signature, int offset) {
        if (length < offset + signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if (head[offset + i] != signature[i]) {
                return false;
            }
        }
        return true;
    }
}
