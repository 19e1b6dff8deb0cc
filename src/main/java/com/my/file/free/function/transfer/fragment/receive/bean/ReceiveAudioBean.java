package com.my.file.free.function.transfer.fragment.receive.bean;

import com.my.file.free.globaldata.bean.BaseDataBean;

/**
 * Received music files of one time group.
 */
public class ReceiveAudioBean extends BaseTimeGroup {

    public ReceiveAudioBean(BaseDataBean bean) {
        super(bean, null);
    }
}
