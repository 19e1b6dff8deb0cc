package unnamed;

/**
 * Posted when the privacy screen is left (Start or Back); PrivacyGuardActivity then builds the
 * screen it held back.
 */
public class UpdateEvent {
}
