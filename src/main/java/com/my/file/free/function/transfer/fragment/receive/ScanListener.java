/*
 * ReceiveScanner calls onScanStart before scanning, then onScanFinished with its collected files.
 */
package com.my.file.free.function.transfer.fragment.receive;

import com.my.file.free.globaldata.bean.BaseDataBean;

import java.util.List;

public interface ScanListener {
    void onScanStart();

    void onScanFinished(List<BaseDataBean> files);
}
