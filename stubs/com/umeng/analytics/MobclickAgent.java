package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's page and session tracking: logs, sends nothing.
 */
public class MobclickAgent {
    public static void onPageStart(String page) {
        Log.d("MobclickAgent", "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d("MobclickAgent", "page end " + page);
    }

    public static void onResume(Context context) {
        Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName());
    }
}
