package unnamed;

/**
 * Posted by the home selection bar's select-all button; StorageFragment selects every file.
 */
public class SelectAllEvent {
}
