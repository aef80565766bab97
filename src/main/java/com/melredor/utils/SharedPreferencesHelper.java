/*
 * Wraps one private SharedPreferences file and picks the typed put or get call from the runtime
 * class of the value or the default.
 */
package com.melredor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按值的类型读写一个SharedPreferences文件
 */
public class SharedPreferencesHelper {
    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Any other type, including Double and null, is stored as its String.valueOf text, so
            // null is saved as "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, but the new value is visible to reads on this
        // file at once.
        editor.apply();
    }

    /**
     * 以默认值的类型读取
     */
    public Object getSharedPreference(String key, Object defaultObject) {
        // The default decides which getter runs, so it must have the type that put stored; for
        // example, Integer 0 for a key written as an int.
        if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        }
        // A non-typed default reads a String; if the key holds another type, getString throws
        // ClassCastException.
        return sharedPreferences.getString(key, String.valueOf(defaultObject));
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
