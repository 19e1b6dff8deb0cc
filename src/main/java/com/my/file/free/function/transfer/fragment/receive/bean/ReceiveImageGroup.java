package com.my.file.free.function.transfer.fragment.receive.bean;

import com.my.file.free.globaldata.bean.BaseDataBean;

/**
 * Received picture files of one time group.
 */
public class ReceiveImageGroup extends BaseTimeGroup {

    public ReceiveImageGroup(BaseDataBean bean) {
        super(bean, null);
    }
}
