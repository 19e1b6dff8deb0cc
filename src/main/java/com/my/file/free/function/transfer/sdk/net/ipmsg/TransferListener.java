/*
 * Callbacks through which file transfer state is reported; IpMsgServer calls onFileListReceived
 * when a command-5 message with a file list arrives.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import com.my.file.free.function.transfer.sdk.entity.TransferFile;

import java.util.ArrayList;
import java.util.Map;

/**
 *  文件传输监听器
 *  文件的发送和接受状态通过这个监听器的方法体现出来
 */
public interface TransferListener {

    /**
     * fileSize arrives as a String, while currentSize is a long count.
     */
    void onFileDetected(long fileMessageId, String fileName, String fileSize, long currentSize);
    void onProgressMapReceived(Map<Long, String> filenames);
    /**
     * Gets the parsed message together with its list, so an implementation can also read other
     * fields such as commandNo.
     */
    void onFileListReceived(UdpMessage message, ArrayList<TransferFile> files);
    void onFailed(long taskId);
    /**
     *客户端接收文件列表
     */
    void onAccepted(long taskId);
    /**
     * 客户端拒绝文件列表
     */
    void onRejected(long taskId);
    void onFileRejected(long taskId, String reason);
    void onFolderProgress(long taskId, String path, String file, long fileSize, long speed);
    void onFileProgress(long taskId, String file, long fileSize, long speed);
    /**
     *开始传输
     */
    void onStarted(long taskId);
    /**
     * 传输已暂停
     */
    void onPaused(long taskId);
    /**
     * 传输完成
     */
    void onCompleted(long taskId);
    void onFileCanceled(long taskId, String reason);
    void onAborted(long taskId);
    /**
     * The receiver reported the task received (UDP command 516).
     */
    void onReceiveDone(long taskId);
    /**
     * The receiver reported the task ended (UDP command 517).
     */
    void onReceiveFinish(long taskId);
}
