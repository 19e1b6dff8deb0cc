/*
 * Reads ad data from an AdDatabase: AES-encrypted path blobs, which are decrypted into
 * CleanAdPathBean objects, and per-language ad titles. The constructor reorders the static key and
 * IV arrays in place with scrambleKey and stores the key array itself. getAdPaths passes that key
 * to decrypt, which pairs it with the shared IV array.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.my.file.free.database.AdDatabase;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPathStore extends DatabaseHelper {
    private static EncryptedPathStore instance = null;
    /**
     * Static, and reordered in place each time the constructor runs; decrypt reads ivBytes
     * directly.
     */
    private static byte[] keyBytes = new byte[] {

            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };

    private static byte[] ivBytes = new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00

    };

    KeyGenerator keyGenerator = null;
    SecureRandom secureRandom = null;

    private byte[] key;

    private EncryptedPathStore(Context context) {
        super(context);
        this.database = new AdDatabase(context);

        try {
            this.keyGenerator = KeyGenerator.getInstance("AES");
            this.secureRandom = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Runs before setKey, which keeps a reference to keyBytes, so the key that getKey returns
        // is the reordered array.
        scrambleKey(keyBytes, ivBytes);

        this.secureRandom.setSeed(keyBytes);
        this.keyGenerator.init(128, this.secureRandom);
        this.keyGenerator.generateKey();
        this.setKey(keyBytes);

    }

    public static EncryptedPathStore getInstance(Context context) {
        if (instance == null) {
            instance = new EncryptedPathStore(context);
        }
        return instance;
    }

    /**
     * Returns null when no cursor is obtained, otherwise one bean per row whose path decrypts and
     * decodes as UTF-8. A failing row is skipped after its stack trace is printed, and the cursor
     * is closed in all cases.
     */
    public ArrayList<CleanAdPathBean> getAdPaths() {
        ArrayList<CleanAdPathBean> adPaths = null;

        Cursor cursor = database.query("ad_path_table", null, null, null, null);

        if (cursor != null) {
            adPaths = new ArrayList();

            try {
                while (cursor.moveToNext()) {
                    CleanAdPathBean bean = new CleanAdPathBean();
                    bean.setAdId(cursor.getString(cursor.getColumnIndex("ad_id")));

                    byte[] bytes = cursor.getBlob(cursor.getColumnIndex("path"));
                    try {
                        byte[] decBytes = decrypt(getKey(), bytes);
                        String decStr = new String(decBytes, "UTF-8");
                        bean.setPath(decStr);

                        adPaths.add(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return adPaths;
    }

    /**
     * Keys join ad_id and lang_code with '#', so ad 12 in en gives "12#en"; a repeated key keeps
     * the last row's title. Returns null when no cursor is obtained.
     */
    public Map<String, String> getAdTitles() {
        Map<String, String> adAndLangs = null;
        Cursor cursor =database.query("ad_lang_table", null, null, null, null);

        if (cursor != null) {
            adAndLangs = new HashMap();
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("ad_id")) + "#" +
                    cursor.getString(cursor.getColumnIndex("lang_code"));

                    //id<-->title
                    adAndLangs.put(id, cursor.getString(cursor.getColumnIndex("title")));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return adAndLangs;
    }

    /**
     * 使用 AES 解密数据
     */
    public static byte[] decrypt(byte[] key, byte[] encData) throws Exception {
        // Cipher.init throws InvalidKeyException unless the key is 16, 24 or 32 bytes long, and
        // every exception here goes to the caller.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);

        Cipher aesCipher = Cipher.getInstance("AES");
        aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);

        return aesCipher.doFinal(encData);
    }

    public byte[] getKey() {
        return this.key;
    }

    public void setKey(byte[] mKey) {
        this.key = mKey;
    }

    /**
     * Swaps mirrored pairs below the midpoint in place. A 16-byte array has tmp 15, so indices 0
     * to 6 trade places with 15 to 9, while 7 and 8 stay put. The call on iv then does the same to
     * the IV and stops there, because its own iv argument is null.
     */
    public static void scrambleKey(byte[] key, byte[] iv) {
        if (key != null) {
            int keyLength = key.length;
            int i = 0;

            for (int tmp = keyLength - 1; i < (tmp / 2); ++i) {
                byte backup = key[i];
                key[i] = key[tmp - i];
                key[tmp - i] = backup;
            }

            scrambleKey(iv, null);
        }
    }
}
