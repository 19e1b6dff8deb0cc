/*
 * Keeps the app lock password and the recovery question and answer in the shared preference cache.
 * Each value is encrypted with CryptoUtil before writing and decrypted on read. Getters return
 * null when decryption throws, and the stack trace is only printed. setPassword instead reports
 * failure through its boolean result. Each value has its own preference key, so the three can be
 * set and read independently.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.my.file.free.util.CryptoUtil;

public class AppLockPasswordStore {
    private PreferenceCache mPrefs;

    public AppLockPasswordStore(Context c) {
        mPrefs = PreferenceCache.getInstance(c);
    }

    public String getQuestionName(){
        String data =  mPrefs.getString("key_app_lock_question_name", "");
        String result = null ;
        try {
            result =  CryptoUtil.decrypt("ENCRYPTION_KEY_PLACEHOLDER", data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Works like getQuestionName but for the answer key; a null result means decryption threw.
     */
    public String getQuestionAnswer(){
        String aw = mPrefs.getString("key_app_lock_question_result", "");
        String ret = null ;
        try {
               ret = CryptoUtil.decrypt("ENCRYPTION_KEY_PLACEHOLDER", aw);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    public void setQuestionName(String name){
        String data = name;
        try {
            data = CryptoUtil.encrypt("ENCRYPTION_KEY_PLACEHOLDER", name);
        }catch (Exception e){
            e.printStackTrace();
        }
        mPrefs.putString("key_app_lock_question_name",data);
    }

    public void setQuestionAnswer(String result){
        String aw = result;
        try {
            aw = CryptoUtil.encrypt("ENCRYPTION_KEY_PLACEHOLDER",result);
        }catch (Exception e){
            e.printStackTrace();
        }
        mPrefs.putString("key_app_lock_question_result",aw);
    }

    public String getPassword() {

        String hashedPassword = mPrefs.getString("key_app_lock_password", "");

        // An unset or empty stored password returns null at once, without attempting decryption.
        if (TextUtils.isEmpty(hashedPassword))
            return null;

        String originalPassword = null ;
        try {
            originalPassword = CryptoUtil.decrypt("ENCRYPTION_KEY_PLACEHOLDER",hashedPassword);
        }catch (Exception e){
            e.printStackTrace();
        }
        return originalPassword;

    }

    public boolean setPassword(String password) {
        String sd = null ;
        try {
            sd = CryptoUtil.encrypt("ENCRYPTION_KEY_PLACEHOLDER",password);
        }catch (Exception e){
            // When encryption throws, nothing is written and any previously stored password stays
            // in place.
            return false;
        }
        mPrefs.putString("key_app_lock_password", sd);
        return true;
    }

    public void setFlag(boolean flag){
    }
}
