/*
 * Static access to two private preference files. init must run first, because every read or write
 * goes through the stored context and fails before it is set. getData reads only "takeaway" and
 * picks the typed getter from the default's runtime type. setData and setUserData pick the putter
 * from the value's type in the shared put helper. Any other type is stored as its toString text
 * and so comes back as a String.
 */
package com.telvinor.android.newarch.general.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings in the "takeaway" preferences file; user choices that are backed up in
 * "takeaway_user". The type of the default value picks how a value is read.
 */
public class SharedPreferenceProvider {

    private static Context context;

    public static void init(Context applicationContext) {
        // Keeps the application context rather than the one passed in, so this static field does
        // not hold an activity.
        context = applicationContext.getApplicationContext();
    }

    private static SharedPreferences preferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getData(String key, T defaultValue) {
        SharedPreferences preferences = preferences("takeaway");
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        Object value;
        if (defaultValue instanceof Long) {
            value = preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = preferences.getBoolean(key, (Boolean) defaultValue);
        } else {
            value = preferences.getString(key, (String) defaultValue);
        }
        return (T) value;
    }

    public static void setData(String key, Object value) {
        put(preferences("takeaway").edit(), key, value).apply();
    }

    public static void setUserData(String key, String value) {
        put(preferences("takeaway_user").edit(), key, value).apply();
    }

    private static SharedPreferences.Editor put(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Long) {
            return editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            return editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            return editor.putBoolean(key, (Boolean) value);
        }
        // A null value reaches putString(key, null), which SharedPreferences treats like removing
        // the key.
        return editor.putString(key, value == null ? null : value.toString());
    }
}
