/*
 * Holds a threshold field, which is set to 6 on construction.
 */
package unnamed;

public class ScanConfig {
    private int threshold;

    public ScanConfig() {
        threshold = 6;
    }
}
