/*
 * Lets an item supply the long value used when sorting by size.
 */
package unnamed;

public interface SortableBySize {
    long getSortSize();
}
