/*
 * Wraps one TransferFile in an object whose public field can be read or replaced.
 */
package com.my.file.free.function.transfer.bean;

import com.my.file.free.function.transfer.sdk.entity.TransferFile;

public class TransferFileHolder {
    public TransferFile transferFile;

    public TransferFileHolder(TransferFile transferFile) {
        this.transferFile = transferFile;
    }
}
