/*
 * Wraps the default_cfg SharedPreferences with an in-memory map, so the cached getters read each
 * key from storage at most once. The cached getters fill valueCache on the first read, and the
 * puts write through the shared editor with apply() and then update the map. The Uncached getters
 * read storage directly and leave the map alone. Every method locks on the class object, the same
 * lock getInstance uses, and if opening the preferences fails, reads return the default while
 * writes do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 完全的SharedPreferences缓存
 */
public class PreferenceCache {

	/**
	 * Built by the first getInstance call; the public constructor can still create separate
	 * instances, each with its own cache.
	 */
	private static PreferenceCache instance;

    private SharedPreferences prefs;
    /**
     * One editor, created together with prefs, is reused by every put.
     */
    private SharedPreferences.Editor editor;

    /**
     * Holds boxed values by key. A key must always be read with the same type, since the getters
     * cast the stored object.
     */
    private HashMap<String, Object> valueCache = new HashMap<String, Object>();

    public PreferenceCache(Context context) {
        try {
            prefs = context.getSharedPreferences("default_cfg", Context.MODE_APPEND);
            editor = prefs.edit();
        } catch (Exception e) {
            // On any failure both fields stay null, which every getter and put checks before
            // touching storage.
            prefs = null;
            editor = null;
            e.printStackTrace();
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static PreferenceCache getInstance(Context context) {
        synchronized (PreferenceCache.class) {
            if (instance == null) {
                instance = new PreferenceCache(context);
            }

            return instance;
        }
    }

    /**
     * The default is cached too when the key is absent: getBoolean("k", true) on an empty store
     * caches true, so a later getBoolean("k", false) still returns true.
     */
    public boolean getBoolean(String key, boolean defValue) {
        synchronized (PreferenceCache.class) {
            if (valueCache.containsKey(key)) {
                defValue = (Boolean) valueCache.get(key);
            } else if (prefs != null) {
                defValue = prefs.getBoolean(key, defValue);
                valueCache.put(key, defValue);
            }
            return defValue;
        }
    }

    /**
     * Reads storage every time and leaves valueCache unchanged, so its result can differ from what
     * getBoolean has cached.
     */
    public boolean getBooleanUncached(String key, boolean defValue) {
        synchronized (PreferenceCache.class) {
            if (prefs != null) {
                defValue = prefs.getBoolean(key, defValue);
            }
            return defValue;
        }
    }

    /**
     * Same caching as getBoolean: an absent key read as getInt(key, 5) fixes 5 for all later
     * getInt calls on that key.
     */
    public int getInt(String key, int defValue) {
        synchronized (PreferenceCache.class) {
            if (valueCache.containsKey(key)) {
                defValue = (Integer) valueCache.get(key);
            } else if (prefs != null) {
                defValue = prefs.getInt(key, defValue);
                valueCache.put(key, defValue);
            }
            return defValue;
        }
    }

    public long getLong(String key, long defValue) {
        synchronized (PreferenceCache.class) {
            if (valueCache.containsKey(key)) {
                defValue = (Long) valueCache.get(key);
            } else if (prefs != null) {
                defValue = prefs.getLong(key, defValue);
                valueCache.put(key, defValue);
            }
            return defValue;
        }
    }

    public long getLongUncached(String key, long defValue) {
        synchronized (PreferenceCache.class) {
            if (prefs != null) {
                defValue = prefs.getLong(key, defValue);
            }
            return defValue;
        }
    }

    /**
     * A null default for an absent key is cached as null, and containsKey still finds that entry,
     * so null keeps being returned.
     */
    public String getString(String key, String defValue) {
        synchronized (PreferenceCache.class) {
            if (valueCache.containsKey(key)) {
                defValue = (String) valueCache.get(key);
            } else if (prefs != null) {
                defValue = prefs.getString(key, defValue);
                valueCache.put(key, defValue);
            }
            return defValue;
        }
    }

    /**
     * apply() writes in the background, so the cache is updated at once for the cached getters.
     * When prefs failed to open, neither storage nor the cache changes.
     */
    public void putBoolean(String key, boolean defValue) {
		synchronized (PreferenceCache.class) {
			if (prefs != null && editor != null) {
				editor.putBoolean(key, defValue);
				editor.apply();
				valueCache.put(key, defValue);
			}
        }

	}

    public void putInt(String key, int defValue) {
        synchronized (PreferenceCache.class) {
            if (prefs != null && editor != null) {
                editor.putInt(key, defValue);
                editor.apply();
                valueCache.put(key, defValue);
            }
        }

    }

    public void putLong(String key, long defValue) {
        synchronized (PreferenceCache.class) {
            if (prefs != null && editor != null) {
                editor.putLong(key, defValue);
                editor.apply();
                valueCache.put(key, defValue);
            }
        }

    }

    public void putString(String key, String defValue) {
        synchronized (PreferenceCache.class) {
            if (prefs != null && editor != null) {
                editor.putString(key, defValue);
                editor.apply();
                valueCache.put(key, defValue);
            }
        }

    }

    /**
     * Checks storage only, so a key held in valueCache just as a cached default returns false.
     */
    public boolean contains(String key) {
        synchronized (PreferenceCache.class) {
            return prefs != null && prefs.contains(key);
        }
    }

}
