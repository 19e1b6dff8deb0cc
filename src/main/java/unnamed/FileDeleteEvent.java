/*
 * Carries one file path; ScanTaskManager deletes the matching storage row.
 */
package unnamed;

public class FileDeleteEvent {
    public String path;
}
