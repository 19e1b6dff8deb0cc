/*
 * A list entry that pairs a message kind with an untyped data payload and optional nested
 * sub-items. It also carries display state such as level, expansion and selection.
 */
package com.my.file.free.function.transfer.bean;

import java.util.List;

public class TransferGateDataItemBean {
    public TransferGateMsg msg;
    public Object data;
    public List<TransferGateDataItemBean> subItems;
    public int type;
    public int level;
    public boolean expanded;
    public boolean selected;
    public String tag;
    public int position;


    public enum TransferGateMsg {
        TRANSFER_FILE_PACK_HEADER,  //传输包信息头
        TRANSFER_FILE,    //有关文件传输
        TRANSFER_PIC_ROW,  //图片传输组
        REFRESH_USER,
    }

    /**
     * Sets only the message, data and position. subItems stays null and the boolean flags start
     * false.
     */
    public TransferGateDataItemBean(TransferGateMsg msg, Object data, int position) {
        this.msg = msg;
        this.data = data;
        this.position = position;
    }
}
