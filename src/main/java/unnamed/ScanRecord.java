/*
 * Data holder with public fields; version starts at 8 and every other field at its Java default.
 */
package unnamed;

public class ScanRecord {

    public long timestamp;

    public int version = 8;

    public int status;

    public String summary;

    public String title;

}
