/*
 * Loads residue records from the cache database: path entries for each package, and application
 * names for each package and language code, each stored as an encrypted blob and decrypted here.
 * The constructor reorders this class's own static Seed and _iv arrays, seeds a random source and
 * a key generator, and keeps Seed as the key that decrypt uses with _iv.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.my.file.free.database.CacheDatabase;
import com.my.file.free.util.Logger2;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

public class ResidueDataProvider extends DatabaseHelper {

	private static ResidueDataProvider instance;
	private static byte[] Seed = {};
	private static byte[] _iv = {};

	private KeyGenerator keyGenerator = null;
	private SecureRandom secureRandom = null;
	private byte[] key;

	private ResidueDataProvider(Context paramContext) {
		super(paramContext);
		// Replaces the superclass's default database with the cache database used by both loaders.
		database = new CacheDatabase(paramContext);

		try {
			keyGenerator = KeyGenerator.getInstance("AES");
			secureRandom = SecureRandom.getInstance("");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Reorders Seed in place, then _iv through the recursive call, before either is used for
		// seeding or decryption.
		reverseBytes(Seed, _iv);
		secureRandom.setSeed(Seed);
		keyGenerator.init(128, secureRandom);
		keyGenerator.generateKey();
		// The reordered seed array itself is kept as the decryption key; the generated key is
		// discarded.
		setKey(Seed);
	}

	public static ResidueDataProvider getInstance(Context paramContext) {
		if (instance == null)
			instance = new ResidueDataProvider(paramContext);
		return instance;
	}

	/**
	 * Returns null when the query gives no cursor; otherwise returns one bean per row whose path
	 * blob decrypts. Rows that fail decryption are printed and left out, so the list can be
	 * shorter than the table.
	 */
	public ArrayList<ResidueBean> loadResiduePaths() {
		Cursor localCursor = database.query("residue_path_table", null, null, null, null);
		ArrayList<ResidueBean> localArrayList = null;
		if (localCursor == null) {
			return localArrayList;
		}
		localArrayList = new ArrayList<ResidueBean>();
		try {
			// On a fresh cursor, moveToNext moves to the first row, so the loop reads every row
			// and ends at once on an empty result.
			while (localCursor.moveToNext()) {
				ResidueBean localResidueBean = new ResidueBean();
				localResidueBean.setPathId(localCursor.getString(localCursor
						.getColumnIndex("path_id")));
				localResidueBean.setPackageName
						(localCursor.getString(localCursor.getColumnIndex("pkg_name")));
				byte[] arrayOfByte = localCursor.getBlob(localCursor.getColumnIndex("path"));
				try {
					byte[] decrypted = decrypt(getKey(),arrayOfByte);
					String string = new String(decrypted,"utf-8");
					localResidueBean.setPath(string);
					// The suffix is derived from the decrypted path just stored, so it must follow
					// setPath.
					localResidueBean.setPathSuffix(localResidueBean.getPath());
					localArrayList.add(localResidueBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException localSQLException) {
			localSQLException.printStackTrace();
		} finally {
			localCursor.close();
		}
		return localArrayList;
	}

	/**
	 * Returns null when there is no cursor; otherwise maps pkg_name, "#" and lang_code to the
	 * decrypted app_name, so package "p" with code "de" gives the key "p#de". A later row with the
	 * same key overwrites the earlier one.
	 */
	public Map<String, String> loadResidueLanguages() {
		Cursor localCursor = database.query("residue_lang_table", null, null, null, null);
		Object localObject = null;
		if (localCursor == null) {
			return (Map<String, String>) localObject;
		}
		localObject = new HashMap<String, String>();
		try {
			while (localCursor.moveToNext()) {
				String str1 = (localCursor.getString
						(localCursor.getColumnIndex("pkg_name"))) + "#" + localCursor.getString
						(localCursor.getColumnIndex("lang_code"));
				byte[] arrayOfByte = localCursor.getBlob(localCursor.getColumnIndex("app_name"));
				try {
					byte[] decrypted = decrypt(getKey(),arrayOfByte);
					String string = new String(decrypted, "utf-8");
					((Map<String, String>) localObject).put(str1, string);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					Logger2.d("dbtrace", "ResidueDataProvider oom");
				}
			}
		} catch (SQLException localSQLException) {
			localSQLException.printStackTrace();
		} finally {
			localCursor.close();
		}
		return (Map<String, String>) localObject;
	}

	/**
	 * Same AES decryption as the cache provider, but with this class's _iv; exceptions reach the
	 * callers, which catch them for each row.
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
	 * Swaps byte i with byte len - i for every i below len / 2, where len is the last index; for 5
	 * bytes that swaps 0 with 4 and 1 with 3. It then recurses once on iv with null, and that call
	 * stops at the null check.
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
			reverseBytes(iv,null);
		}
	}
}
