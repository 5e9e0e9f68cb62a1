package com.zendesk.logger;

/**
 * Stand-in for the support desk's logger switch.
 */
public class Logger {
    private static boolean loggable;

    public static void setLoggable(boolean value) {
        loggable = value;
    }
}
