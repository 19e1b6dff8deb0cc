/*
 * Lets an item supply the string used when sorting by name.
 */
package unnamed;

public interface SortableByName {
    String getSortName();
}
