/*
 * Holds one string in a public field that callers may read and replace.
 */
package unnamed;

public class StringHolder {
    public String value;

    public StringHolder(String str) {
        this.value = str;
    }
}
