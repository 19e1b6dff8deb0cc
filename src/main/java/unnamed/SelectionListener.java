/*
 * Callbacks an adapter uses to report selection changes, item clicks and select-all toggles.
 */
package unnamed;

import com.my.file.free.globaldata.bean.BaseDataBean;

public interface SelectionListener
{
    void onSelectionChanged();
    
    void onItemClicked(BaseDataBean item);
    
    void onSelectAllChanged(boolean isSelected);
}
