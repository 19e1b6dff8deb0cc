/*
 * Carries the beans a name search found; the list is null when the search name was empty.
 */
package unnamed;

import com.my.file.free.globaldata.bean.BaseDataBean;

import java.util.ArrayList;

public class ScanResultEvent {
    public ArrayList<BaseDataBean> results;

    public ScanResultEvent(ArrayList<BaseDataBean> results) {
        this.results = results;
    }
}
