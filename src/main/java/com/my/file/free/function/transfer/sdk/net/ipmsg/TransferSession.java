package com.my.file.free.function.transfer.sdk.net.ipmsg;

public class TransferSession {
	public TransferSession(long taskId, TUser user ) {
		this.taskId = taskId;
		this.user = user;
	}
	
	public long taskId;
	public TUser user;

}
