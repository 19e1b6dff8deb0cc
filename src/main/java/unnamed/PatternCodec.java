/*
 * Converts pattern lock cells to bytes and Base64 text, and back again. Each cell becomes one
 * byte, its index in a three-column grid, and list order is kept. Decoding an encoded pattern
 * therefore gives the same cells in the same order.
 */
package unnamed;

import android.util.Base64;

import com.my.file.free.function.applock.view.PatternView;

import java.util.ArrayList;
import java.util.List;

public class PatternCodec {
    private static String toBase64(byte[] bytes) {
        // NO_WRAP leaves out line breaks, so the result is a single line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] fromBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static byte[] toBytes(List<PatternView.Cell> pattern) {
        int n = pattern.size();
        byte[] res = new byte[n];
        for (int i = 0; i < n; i++) {
            PatternView.Cell cell = pattern.get(i);
            // Row-major index with three columns: row 2, column 1 gives 2*3+1 = 7, and a 3x3 grid
            // yields 0 to 8.
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return res;
    }

    public static List<PatternView.Cell> toCells(byte[] bytes) {
        List<PatternView.Cell> res = new ArrayList<>();
        for (byte b : bytes) {
            // Reverses the index: 7 / 3 = 2 is the row and 7 % 3 = 1 is the column.
            res.add(PatternView.Cell.of(b / 3, b % 3));
        }
        return res;
    }

    public static String toEncodedString(List<PatternView.Cell> pattern) {
        return toBase64(toBytes(pattern));
    }

    public static List<PatternView.Cell> fromEncodedString(String str) {
        return toCells(fromBase64(str));
    }
}
