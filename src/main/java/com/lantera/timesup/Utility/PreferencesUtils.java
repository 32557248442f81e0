/*
 * Wraps the "timesup" SharedPreferences file with typed getters and setters. Each getter returns
 * the given default when the key is absent. Each setter and removeKey commit through apply, which
 * updates the in-memory values at once and writes them to disk in the background.
 */
package com.lantera.timesup.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The app's settings and lock state, kept in its SharedPreferences.
 */
public class PreferencesUtils {
    private static final String PREFERENCES_NAME = "timesup";
    private final SharedPreferences preferences;

    public PreferencesUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getStringForKey(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setStringForKey(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolForKey(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolForKey(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLongForKey(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLongForKey(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public Set<String> getStringSetForKey(String key, Set<String> defaultValue) {
        // SharedPreferences may hand back its own set instance, so callers should change a copy
        // and store it with setStringSetForKey rather than changing the returned set.
        return preferences.getStringSet(key, defaultValue);
    }

    public void setStringSetForKey(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).apply();
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
