package core.common.app.util;

import android.app.Application;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for the maker's app info helper: the installed versionName of this app.
 */
public class AppInfo {
    public static String getVersionName() {
        Application app = Utils.getApp();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
