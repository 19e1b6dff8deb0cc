/*
 * Thread that gives each instance a numbered name, logs uncaught exceptions through
 * java.util.logging, and counts how many instances are currently inside run.
 */
package com.my.file.free.function.transfer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransferThread extends Thread {
	
	private static final AtomicInteger threadSerial = new AtomicInteger();
	private static final AtomicInteger runningCount = new AtomicInteger();

	public TransferThread(Runnable runnable){
		this(runnable, "transferThread");
	}
	
	public TransferThread(Runnable runnable, String nameTag) {
		// The serial number is shared by all tags, so the first thread ever created is named
		// "transferThread-1" and the next one, whatever its tag, ends in "-2".
		super(runnable, nameTag + "-"  + threadSerial.incrementAndGet());
		
		// Exceptions escaping run are logged and never reach the default
		// handler.
		UncaughtExceptionHandler ueh = new UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Logger.getLogger(TransferThread.class.getName()).log(Level.SEVERE,
						"Uncaught exception in " + thread.getName(), ex);
			}
		};
		this.setUncaughtExceptionHandler(ueh);
	}
	
	@Override
	public void run() {
		// The finally block keeps the running count correct even when the runnable throws.
		try{
			runningCount.incrementAndGet();
			super.run();
			
		}finally{
			runningCount.decrementAndGet();
		}
	}
	
}
