/*
 * Base class for the app's screens. onCreate fetches the shared settings object, applies any
 * stored language override to the resources, sets the subclass's layout, and then calls initViews
 * and initData in that order. onResume and onPause report page start and end to the analytics
 * agent, using the concrete class's simple name.
 */
package com.talnoria.nightmode.filter.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.StringUtils;

import com.talnoria.nightmode.filter.settings.Settings2;
import com.talnoria.nightmode.filter.settings.SettingsDelegate;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

/**
 * base activity
 */

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before applyLocale runs, so getPrefs returns null for any caller that
     * reaches it before onCreate.
     */
    private Settings2 prefs;

    public Settings2 getPrefs() {
        return prefs;
    }

    private void applyLocale() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        String locale = getPrefs().getLanguageLocal();
        // When no language is stored, nothing happens and the system locale stays. A value such as
        // "pt,BR" becomes Locale("pt", "BR"), and "fr" becomes Locale("fr", "").
        if (!StringUtils.isEmpty(locale)) {
            // Stored as "language" or "language,country"
            if (locale.contains(",")) {
                String[] lan = locale.split(",");
                config.locale = new Locale(lan[0], lan[1]);
            } else {
                config.locale = new Locale(locale, "");
            }
            resources.updateConfiguration(config, dm);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = SettingsDelegate.getInstance();
        applyLocale();
        // The locale is applied before the layout is set, so the inflated views resolve their
        // strings in the chosen language.
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    protected abstract int getLayoutId();

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    protected void initData() {
    }

    protected void initViews() {
    }
}
