package unnamed;

/**
 * What the config filters found for this device: each flag starts true and a filter the device
 * does not pass clears it.
 */
public class FilterResult {
    public static boolean versionMatched = true;
    public static boolean countryMatched = true;
    public static boolean langMatched = true;
    public static boolean didMatched = true;
    public static boolean rndMatched = true;
    public static boolean packageMatched = true;
}
