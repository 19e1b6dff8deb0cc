/*
 * Wraps each Runnable an executor submits in a new TransferThread, so pool threads get numbered
 * names and their uncaught exceptions are logged.
 */
package com.my.file.free.function.transfer;

import java.util.concurrent.ThreadFactory;

/**
 * 创建传输线程的线程工厂
 */

public class TransferThreadFactory implements ThreadFactory {

	public Thread newThread(Runnable r) {
		
		return createTransferThread(r);
	}
	
	public TransferThread createTransferThread(Runnable r){
		return new TransferThread(r);
	}


}
