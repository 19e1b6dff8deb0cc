package com.my.file.free.function.transfer.bean;

/**
 * One row of the transfer records as the history screens show it (see TransferRecordQuery).
 * position holds the install state of an APK row: 1 installed, 2 not installed.
 */
public class TransferItem extends TransferItemBean {
    public long createdTime;
    public String friend;
    public String fileName;
    public long fileSize;
    public long transferPosition;
    public int fileType;
    public int wholeStatus;
    public String localPath;
    public long packetId;
    public String macAddress;
    public int isSend;
    public int cursorPosition;
    public int batchCount;
    public int batchIndex;
}
