/*
 * Generic holder around a caller-supplied list; it keeps the reference rather than a copy, so
 * changes to that list show through getItem and size.
 */
package unnamed;

import java.util.List;

public class ItemList<T> {
    
    private List<T> items;
    
    protected ItemList(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public int size() {
        return items.size();
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }
}
