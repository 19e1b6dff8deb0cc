/*
 * Group adapter for archive file groups, where each child row shows the icon resource its own bean
 * reports and hasFooter always answers true.
 */
package unnamed;

import android.widget.ImageView;

import com.my.file.free.function.docmanager.CommonGroupAdapter;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.ZipGroupBean;

import java.util.List;

public class ZipGroupAdapter extends CommonGroupAdapter<ZipGroupBean> {

    public ZipGroupAdapter(List<ZipGroupBean> groups) {
        super(groups);
    }

    @Override
    public void setChildIcon(BaseDataBean item, ImageView imageView) {
        imageView.setImageResource(item.getFileIcon());
    }

    @Override
    public boolean hasFooter() {
        return true;
    }
}
