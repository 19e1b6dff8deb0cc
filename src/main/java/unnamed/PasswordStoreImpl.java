/*
 * Reads the saved password from LockManager's answer and the hint from its question.
 */
package unnamed;

public class PasswordStoreImpl implements PasswordContracts.PasswordStore {

    @Override
    public String getStoredPassword() {
        return LockManager.getInstance().getAnswer();
    }

    @Override
    public String getStoredHint() {
        return LockManager.getInstance().getQuestion();
    }
}
