package unnamed;

/**
 * Posted by the home selection bar's cancel button; StorageFragment leaves selection mode.
 */
public class ClearAllEvent {
}
