/*
 * Shows each CompressResultBean's source file full size in a swipeable pager. Each page is a
 * freshly inflated PinchImageView, loaded with Glide, or showing a deleted-file placeholder when
 * the file no longer exists. setPrimaryItem records the page currently on screen, and
 * getItemPosition uses it: the shown page, or every page when the list is empty, reports
 * POSITION_NONE so notifyDataSetChanged rebuilds it. Other pages report POSITION_UNCHANGED and are
 * kept.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.my.file.free.R;
import com.my.file.free.function.compress.bean.CompressResultBean;
import com.my.file.free.ui.view.PinchImageView;

import java.io.File;
import java.util.List;

public class CompressPagerAdapter extends PagerAdapter {
    private List<CompressResultBean> beans;
    private View.OnClickListener clickListener;
    private ImageView primaryView;
    private PinchImageView pinchImage;
    public CompressPagerAdapter(List<CompressResultBean> beans) {
        this.beans = beans;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final CompressResultBean bean = beans.get(position);
        // pinchImage is overwritten on every call, so it refers to the most recently inflated
        // page, which is not necessarily the page on screen.
        pinchImage = (PinchImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.compress_image_details,container,false);
        container.addView(pinchImage);
        File file = new File(bean.getSource());
        // A missing source file shows the placeholder drawable instead of leaving the page blank.
        if(file.exists()){
            Glide.with(container.getContext())
                    .load(file)
                    .into(pinchImage);// 显示图片
        }else{
            pinchImage.setImageResource(R.drawable.ic_delefile_big);
        }
        if(clickListener!=null){
            pinchImage.setOnClickListener(clickListener);
        }
        return pinchImage;
    }
    @Override
    public int getItemPosition(Object object) {
        if (beans == null || beans.size() == 0) {
            return POSITION_NONE;
        } else if (object == primaryView) {
            // 当前显示的页面重新加载
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view itself, which is why removeView can cast it and why
        // isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Cast to ImageView because each object returned by instantiateItem is the inflated
        // PinchImageView.
        primaryView = (ImageView)object;
    }
}
