/*
 * Moves files by reusing CopyTask's walk and callbacks and overriding only how one source reaches
 * its target. The constructor wraps the caller's MoveTaskListener in a CopyTaskListener that
 * forwards each event unchanged, casting the task argument to MoveTask.
 */
package unnamed;

import com.my.file.free.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Moves files and folders into a destination folder: CopyTask's questions and answers, with a
 * rename where the volume allows it and else a copy followed by deleting the source.
 */
public class MoveTask extends CopyTask {

    public MoveTask(ArrayList<File> files, String destPath, final MoveTaskListener listener) {
        super(files, destPath, new CopyTaskListener() {
            @Override
            public void onSubFolder(CopyTask task, File file, String filesCount) {
                listener.onSubFolder((MoveTask) task, file, filesCount);
            }

            @Override
            public void onDuplicateFile(CopyTask task, File file, ArrayList<File> destFiles) {
                listener.onDuplicateFile((MoveTask) task, file, destFiles);
            }

            @Override
            public void onFileProcessed(File file) {
                listener.onFileProcessed(file);
            }

            @Override
            public void onFinished(CopyTask task, Boolean success, ArrayList<File> failedSrcFiles, ArrayList<File> movedSrcFiles) {
                listener.onFinished((MoveTask) task, success, failedSrcFiles, movedSrcFiles);
            }
        });
    }

    @Override
    protected boolean transfer(File src, File target) {
        // A rename is tried first; when it fails, for example across volumes, the copy path takes
        // over.
        if (src.renameTo(target)) {
            return true;
        }
        // A failed copy returns false and leaves the source in place.
        if (!super.transfer(src, target)) {
            return false;
        }
        ArrayList<File> sources = new ArrayList<>();
        sources.add(src);
        // The move counts only if deleteFiles returns an empty list and the source no longer
        // exists; otherwise it returns false even though the copy stays.
        return FileUtils.deleteFiles(sources).isEmpty() && !src.exists();
    }

    public interface MoveTaskListener {
        void onSubFolder(MoveTask task, File file, String filesCount);

        void onDuplicateFile(MoveTask task, File file, ArrayList<File> destFiles);

        void onFileProcessed(File file);

        void onFinished(MoveTask task, Boolean success, ArrayList<File> failedSrcFiles, ArrayList<File> movedSrcFiles);
    }
}
