package unnamed;

import com.my.file.free.globaldata.GlobalFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the paths of picked documents that are gone from the storage and drops them from the
 * global file index (and the media store), so the lists stop showing them.
 */
public class PathHandler {
    private static final PathHandler INSTANCE = new PathHandler();

    private PathHandler() {
    }

    public static PathHandler getInstance() {
        return INSTANCE;
    }

    public void handlePath(String path) {
        List<File> files = new ArrayList<>();
        files.add(new File(path));
        GlobalFileManager.getInstance().deleteFiles(files, 6);
    }
}
