package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for AndroidUtilCode's SPUtils: a named preferences file, kept in the platform's
 * SharedPreferences of the application that Utils holds.
 */
public class SPUtils {
    private final String name;

    private SPUtils(String name) {
        this.name = name;
    }

    /**
     * Builds a new object on every call, whereas the library caches one per name and maps a blank
     * name to a default file.
     */
    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    private SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
