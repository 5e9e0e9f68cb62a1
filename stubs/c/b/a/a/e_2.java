package c.b.a.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the shrunk utility library's named preferences file, kept in the platform's
 * SharedPreferences of the application that j holds.
 */
public class e_2 {
    private final String name;

    private e_2(String name) {
        this.name = name;
    }

    public static e_2 c(String name) {
        return new e_2(name);
    }

    private SharedPreferences prefs() {
        return j.a().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean a(String key) {
        return b(key, false);
    }

    public boolean b(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public int d(String key, int def) {
        return prefs().getInt(key, def);
    }

    public String e(String key) {
        return prefs().getString(key, "");
    }

    public void h(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void j(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void l(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
