/*
 * Carries two public lists, FileChild and TransferFile entries; with no constructor, both stay
 * null until a sender assigns them.
 */
package com.my.file.free.eventbus;

import com.my.file.free.function.transfer.bean.FileChild;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;

import java.util.List;

public class TransferSelectionEvent {
    public List<FileChild> fileChildren;
    public List<TransferFile> transferFiles;
}
