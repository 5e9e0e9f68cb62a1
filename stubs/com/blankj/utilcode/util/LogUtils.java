package com.blankj.utilcode.util;

/**
 * Stand-in for AndroidUtilCode's LogUtils (the support-library release the app was built with is
 * no longer served): only the log settings that App makes.
 */
public class LogUtils {
    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    public static class Config {
        boolean logSwitch;
        String globalTag;

        public final Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public final Config setGlobalTag(String globalTag) {
            this.globalTag = globalTag;
            return this;
        }
    }
}
