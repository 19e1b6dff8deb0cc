/*
 * Reads cached records from a cache database into memory. It groups cache entries by package, and
 * it loads per-language titles together with descriptions decrypted from stored blobs. getInstance
 * builds one shared instance. Its constructor reorders the static Seed and _iv arrays with
 * reverseBytes, seeds a random source and a key generator, and then stores Seed as the key that
 * decrypt uses together with _iv. getCacheMap walks one cursor twice: the first pass creates one
 * group per package and the second attaches each row's item to its group.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.my.file.free.database.CacheDatabase;
import com.my.file.free.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

/**
 * Extends the locked query helper, but every query here goes straight to the cache database
 * assigned in the constructor.
 */
public class CacheDataProvider extends DatabaseHelper {

    /**
     * Single shared instance, created on first use inside the synchronized getInstance.
     */
    private static CacheDataProvider instance;
    /**
     * Reordered in place by reverseBytes in the constructor, then used both to seed the random
     * source and as the decryption key.
     */
    private static byte[] Seed = {};
    /**
     * Initialisation vector passed to every decrypt call; the constructor reorders it in place
     * through reverseBytes.
     */
    private static byte[] _iv = {};

    KeyGenerator keyGenerator = null;
    SecureRandom secureRandom = null;
    /**
     * Key bytes returned by getKey and handed to decrypt; set once in the constructor.
     */
    private byte[] key;

    private CacheDataProvider(Context context) {
        super(context);
        // Replaces the database created by the superclass constructor, so the queries in this
        // class read the cache store.
        database = new CacheDatabase(context);
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
            // A lookup failure is only printed; the setSeed and init calls below rely on both
            // lookups having succeeded.
            secureRandom = SecureRandom.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reorders Seed in place, then _iv through the recursive call, before either is used;
        // getInstance ensures this runs once per process.
        reverseBytes(Seed, _iv);
        secureRandom.setSeed(Seed);
        keyGenerator.init(128, secureRandom);
        keyGenerator.generateKey();


        // The reordered seed array itself becomes the key used by decrypt; the key produced by the
        // generator above is not kept.
        setKey(Seed);

    }

    /**
     * Synchronized so that concurrent first calls cannot each construct an instance; once one
     * exists, later context arguments are ignored.
     */
    public static synchronized CacheDataProvider getInstance(Context context) {
        if (instance == null)
            instance = new CacheDataProvider(context);

        return instance;
    }

    /**
     * Returns a map from package name to its group of cache items, empty when there is no cursor
     * or no rows. For example, rows for packages a, b, a give two groups: a holds two items and b
     * holds one.
     */
    public Map<String, AppCacheItem> getCacheMap(Context context) {
        Cursor localCursor = database.query("cache_table", null, null,
                null, null);
        Map<String, AppCacheItem> localHashMap = new HashMap<String,
                AppCacheItem>();
        if (localCursor != null) {
            try {
                // The first pass only creates one empty group per distinct pkg_name, so the second
                // pass always finds a group to add to.
                if (localCursor.moveToFirst()) {
                    do {
                        String str = localCursor.getString(localCursor
                                .getColumnIndex("pkg_name"));
                        if (!localHashMap.containsKey(str)) {
                            AppCacheItem localAppCacheItem = new
                                    AppCacheItem();
                            localAppCacheItem.setPackageName(str);
                            localHashMap.put(str, localAppCacheItem);
                        }
                    } while (localCursor.moveToNext());
                }
                if (localCursor.moveToFirst()) {
                    do {
                        String str = localCursor.getString(localCursor
                                .getColumnIndex("pkg_name"));
                        // The second pass builds one item from every row, including repeated
                        // packages, and appends it to the group created in the first pass.
                        CacheItem localCacheItem = CacheItemFactory.fromCursor
                                (context, localCursor);
                        AppCacheItem localAppCacheItem = localHashMap
                                .get(str);
                        if (localAppCacheItem != null)
                            localAppCacheItem.addCacheItem(localCacheItem);
                    } while (localCursor.moveToNext());
                }

            } catch (SQLException localSQLException) {
                // An SQLException ends the scan and keeps the groups built so far; finally still
                // closes the cursor.
                localSQLException.printStackTrace();
            } finally {
                localCursor.close();
            }
        }

        return localHashMap;
    }

    /**
     * Returns a map from text_id joined directly to lang, with no separator, to a pair of title
     * and decrypted description. For example, text id "12" with lang "en" gives the key "12en". A
     * later row with the same key replaces the earlier one.
     */
    public Map<String, String[]> loadLanguages() {
        Map<String, String[]> localHashMap = new HashMap<String,
                String[]>();
        Cursor localCursor = database.query("lang_table", null, null,
                null, null);
        if (localCursor != null) {
            try {
                if (localCursor.moveToFirst()) {
                    do {
                        String str1 = (localCursor.getString(localCursor
                                .getColumnIndex("text_id"))) +
                                localCursor.getString(localCursor
                                        .getColumnIndex("lang"));
                        byte[] arrayOfByte = null;
                        // Element 0 is always replaced by the title; element 1 keeps its initial
                        // value unless decryption succeeds.
                        String[] arrayOfString = new String[]{
                                "cache", ""};
                        arrayOfString[0] = (localCursor.getString(localCursor
                                .getColumnIndex("title")));
                        arrayOfByte = localCursor.getBlob(localCursor
                                .getColumnIndex("description"));
                        try {

                            // The description blob is decrypted with the instance key and read as
                            // UTF-8; any failure is printed and the row is still stored.
                            byte[] decrypted = decrypt(getKey(),arrayOfByte);
                            String string = new String(decrypted, "utf-8");
                            arrayOfString[1] = string;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        localHashMap.put(str1, arrayOfString);
                    } while (localCursor.moveToNext());
                }
            } catch (SQLException localSQLException) {
                localSQLException.printStackTrace();
            } catch (Exception e) {
                // Any other exception ends the scan early and logs this fixed message under the
                // "dbtrace" tag; rows already read stay in the map.
                Logger2.d("dbtrace", "CacheDataProvider CursorWindowAllocationException");
            } finally {
                localCursor.close();
            }
        }

        return localHashMap;
    }

    /**
     * Decrypts with AES using the given key bytes and the shared _iv. Exceptions from key or
     * cipher setup and from doFinal propagate to the caller, and both callers catch them for each
     * row.
     */
    public static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception {
        javax.crypto.spec.SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(_iv);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * Swaps byte i with byte len - i for every i below len / 2, where len is the last index; for a
     * 5-byte array that swaps 0 with 4 and 1 with 3. It then recurses once on iv with a null
     * second argument, and that call ends at the null check.
     */
    public static void reverseBytes(byte[] input, byte[] iv){
        if(input == null)
            return;
        else{
            byte temp;
            int len = input.length - 1;

            for(int i = 0;i < len / 2;i ++){
                temp = input[i];
                input[i] = input[len - i];
                input[len - i] = temp;
            }

            reverseBytes(iv, null);
        }
    }
}
