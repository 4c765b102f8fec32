package com.zaldelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed settings in SharedPreferences files: Boolean, Integer, Long, Float and String by key.
 */
public class TypedPrefs {

    /**
     * @return the value stored under key in fileName, or def when it is unset or stored as
     * another type than def's
     */
    public static Object get(Context ctx, String fileName, String key, Object def) {
        SharedPreferences sp = prefs(ctx, fileName);
        if (!sp.contains(key)) {
            return def;
        }
        try {
            if (def instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) def);
            } else if (def instanceof Integer) {
                return sp.getInt(key, (Integer) def);
            } else if (def instanceof Long) {
                return sp.getLong(key, (Long) def);
            } else if (def instanceof Float) {
                return sp.getFloat(key, (Float) def);
            } else if (def instanceof String) {
                return sp.getString(key, (String) def);
            }
            return def == null ? sp.getAll().get(key) : def;
        } catch (ClassCastException e) {
            return def;
        }
    }

    /**
     * Stores value under key in fileName; null removes the key.
     */
    public static void put(Context ctx, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = prefs(ctx, fileName).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context ctx, String fileName) {
        return ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
