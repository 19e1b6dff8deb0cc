package com.my.file.free.function.transfer.fragment.receive.bean;

import com.my.file.free.globaldata.bean.BaseDataBean;

/**
 * Received video files of one time group.
 */
public class ReceiveVideoBean extends BaseTimeGroup {

    public ReceiveVideoBean(BaseDataBean bean) {
        super(bean, null);
    }
}
