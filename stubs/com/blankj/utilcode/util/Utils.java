package com.blankj.utilcode.util;

import android.app.Application;

/**
 * Stand-in for AndroidUtilCode's Utils: keeps the application that the other classes of this
 * package work through.
 */
public class Utils {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApp() {
        return application;
    }
}
