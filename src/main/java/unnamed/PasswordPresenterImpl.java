/*
 * Compares the password typed in the view with the stored one and tells the view whether it
 * matched, or shows the stored hint on request. Both actions do nothing while either the view or
 * the store is null.
 */
package unnamed;

public class PasswordPresenterImpl implements PasswordContracts.PasswordPresenter {

    private PasswordContracts.PasswordView view;
    private PasswordContracts.PasswordStore store;

    public PasswordPresenterImpl(PasswordContracts.PasswordView view, PasswordContracts.PasswordStore store) {
        this.view = view;
        this.store = store;
    }

    @Override
    public void onHintRequest() {
        if (store == null || view == null) {
            return;
        }
        view.showHint(store.getStoredHint());
    }

    @Override
    public void onVerify() {
        if (store == null || view == null) {
            return;
        }
        String saved = store.getStoredPassword();
        String entered = view.getEnteredPassword();
        // Exact, case-sensitive string comparison; a null entry counts as wrong.
        if (saved.equals(entered)) {
            view.onPasswordCorrect();
        } else {
            view.onPasswordWrong();
        }
    }
}
