package unnamed;

/**
 * Posted (sticky) when the remote config asks the home screen to request its ads again.
 */
public class AdRefreshEvent {
}
