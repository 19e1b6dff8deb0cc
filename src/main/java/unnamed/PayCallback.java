/*
 * Reports purchaseSubscription outcomes: success after consumption, failure for setup, token or
 * purchase errors.
 */
package unnamed;

public interface PayCallback {
    void onSuccess();
    void onFailure();
}
