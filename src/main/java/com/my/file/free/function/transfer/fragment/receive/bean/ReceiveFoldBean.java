package com.my.file.free.function.transfer.fragment.receive.bean;

import com.my.file.free.globaldata.bean.BaseDataBean;

/**
 * Received folder files of one time group.
 */
public class ReceiveFoldBean extends BaseTimeGroup {

    public ReceiveFoldBean(BaseDataBean bean) {
        super(bean, null);
    }
}
