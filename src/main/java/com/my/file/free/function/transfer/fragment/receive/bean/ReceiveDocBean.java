package com.my.file.free.function.transfer.fragment.receive.bean;

import com.my.file.free.globaldata.bean.BaseDataBean;

/**
 * Received document files of one time group.
 */
public class ReceiveDocBean extends BaseTimeGroup {

    public ReceiveDocBean(BaseDataBean bean) {
        super(bean, null);
    }
}
