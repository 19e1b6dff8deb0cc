package com.my.file.free.function.transfer.fragment.receive.bean;

import com.my.file.free.globaldata.bean.BaseDataBean;

/**
 * Received app files of one time group.
 */
public class ReceiveAppBean extends BaseTimeGroup {

    public ReceiveAppBean(BaseDataBean bean) {
        super(bean, null);
    }
}
