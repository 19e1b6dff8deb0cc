package unnamed;

/**
 * Posted after the set of locked apps changed, so the lock monitor reloads it.
 */
public class LockerChangedEvent {
}
