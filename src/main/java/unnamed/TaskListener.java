/*
 * Callback that receives the task when a clean task starts and ends.
 */
package unnamed;

public interface TaskListener {
	
	/**
	 * 任务开始
	 */
	public abstract void onTaskStart(CleanTask task);
	
	/** 
	 * 任务结束
	 */
	public abstract void onTaskEnd(CleanTask task);
}
