package core.common.app.util;

import android.app.Application;
import android.content.pm.PackageManager;

import c.b.a.a.j;

/**
 * Stand-in for the maker's app info helper: the installed versionName of this app.
 */
public class AppInfo {
    public static String getVersionName() {
        Application app = j.a();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
