package unnamed;

/**
 * Posted after the sort dialog stored a new comparator in FileClipboard; file lists re-sort.
 */
public class SortChangedEvent {
}
