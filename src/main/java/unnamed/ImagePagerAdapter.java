/*
 * Pages through a list of images, one pinch-zoomable view per page, and keeps the page the pager
 * reports as current so a roll can be applied to it. Each page view is also its own key object,
 * added to and removed from the container directly.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.file.free.R;
import com.my.file.free.function.image.modle.ImageModel;
import com.my.file.free.ui.view.PinchImageView;

import java.io.File;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private List<ImageModel> images;

    /**
     * Holds the page created last; since the pager also builds pages off screen, it need not be
     * the one shown, which primaryView tracks instead.
     */
    private PinchImageView currentImage;

    private View.OnClickListener clickListener;
    private ImageView primaryView;

    public ImagePagerAdapter(List<ImageModel> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageModel imageModel = images.get(position);
        Context context = container.getContext();
        currentImage = (PinchImageView) LayoutInflater.from(context)
                .inflate(R.layout.view_image_details, container, false);
        container.addView(currentImage);
        File file = new File(imageModel.path);
        // A missing file shows the large deleted-file icon.
        if (file.exists()) {
            com.bumptech.glide.Glide.with(container.getContext())
                    .load(file)
                    .into(currentImage);
        } else {
            currentImage.setImageResource(R.drawable.ic_delefile_big);
        }
        // The listener is attached only at creation, so pages built before setItemClickListener do
        // not get it.
        if (clickListener != null) {
            currentImage.setOnClickListener(clickListener);
        }
        return currentImage;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager passes the shown page's object, which is the view instantiateItem returned.
        primaryView = (ImageView) object;
    }

    public ImageView getPrimaryView() {
        return primaryView;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // On notifyDataSetChanged every page is recreated, since positions may have shifted.
        return POSITION_NONE;
    }

    /**
     * Applies the roll only to the current page; before any page is primary nothing happens.
     */
    public void setImageRoll(int roll) {
        if (null != primaryView) {
            ((PinchImageView) primaryView).setRoll(roll);
        }
    }
}
