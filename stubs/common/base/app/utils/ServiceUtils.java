package common.base.app.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for the maker's service helper: asks ActivityManager whether a service is running.
 */
public class ServiceUtils {
    public static boolean isServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
