/*
 * Links a FailureCallback view and a SuccessCallback model; the constructor only stores both
 * references.
 */
package unnamed;

public class TransferPresenterImpl implements Callbacks.ConfirmCallback {
    Callbacks.FailureCallback view;
    Callbacks.SuccessCallback model;
    public TransferPresenterImpl(Callbacks.FailureCallback view,Callbacks.SuccessCallback model){
        this.view=view;
        this.model=model;
    }
}
