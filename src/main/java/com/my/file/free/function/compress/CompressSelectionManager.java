/*
 * Keeps one process-wide record of the files picked for compression. Selections live in a HashMap
 * keyed by FileInfoFactory.toKey of the file name, and select, deselect and clearSelection also
 * set each bean's isSelected flag. A separate list, replaced as a whole by setSelectedList, is not
 * kept in step with the map.
 */
package com.my.file.free.function.compress;

import com.my.file.free.globaldata.FileInfoFactory;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class CompressSelectionManager {

    private HashMap<String, BaseDataBean> selectedMap;
    private List<BaseDataBean> selectedList;
    public boolean contains(BaseDataBean bean){
        return selectedMap.containsKey(FileInfoFactory.toKey(bean.fileName));
    }

    /**
     * This is the holder idiom: the instance is created when getInstance first touches this class,
     * and class initialisation makes sure it is created only once.
     */
    private static class SingletonHolder {
        private static final CompressSelectionManager INSTANCE = new CompressSelectionManager();
    }

    private CompressSelectionManager() {
        selectedMap = new HashMap<>();
        selectedList = new ArrayList<>();
    }

    public static CompressSelectionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setSelectedList(List<BaseDataBean> list){
        selectedList=list;
    }

    public List<BaseDataBean> getSelectedList(){
        return selectedList;
    }

    public void select(BaseDataBean dataBean) {
        dataBean.isSelected = true;
        // Two beans whose names map to the same key share one entry, so a later select replaces
        // the earlier bean.
        selectedMap.put(FileInfoFactory.toKey(dataBean.fileName), dataBean);
    }

    public void deselect(BaseDataBean dataBean) {
        dataBean.isSelected = false;
        selectedMap.remove(FileInfoFactory.toKey(dataBean.fileName));
    }

    public void clearSelection() {
        for (String item : selectedMap.keySet()) {
            selectedMap.get(item).isSelected = false;
        }
        selectedMap.clear();
    }

    public int getSelectedCount() {
        return selectedMap.size();
    }

    /**
     * Returns a new list in HashMap iteration order, not in the order the files were selected.
     */
    public ArrayList<BaseDataBean> getSelectedItems() {
        Collection<BaseDataBean> values=selectedMap.values();
        return new ArrayList<>(values);
    }
}
