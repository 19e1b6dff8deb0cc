package unnamed;

/**
 * The ad network an ad came from.
 */
public enum AdSource {
    MOPUB
}
