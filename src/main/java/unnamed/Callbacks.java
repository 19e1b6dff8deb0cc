/*
 * Groups three empty marker interfaces for confirm, success and failure callbacks.
 */
package unnamed;

public interface Callbacks {
	public interface ConfirmCallback {
	}
	public interface SuccessCallback {}
	public interface FailureCallback{}


}
