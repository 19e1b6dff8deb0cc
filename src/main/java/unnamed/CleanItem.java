package unnamed;

import java.util.HashSet;

/**
 * A junk entry made of one or more folders: its paths, size and what they hold.
 */
public interface CleanItem {

    String getPath();

    HashSet<String> getPathSet();

    long getSize();

    void setSize(long size);

    String getName();

    String getTitle();

    int getFolderCount();

    int getFileCount();
}
