package com.my.file.free.function.transfer.sdk.entity;

/**
 * Lets a message report which of two kinds it is.
 */
public interface IMsg {
	public enum Type{
		TRANSFER_PROGRESS,QUEUED_TRANSFER_TASK
	}
	Type getType();
}
