/*
 * Base clean task that keeps its suspended, cancelled and finished flags as volatile fields, so
 * other threads see changes.
 */
package unnamed;

public abstract class AbstractCleanTask implements CleanTask {
	protected volatile boolean suspended = false;
	protected volatile boolean cancelled = false;
	protected volatile boolean finished = false;

	@Override
	public boolean isSuspended() {
		return suspended;
	}
}
