package unnamed;

/**
 * A model or view that can be asked to refresh itself.
 */
public interface BaseView {
    void refresh();
}
