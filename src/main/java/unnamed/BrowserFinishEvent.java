package unnamed;

/**
 * Posted when a browser activity closes; StorageFragment then leaves selection mode.
 */
public class BrowserFinishEvent {
}
