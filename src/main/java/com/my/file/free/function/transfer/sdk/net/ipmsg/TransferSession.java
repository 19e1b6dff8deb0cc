/*
 * Holds a task id, its peer user and the file list, all set by the constructor and kept in public
 * fields.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import com.my.file.free.function.transfer.sdk.entity.TransferFile;

import java.util.List;

public class TransferSession {
	public TransferSession(long taskId, TUser user, List<TransferFile> files) {
		this.taskId = taskId;
		this.user = user;
		this.files = files;
	}
	
	public long taskId;
	public TUser user;
	public List<TransferFile> files;

}
