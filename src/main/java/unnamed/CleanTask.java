/*
 * Contract for a clean job that can start, pause, cancel and report whether it is suspended.
 */
package unnamed;

public interface CleanTask {
	public void start();
	public void pause();
	public void cancel();
	public boolean isSuspended();
}
