/*
 * Exposes the app's settings through one shared object that forwards every call, unchanged, to the
 * SharedPrefsStore singleton it takes in its constructor. Callers such as PrefItem go through this
 * class, so the backing store could be swapped in the constructor without touching them. Key names
 * and default values all live in the store.
 */
package com.talnoria.nightmode.filter.settings;

import com.talnoria.nightmode.filter.settings.store.PreferenceStore;
import com.talnoria.nightmode.filter.settings.store.SharedPrefsStore;

public class SettingsDelegate implements Settings2 {

    /**
     * Set once in the private constructor and never reassigned.
     */
    private PreferenceStore store;

    private static SettingsDelegate instance = null;

    private SettingsDelegate() {
        this.store = SharedPrefsStore.getInstance();
    }

    /**
     * Creates the instance on the first call that finds it null; later calls return the same
     * object.
     */
    public static SettingsDelegate getInstance() {
        if (instance == null) {
            synchronized (SettingsDelegate.class){
                instance = new SettingsDelegate();
            }
        }
        return instance;
    }
    @Override
    public boolean isFirstOpen() {
        return store.isFirstOpen();
    }

    @Override
    public int getDimPercent() {
        return store.getDimPercent();
    }

    @Override
    public void setDimPercent(int percent) {
        store.setDimPercent(percent);
    }

    @Override
    public void setOpenTimes(int times) {
        store.setOpenTimes(times);
    }

    @Override
    public void setColorIndex(int index) {
        store.setColorIndex(index);
    }

    @Override
    public boolean isAlarmFlag() {
        return store.isAlarmFlag();
    }

    @Override
    public void setShowNotification(boolean show) {
        store.setShowNotification(show);
    }

    /**
     * Returns a two-element array, hour then minute, as built by the store.
     */
    @Override
    public int[] getStartAlarmTime() {
        return store.getStartAlarmTime();
    }

    @Override
    public void setAlarmFlag(boolean flag) {
        store.setAlarmFlag(flag);
    }

    @Override
    public int getFilterPercent() {
        return store.getFilterPercent();
    }

    @Override
    public int getColorIndex() {
        return store.getColorIndex();
    }

    @Override
    public boolean isShowNotification() {
        return store.isShowNotification();
    }

    @Override
    public void setEndAlarmTime(int hour, int minute) {
        store.setEndAlarmTime(hour, minute);
    }

    @Override
    public void setStartAlarmTime(int hour, int minute) {
        store.setStartAlarmTime(hour, minute);
    }

    @Override
    public String getLanguageLocal() {
        return store.getLanguageLocal();
    }

    @Override
    public int[] getEndAlarmTime() {
        return store.getEndAlarmTime();
    }

    /**
     * Reads any boolean preference by its raw key; PrefItem uses it for its boolean rows.
     */
    @Override
    public boolean getBooleanByKey(String key) {
        return store.getBooleanByKey(key);
    }

    @Override
    public void setFirstOpen(boolean first) {
        store.setFirstOpen(first);
    }

    @Override
    public void setFilterPercent(int percent) {
        store.setFilterPercent(percent);
    }

    @Override
    public int getOpenTimes() {
        return store.getOpenTimes();
    }

    @Override
    public boolean isFilterStatus() {
        return store.isFilterStatus();
    }

    /**
     * Reads a string by its raw key; PrefItem uses it for its non-boolean rows, including the
     * language key.
     */
    @Override
    public String getString(String key) {
        return store.getString(key);
    }

    @Override
    public void setLanguageLocal(String str) {
        store.setLanguageLocal(str);
    }

    /**
     * SharedPrefsStore writes only String and Boolean values; values of other types are not
     * stored.
     */
    @Override
    public void setValue(String key, Object value) {
        store.setValue(key, value);
    }

    @Override
    public void setFilterStatus(boolean show) {
        store.setFilterStatus(show);
    }
}
