package unnamed;

/**
 * Posted when an app that is not locked came to the front.
 */
public class TopAppNotLockedEvent {
}
