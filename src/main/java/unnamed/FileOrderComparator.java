/*
 * Orders File objects so plain files come before directories; two files or two directories compare
 * as 0, so a stable sort keeps their existing order.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * 文件排在目录前面
 */
public class FileOrderComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }

    public int compareFiles(File f1, File f2) {
        boolean isf1Directtory = f1.isDirectory();
        boolean isf2Directtory = f2.isDirectory();
        if (isf2Directtory && !isf1Directtory) {
            return -1;
        } else if (isf1Directtory && !isf2Directtory) {
            return 1;
        } else {
            return  0;
        }
    }
}
