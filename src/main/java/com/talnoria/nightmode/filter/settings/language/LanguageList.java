/*
 * Pairs the display name of each selectable language with the code stored for it, by array index.
 */
package com.talnoria.nightmode.filter.settings.language;

import java.util.Locale;

public interface LanguageList {

    /**
     * Must keep the same length and order as languageCodes, since PrefItem maps a code to its name
     * by position.
     */
    String[] languageNames = {
            "English",
            "Deutsch",
            "Español (España)",
            "Français",
            "हिंदी",
            "Indonesia",
            "Italiano",
            "日本語",
            "한국어",
            "Português",
            "Русский",
            "ไทย",
            "Việt",
            "简体中文",
            "繁体中文",
            "العربية",
            "فارسی",
            "עברית",
            "polski",
            "Suomi",
            "Türkçe",
            "Nederlands",
            "Svenska",
            "Español (México)"
    };


    /**
     * Each entry is either a bare language code or a language and country joined by a comma, such
     * as "es,MX". The Locale constants supply only their language part; for example,
     * Locale.GERMANY yields "de".
     */
    String[] languageCodes = {
            Locale.ENGLISH.getLanguage(),
            Locale.GERMANY.getLanguage(),
            "es,ES",
            Locale.FRENCH.getLanguage(),
            "hi",
            "in,ID",
            Locale.ITALY.getLanguage(),
            "ja",
            Locale.KOREA.getLanguage(),
            "pt",
            "ru",
            "th",
            "vi",
            "zh,CN",
            "zh,TW",
            "ar",
            "fa",
            "iw",
            "pl",
            "fi",
            "tr",
            "nl",
            "sv",
            "es,MX"
    };



}
