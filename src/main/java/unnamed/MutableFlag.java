/*
 * A boolean box whose public value starts false unless set by the constructor.
 */
package unnamed;

public class MutableFlag {
    public boolean value = false;

    public MutableFlag() {
    }

    public MutableFlag(boolean value) {
        this.value = value;
    }
}
