/*
 * Holds one public, mutable string, set by the constructor.
 */
package unnamed;

public class NamedValue {
    public String value;

    public NamedValue(String value) {
        this.value = value;
    }
}
