/*
 * Holds one settings row: its position, view id, preference key, and a snapshot of the stored
 * value, read once from SettingsDelegate in the constructor. Later changes to the store are not
 * seen, and setBoolValue updates only this in-memory copy.
 */
package com.talnoria.nightmode.filter.settings.item;

import com.blankj.utilcode.util.StringUtils;

import com.talnoria.nightmode.filter.settings.SettingsDelegate;
import com.talnoria.nightmode.filter.settings.language.LanguageList;

public class PrefItem {
    private int index = 0;
    private int id;
    private String key;
    private boolean isBoolean;
    private boolean boolValue;
    /**
     * Stays empty for boolean rows and for rows with an empty key.
     */
    private String stringValue = "";


    public PrefItem(int index, int id, boolean isBoolean, String key) {
        this.index = index;
        this.id = id;
        this.key = key;
        this.isBoolean = isBoolean;
        if (isBoolean){
            boolValue = SettingsDelegate.getInstance().getBooleanByKey(key);
        } else {
            // String values are read only for non-empty keys.
            if (!StringUtils.isEmpty(key)) {
                stringValue = SettingsDelegate.getInstance().getString(key);
                // show the language name instead of its stored code
                if ("pref_key_language_local".equals(key)){
                    // Finds the stored code in LanguageList and shows the name at the same index;
                    // for example, "zh,CN" at index 13 becomes "简体中文". A code with no match is
                    // shown as stored.
                    for (int i = 0; i < LanguageList.languageCodes.length; i++) {
                        if (LanguageList.languageCodes[i].equals(stringValue)){
                            stringValue = LanguageList.languageNames[i];
                            break;
                        }
                    }
                }
            }
        }
    }


    public boolean getBoolValue() {
        return boolValue;
    }

    public int getIndex() {
        return index;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }


    public String getStringValue() {
        return stringValue;
    }

    public boolean isBooleanType() {
        return isBoolean;
    }

    public void setBoolValue(boolean newValue) {
        this.boolValue = newValue;
    }
}
