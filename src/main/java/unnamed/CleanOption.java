/*
 * Pairs an option type code with its checked flag.
 */
package unnamed;

/**
 *  Clean option
 */

public class CleanOption {
    public int type; // option type
    public boolean checked; // whether checked

    /**
     * Leaves checked at its default false.
     */
    public CleanOption(int type) {
        this.type = type;
    }

    public CleanOption(int type, boolean checked) {
        this.type = type;
        this.checked = checked;
    }
}
