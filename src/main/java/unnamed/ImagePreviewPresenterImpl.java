/*
 * Keeps the list of previewed images and the current index, and drives an ImagePreviewView.
 * setData keeps only the ImageModel entries and shows them, and the view reports page changes
 * through setPosition. deleteCurrent removes the entry at that index, asks GlobalFileManager to
 * delete its file and hands the model to the DeleteCallback. It then either reports that nothing
 * remains or shows the shorter list.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Parcelable;

import com.my.file.free.function.image.modle.ImageModel;
import com.my.file.free.globaldata.GlobalFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePreviewPresenterImpl implements ImageContract2.ImagePreviewPresenter {
    private int position;
    private List<ImageModel> images;
    private ImageContract2.ImagePreviewView view;
    private ImageContract2.DeleteCallback deleteCallback;

    public ImagePreviewPresenterImpl(ImageContract2.ImagePreviewView view, ImageContract2.DeleteCallback deleteCallback) {
        this.view = view;
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void setData(List<Parcelable> images, int index) {
        this.images = new ArrayList<ImageModel>(images.size());
        this.position = index;
        for (int i = 0; i < images.size(); i++) {
            Parcelable imageModel = images.get(i);
            if (imageModel instanceof ImageModel){
                this.images.add((ImageModel) imageModel);
            }
        }

        view.showImages(this.images);
        view.showPosition(position);
    }

    @Override
    public void setPosition(int index) {
        this.position = index;
    }

    @Override
    public void deleteCurrent() {
        // Needs setData to have run first and position to be within 0..size-1. position is not
        // changed after the removal.
        ImageModel imageModel = images.get(position);
        images.remove(position);
        List<File> files = new ArrayList<>();
        files.add(new File(imageModel.path));
        GlobalFileManager.getInstance().deleteFiles(files, 1);
        if (deleteCallback != null){
            deleteCallback.deleteFile(imageModel);
        }

        if (images.size() == 0){
            view.onAllDeleted();
        }else {
            view.showImages(images);
        }
    }

    @Override
    public void showCurrentBitmap() {
        // Does nothing unless both a view and a delete callback were given. Otherwise the view's
        // current bitmap is handed straight back to it.
        if (view != null && deleteCallback != null){
            Bitmap bitmap = view.getCurrentBitmap();
            view.showBitmap(bitmap);
        }
    }
}
