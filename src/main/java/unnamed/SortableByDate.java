/*
 * Lets an item supply the long value used when sorting by date.
 */
package unnamed;

public interface SortableByDate {
    long getSortDate();
}
