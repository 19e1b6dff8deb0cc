/*
 * Splits password unlock into a view that supplies input and shows results, a presenter that
 * verifies input or shows the hint, and a store that holds the saved password and hint.
 */
package unnamed;

/**
 * Password unlock MVP contracts.
 */
public interface PasswordContracts {

    interface PasswordView {
        String getEnteredPassword();
        void onPasswordCorrect();
        void onPasswordWrong();
        void showHint(String hint);
    }

    interface PasswordPresenter {
        void onVerify();
        void onHintRequest();
    }

    interface PasswordStore {
        String getStoredPassword();
        String getStoredHint();
    }
}
