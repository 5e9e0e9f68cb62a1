/*
 * Declares the app's settings contract: first-open flag, open count, dim and filter percents,
 * color index, notification and filter switches, alarm flag, start and end times, language, and
 * raw-key reads and writes.
 */
package com.talnoria.nightmode.filter.settings.store;

public interface PreferenceStore {
    boolean isFirstOpen();

    int getDimPercent();

    void setDimPercent(int percent);

    void setOpenTimes(int times);

    void setColorIndex(int index);

    boolean isAlarmFlag();

    void setShowNotification(boolean show);

    /**
     * Returns two ints, hour then minute.
     */
    int[] getStartAlarmTime();

    void setAlarmFlag(boolean flag);

    int getFilterPercent();

    int getColorIndex();

    boolean isShowNotification();

    void setEndAlarmTime(int hour, int minute);

    void setStartAlarmTime(int hour, int minute);

    String getLanguageLocal();

    int[] getEndAlarmTime();

    boolean getBooleanByKey(String key);

    void setFirstOpen(boolean first);

    void setFilterPercent(int percent);

    int getOpenTimes();

    boolean isFilterStatus();

    String getString(String key);

    void setLanguageLocal(String str);

    /**
     * Writes a value under any key; the implementation decides which value types it accepts.
     */
    void setValue(String key, Object value);


    void setFilterStatus(boolean show);
}
