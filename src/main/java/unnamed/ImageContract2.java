/*
 * Contracts for an image preview screen. The view shows images, a position and bitmaps and reports
 * when nothing is left. The presenter holds the list and the current index. DeleteCallback
 * receives each removed image.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Parcelable;

import com.my.file.free.function.image.modle.ImageModel;

import java.util.List;

public interface ImageContract2 {
    interface ImagePreviewView {
        void showPosition(int index);

        void showBitmap(Bitmap bitmap);

        void showImages(List<ImageModel> images);

        Bitmap getCurrentBitmap();

        void onAllDeleted();
    }

    interface ImagePreviewPresenter {
        void setData(List<Parcelable> images, int index);

        void setPosition(int index);

        void deleteCurrent();

        void showCurrentBitmap();
    }

    interface DeleteCallback {
        void deleteFile(ImageModel imageModel);
    }
}
