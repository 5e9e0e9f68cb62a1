/*
 * Stores every setting in one named SharedPreferences file through the SPUtils helper, mapping
 * each getter and setter to a fixed key and default. Unset values fall back to: first open true,
 * open count 0, dim 0, filter 30, color index 0, notification shown, filter off, start alarm 22:00
 * and end alarm 8:00. Alarm times are kept as separate hour and minute keys and packed into a
 * two-element array on read.
 */
package com.talnoria.nightmode.filter.settings.store;

import com.blankj.utilcode.util.SPUtils;

public class SharedPrefsStore implements PreferenceStore {
    private static SharedPrefsStore instance;

    /**
     * Opened once in the constructor on the named preferences file; every key below lives in that
     * one file.
     */
    SPUtils prefs;

    private SharedPrefsStore() {
        prefs = SPUtils.getInstance("blue_light_filter_prefrence");
    }

    /**
     * Builds the store on the first call that finds it null, then returns that same instance.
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
        return prefs.getBoolean("pref_key_first_open", true);
    }

    @Override
    public int getDimPercent() {
        return prefs.getInt("pref_key_dim_percent", 0);
    }

    @Override
    public void setDimPercent(int percent) {
        prefs.put("pref_key_dim_percent", percent);
    }

    @Override
    public void setOpenTimes(int times) {
        prefs.put("open_times", times);
    }

    @Override
    public void setColorIndex(int index) {
        prefs.put("pref_key_color_index", index);
    }

    @Override
    public boolean isAlarmFlag() {
        // Uses the SPUtils overload that takes no default value.
        return prefs.getBoolean("pref_key_alarm_flag");
    }

    @Override
    public void setShowNotification(boolean show) {
        prefs.put("pref_key_show_notification", show);
    }

    @Override
    public int[] getStartAlarmTime() {
        // Index 0 is the hour and index 1 the minute; the two keys are read separately, so if only
        // one is set, the other keeps its default.
        int[] alarm_time = new int[2];
        alarm_time[0] = prefs.getInt("pref_key_start_alarm_hour", 22);
        alarm_time[1] = prefs.getInt("pref_key_start_alarm_minute", 0);
        return alarm_time;
    }

    @Override
    public void setAlarmFlag(boolean flag) {
        prefs.put("pref_key_alarm_flag", flag);
    }

    @Override
    public int getFilterPercent() {
        return prefs.getInt("pref_key_filter_percent", 30);
    }

    @Override
    public int getColorIndex() {
        return prefs.getInt("pref_key_color_index", 0);
    }

    @Override
    public boolean isShowNotification() {
        return prefs.getBoolean("pref_key_show_notification", true);
    }

    @Override
    public void setEndAlarmTime(int hour, int minute) {
        // Hour and minute are two separate writes to the same file.
        prefs.put("pref_key_end_alarm_hour", hour);
        prefs.put("pref_key_end_alarm_minute", minute);
    }

    @Override
    public void setStartAlarmTime(int hour, int minute) {
        prefs.put("pref_key_start_alarm_hour", hour);
        prefs.put("pref_key_start_alarm_minute", minute);
    }

    @Override
    public String getLanguageLocal() {
        return prefs.getString("pref_key_language_local");
    }

    @Override
    public int[] getEndAlarmTime() {
        int[] end_alarm_time = new int[2];
        end_alarm_time[0] = prefs.getInt("pref_key_end_alarm_hour", 8);
        end_alarm_time[1] = prefs.getInt("pref_key_end_alarm_minute", 0);
        return end_alarm_time;
    }

    /**
     * Reads any boolean by its raw key; PrefItem uses this for its boolean rows.
     */
    @Override
    public boolean getBooleanByKey(String key) {
        return prefs.getBoolean(key);
    }

    @Override
    public void setFirstOpen(boolean first) {
        prefs.put("pref_key_first_open", first);
    }

    @Override
    public void setFilterPercent(int percent) {
        prefs.put("pref_key_filter_percent", percent);
    }

    @Override
    public int getOpenTimes() {
        return prefs.getInt("open_times", 0);
    }

    @Override
    public boolean isFilterStatus() {
        return prefs.getBoolean("pref_key_filter_status", false);
    }

    @Override
    public String getString(String key) {
        return prefs.getString(key);
    }

    @Override
    public void setLanguageLocal(String str) {
        prefs.put("pref_key_language_local", str);
    }

    @Override
    public void setValue(String key, Object value) {
        // Only String and Boolean values are written; any other type, or null, leaves the stored
        // value unchanged.
        if (value instanceof String) {
            prefs.put(key, (String) value);
        } else if (value instanceof Boolean){
            prefs.put(key, (Boolean) value);
        }
    }

    @Override
    public void setFilterStatus(boolean show) {
        prefs.put("pref_key_filter_status", show);
    }
}
