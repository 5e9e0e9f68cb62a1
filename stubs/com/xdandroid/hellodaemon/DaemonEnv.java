package com.xdandroid.hellodaemon;

import android.content.Context;

/**
 * Stand-in for the keep-alive library's set-up: records the work service and its interval.
 */
public class DaemonEnv {
    static Class<? extends AbsWorkService> serviceClass;
    static int wakeUpInterval;

    public static void initialize(Context context, Class<? extends AbsWorkService> service, Integer interval) {
        serviceClass = service;
        // A null interval throws here, while the library keeps its default.
        wakeUpInterval = interval;
    }
}
