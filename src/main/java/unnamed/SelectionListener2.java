/*
 * Callback the recent adapters invoke after a select box flips selection.
 */
package unnamed;

public interface SelectionListener2 {
    void onSelectionChanged();
}
