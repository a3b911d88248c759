/*
 * Reads and writes settings in one private SharedPreferences file through static put/get methods
 * that delegate to a lazily created singleton. Every key becomes keyPrefix + "_" + key before it
 * reaches the file, so changing the prefix moves later calls into a separate key space. Lists are
 * flattened into a size entry plus one entry per index, and each write commits synchronously
 * through a single shared Editor. The singleton takes its Context from BaseApplication, so it is
 * usable only after the application's onCreate has run.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base Helper for reading writing shared preferences
 */
public class AppPreferences {
    private SharedPreferences prefs;
    /**
     * One Editor is reused by every save method, and each save commits it, so no change waits for
     * a later call.
     */
    private SharedPreferences.Editor editor;
    private static String prefFileName = "app_base_pref";
    /**
     * Static and read on every key lookup; with the default empty prefix, key "count" is stored as
     * "_count".
     */
    private static String keyPrefix = "";
    private static AppPreferences instance;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    private void saveLong(String key, long val) {
        editor.putLong(prefixKey(key), val);
        editor.commit();
    }

    /**
     * val is unboxed to long, so passing null throws NullPointerException.
     */
    public static void putLong(String key, Long val) {
        instance().saveLong(key, val);
    }

    /**
     * Affects only keys resolved after this call; values saved under an earlier prefix stay in the
     * file but are no longer reached. With prefix "u1", key "count" becomes "u1_count".
     */
    public static void setKeyPrefix(String keyPrefix) {
        AppPreferences.keyPrefix = keyPrefix;
    }

    private void saveString(String key, String val) {
        editor.putString(prefixKey(key), val);
        editor.commit();
    }

    public static void putStringList(String key, List<String> list) {
        instance().saveStringList(key, list);
    }

    private void saveStringList(String key, List<String> list) {
        // A null or empty list removes only the size entry; old index entries stay in the file,
        // but readers treat a missing size as no list.
        if (list == null || list.isEmpty()) {
            editor.remove(prefixKey(key + "_size"));
        } else {
            // For key "tags" with prefix "u1" and two items, this writes "u1_tags_size"=2,
            // "u1_tags_0" and "u1_tags_1"; indices past the new size left from a longer list are
            // never read, because the size bounds the read loop. A scalar key named "tags_size" or
            // "tags_0" would share these entries.
            editor.putInt(prefixKey(key + "_size"), list.size());
            for (int i = 0; i < list.size(); i++) {
                editor.remove(prefixKey(key + "_" + i));
                editor.putString(prefixKey(key + "_" + i), list.get(i));
            }

        }
        editor.commit();
    }

    public static void putStringSet(String key, Set<String> set) {
        instance().saveStringSet(key, set);
    }

    @TargetApi(11)
    private void saveStringSet(String key, Set<String> set) {
        editor.putStringSet(prefixKey(key), set);
        editor.commit();
    }

    public static void putString(String key, String value) {
        instance().saveString(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return instance().readBoolean(key, defValue);
    }

    private boolean readBoolean(String key, boolean defValue) {
        return prefs.getBoolean(prefixKey(key), defValue);
    }

    public static AppPreferences instance() {
        return obtainInstance();
    }

    /**
     * A missing key yields -1, so a stored -1 looks the same as an absent value; getIntWithDefault
     * lets the caller choose another default.
     */
    public static int getInt(String key) {
        return instance().readInt(key, -1);
    }

    public static int getIntWithDefault(String key, int defaultValue) {
        return instance().readInt(key, defaultValue);
    }

    public static List<Integer> getIntList(String key) {
        return instance().readIntList(key);
    }

    private List<Integer> readIntList(String key) {
        // A missing or zero size returns null, not an empty list; an element missing inside the
        // range reads as 0.
        int listSize = prefs.getInt(prefixKey(key + "_size"), 0);
        if (listSize == 0) {
            return null;
        }
        ArrayList<Integer> listOfInts = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            listOfInts.add(prefs.getInt(prefixKey(key + "_" + i), 0));
        }
        return listOfInts;
    }

    private int readInt(String key, int defaultVal) {
        return prefs.getInt(prefixKey(key), defaultVal);
    }

    private String prefixKey(String key) {
        return keyPrefix + "_" + key;
    }

    private long readLong(String key) {
        return prefs.getLong(prefixKey(key), -1);
    }

    public static Long getLong(String key) {
        return instance().readLong(key);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance;
     * BaseApplication.getContext() is null until the application's onCreate has run.
     */
    public synchronized static AppPreferences obtainInstance() {
        if (instance == null) {
            instance = new AppPreferences(BaseApplication.getContext());
        }
        return instance;
    }


    private String readString(String key) {
        // A missing key yields the empty string, not null.
        return prefs.getString(prefixKey(key), "");
    }

    public static List<String> getStringList(String key) {
        return instance().readStringList(key);
    }

    private List<String> readStringList(String key) {
        int listSize = prefs.getInt(prefixKey(key + "_size"), 0);
        if (listSize == 0) {
            return null;
        }

        ArrayList<String> listOfStrings = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            // An element missing inside the size range is returned as null.
            listOfStrings.add(prefs.getString(prefixKey(key + "_" + i), null));
        }
        return listOfStrings;
    }

    public static Set<String> getStringSet(String key) {
        return instance().readStringSet(key);
    }

    @TargetApi(11)
    private Set<String> readStringSet(String key) {
        return prefs.getStringSet(prefixKey(key), null);
    }

    public static String getString(String key) {
        return instance().readString(key);
    }

    public static void putBoolean(String key, boolean val) {
        instance().saveBoolean(key, val);
    }

    private void saveBoolean(String key, boolean val) {
        editor.putBoolean(prefixKey(key), val);
        editor.commit();
    }

    public static void putInt(String key, int val) {
        instance().saveInt(key, val);
    }

    public static void putIntList(String key, List<Integer> val) {
        instance().saveIntList(key, val);
    }

    private void saveIntList(String key, List<Integer> valList) {
        if (valList == null || valList.isEmpty()) {
            editor.remove(prefixKey(key + "_size"));
        } else {
            editor.putInt(prefixKey(key + "_size"), valList.size());
            for (int i = 0; i < valList.size(); i++) {
                editor.remove(prefixKey(key + "_" + i));
                editor.putInt(prefixKey(key + "_" + i), valList.get(i));
            }

        }
        editor.commit();
    }

    private void saveInt(String key, int val) {
        editor.putInt(prefixKey(key), val);
        editor.commit();
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds registered listeners weakly, so the caller must keep its own
        // strong reference for callbacks to keep arriving.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

}
