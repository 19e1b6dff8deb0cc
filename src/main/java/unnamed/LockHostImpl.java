/*
 * Implements the lock host: the question, answer and pattern are written to LockManager, and
 * delayed and UI-thread tasks are delegated to TheApplication.
 */
package unnamed;

import com.my.file.free.TheApplication;

public class LockHostImpl implements LockContracts.LockHost {

    @Override
    public void saveCredentials(String question, String answer) {
        LockManager.getInstance().setQuestion(question);
        LockManager.getInstance().setAnswer(answer);
    }

    @Override
    public void saveLockPattern(String pattern, boolean enabled) {
        // The pattern is stored with its flag set to true, and loadPassword runs only after that
        // write.
        LockManager.getInstance().setPasswordAndFlag(pattern, true);
        LockManager.getInstance().loadPassword();
    }

    @Override
    public void runDelayed(Runnable task, long delayMillis) {
        TheApplication.postDelayed(task, delayMillis);
    }

    @Override
    public void runOnUi(Runnable task) {
        TheApplication.runOnUi(task);
    }
}
