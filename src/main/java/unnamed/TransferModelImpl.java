/*
 * Empty SuccessCallback implementation used as the model handed to TransferPresenterImpl.
 */
package unnamed;

public class TransferModelImpl implements Callbacks.SuccessCallback {
}
