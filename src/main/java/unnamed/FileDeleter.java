/*
 * Delete callback for the image preview. It removes the image's file from disk and shows a success
 * or failure toast. On success it posts an ImageModelHolder wrapping the deleted model on the
 * application event bus.
 */
package unnamed;

import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.image.ImageModelHolder;
import com.my.file.free.function.image.modle.ImageModel;
import com.my.file.free.util.file.FileNameUtils;

public class FileDeleter implements ImageContract2.DeleteCallback {

    @Override
    public void deleteFile(final ImageModel imageModel) {
        if (imageModel != null) {
            // The deletion and both toasts run inside this Runnable on the main thread. A null
            // model is ignored without any message.
            TheApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (FileNameUtils.deleteFile(imageModel.path)) {
                        Toast.makeText(TheApplication.getAppContext(), R.string.toast_delete_file_success, Toast.LENGTH_SHORT).show();
                        TheApplication.getEventBus().post(new ImageModelHolder(imageModel));
                    } else {
                        Toast.makeText(TheApplication.getAppContext(), R.string.toast_delete_file_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
