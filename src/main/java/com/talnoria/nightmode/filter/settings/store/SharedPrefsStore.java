package com.talnoria.nightmode.filter.settings.store;

import c.b.a.a.e_2;

/**
 * Keeps all settings in one preferences file named "blue_light_filter_prefrence"; renaming it
 * loses stored settings.
 */
public class SharedPrefsStore implements PreferenceStore {
    private static SharedPrefsStore instance;

    e_2 prefs;

    private SharedPrefsStore() {
        prefs = e_2.c("blue_light_filter_prefrence");
    }

    /**
     * Same unlocked-check pattern as SettingsDelegate: a race on first access can create two
     * instances.
     */
    public static SharedPrefsStore getInstance() {
        if (instance == null) {
            synchronized (SharedPrefsStore.class){
                instance = new SharedPrefsStore();
            }
        }
        return instance;
    }
    @Override
    public boolean isFirstOpen() {
        // First open defaults to true until setFirstOpen(false) is stored.
        return prefs.b("pref_key_first_open", true);
    }

    @Override
    public int getDimPercent() {
        return prefs.d("pref_key_dim_percent", 0);
    }

    @Override
    public void setDimPercent(int percent) {
        prefs.h("pref_key_dim_percent", percent);
    }

    @Override
    public void setOpenTimes(int times) {
        prefs.h("open_times", times);
    }

    @Override
    public void setColorIndex(int index) {
        prefs.h("pref_key_color_index", index);
    }

    @Override
    public boolean isAlarmFlag() {
        // Read without an explicit default, unlike the other boolean getters.
        return prefs.a("pref_key_alarm_flag");
    }

    @Override
    public void setShowNotification(boolean show) {
        prefs.l("pref_key_show_notification", show);
    }

    @Override
    public int[] getStartAlarmTime() {
        int[] alarm_time = new int[2];
        // Start defaults to 22:00 and end to 08:00, so the default window crosses midnight.
        alarm_time[0] = prefs.d("pref_key_start_alarm_hour", 22);
        alarm_time[1] = prefs.d("pref_key_start_alarm_minute", 0);
        return alarm_time;
    }

    @Override
    public void setAlarmFlag(boolean flag) {
        prefs.l("pref_key_alarm_flag", flag);
    }

    @Override
    public int getFilterPercent() {
        // Filter strength defaults to 30 percent; dim defaults to 0.
        return prefs.d("pref_key_filter_percent", 30);
    }

    @Override
    public int getColorIndex() {
        return prefs.d("pref_key_color_index", 0);
    }

    @Override
    public boolean isShowNotification() {
        return prefs.b("pref_key_show_notification", true);
    }

    @Override
    public void setEndAlarmTime(int hour, int minute) {
        // Hour and minute are two separate writes, not one atomic update.
        prefs.h("pref_key_end_alarm_hour", hour);
        prefs.h("pref_key_end_alarm_minute", minute);
    }

    @Override
    public void setStartAlarmTime(int hour, int minute) {
        prefs.h("pref_key_start_alarm_hour", hour);
        prefs.h("pref_key_start_alarm_minute", minute);
    }

    @Override
    public String getLanguageLocal() {
        return prefs.e("pref_key_language_local");
    }

    @Override
    public int[] getEndAlarmTime() {
        int[] end_alarm_time = new int[2];
        end_alarm_time[0] = prefs.d("pref_key_end_alarm_hour", 8);
        end_alarm_time[1] = prefs.d("pref_key_end_alarm_minute", 0);
        return end_alarm_time;
    }

    @Override
    public boolean getBooleanByKey(String key) {
        return prefs.a(key);
    }

    @Override
    public void setFirstOpen(boolean first) {
        prefs.l("pref_key_first_open", first);
    }

    @Override
    public void setFilterPercent(int percent) {
        prefs.h("pref_key_filter_percent", percent);
    }

    @Override
    public int getOpenTimes() {
        return prefs.d("open_times", 0);
    }

    @Override
    public boolean isFilterStatus() {
        return prefs.b("pref_key_filter_status", false);
    }

    @Override
    public String getString(String key) {
        return prefs.e(key);
    }

    @Override
    public void setLanguageLocal(String str) {
        prefs.j("pref_key_language_local", str);
    }

    @Override
    public void setValue(String key, Object value) {
        // Only String and Boolean are stored; any other type, including null or Integer, is
        // silently ignored.
        if (value instanceof String) {
            prefs.j(key, (String) value);
        } else if (value instanceof Boolean){
            prefs.l(key, (Boolean) value);
        }
    }

    @Override
    public void setFilterStatus(boolean show) {
        prefs.l("pref_key_filter_status", show);
    }
}
