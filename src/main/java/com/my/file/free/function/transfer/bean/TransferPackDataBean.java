/*
 * Summarises a transfer batch: sender and receiver names, file count and total byte size. It is
 * built either from a TransferMsg or from a list of selected TransferFile items. For received
 * batches, the list constructor also gathers one path per file and parses any batch picture JSON
 * into FileNameInfo entries.
 */
package com.my.file.free.function.transfer.bean;

import com.google.gson.Gson;
import com.my.file.free.function.transfer.sdk.entity.TransferFile;
import com.my.file.free.function.transfer.sdk.entity.TransferMsg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

public class TransferPackDataBean {

    public TransferMsg msg;
    public String senderName;
    public String receiverName;
    public String macAddress;
    public int filesCount;
    public long totalSize;
    public List<String> filesPath;
    public int isSend = -1;
    public List<String> picPaths;
    public ArrayList<FileNameInfo> data;

    /**
     * Sums the size field of each file; msg.files must be non-null.
     */
    public TransferPackDataBean(TransferMsg msg) {
        this.msg = msg;

        this.senderName = msg.senderName;
        this.receiverName = msg.receiverName;
        this.filesCount = msg.files.size();
        this.totalSize = 0;

        for (TransferFile file : msg.files) {
            this.totalSize += file.size;
        }
    }

    public TransferPackDataBean(List<TransferFile> mFileSelect, String localName) {
        // The first file decides the direction for the whole list, so the list must be non-empty.
        // An isSend of 1 makes the local name the sender.
        if (mFileSelect.get(0).isSend == 1) {
            this.senderName = localName;
            this.receiverName = mFileSelect.get(0).friend;
        } else {
            this.senderName = mFileSelect.get(0).friend;
            this.macAddress = mFileSelect.get(0).macAddress;
            this.receiverName = localName;

            filesPath = new ArrayList<>();
            for (TransferFile ff : mFileSelect) {
                // Splitting on a slash keeps srcPath when it has a folder part. 'DCIM/p.jpg' gives
                // two parts and is kept, while 'p.jpg' or 'p.jpg/' gives one part and falls back
                // to the thumbnail path.
                if (ff.srcPath.split("\\/").length > 1) {
                    filesPath.add(ff.srcPath);
                } else {
                    filesPath.add(ff.getThumbFilePath(ff.name, false));
                }

                if (ff.batchPicJsonStr == null) {
                } else if (ff.batchPicJsonStr != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<FileNameInfo>>() {
                    }.getType();
                    // data is replaced for each file that carries JSON, so the entries kept are
                    // those of the last such file.
                    data = gson.fromJson(ff.batchPicJsonStr, type);
                    for (FileNameInfo f : data) {
                    }
                }


            }


        }
        this.filesCount = mFileSelect.size();
        this.totalSize = 0;
        this.isSend = mFileSelect.get(0).isSend;
        for (TransferFile file : mFileSelect) {
            // Sums fileSize here, while the TransferMsg constructor sums size.
            this.totalSize += file.fileSize;
        }
    }

    @Override
    public String toString() {
        return "TransferPackDataBean{" +
                "mMsg=" + msg +
                ", mSenderName='" + senderName + '\'' +
                ", mReceiverName='" + receiverName + '\'' +
                ", mMacAddress='" + macAddress + '\'' +
                ", mFilesCount=" + filesCount +
                ", mTotalSize=" + totalSize +
                ", mFilesPath=" + filesPath +
                ", mIsSend=" + isSend +
                ", mPicPath=" + picPaths +
                ", data=" + data +
                '}';
    }
}
