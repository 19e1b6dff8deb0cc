/*
 * Binds a strip of 58dp thumbnails, one per CompressResultBean, and shows a selection cover only
 * on the item whose adapter position equals selectedPosition.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.my.file.free.R;
import com.my.file.free.base.adapter.BaseViewHolder;
import com.my.file.free.base.adapter.ItemListAdapter;
import com.my.file.free.function.compress.bean.CompressResultBean;
import com.my.file.free.util.ScreenUtils;

public class CompressThumbAdapter extends ItemListAdapter<CompressResultBean> {
    /**
     * Starts at 0, so the first thumbnail shows as selected until setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public CompressThumbAdapter(Context context) {
        super(context, R.layout.item_detail_compress);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every item so that both the previously selected item and the new one update
        // their covers.
        notifyDataSetChanged();
    }

    @Override
    protected void bindItem(BaseViewHolder holder, CompressResultBean item) {
        ImageView imageView = holder.findAndResizeGeneric(R.id.iv, ScreenUtils.dpToPx(58), ScreenUtils.dpToPx(58));
        if(imageView!=null){
            Glide.with(context)
                    .load(item.getSource())
                    .into(imageView);
        }
        View view = holder.findAndResizeGeneric(R.id.iv_select_cover, ScreenUtils.dpToPx(58), ScreenUtils.dpToPx(58));
        // Visibility is set in both branches because holders are reused; setting it only when
        // selected would carry the previous item's cover over to another thumbnail.
        if(selectedPosition==holder.getAdapterPosition()){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }
}
