/*
 * Checks for and requests the permission to draw overlay windows, choosing a path by API level.
 * Below Android 6.0 (API 23), requestOverlay and canDrawOverlays both ask RomDetector in the fixed
 * order C, B, A, E, D and hand off to the RomOverlay class of the first match. From API 23 on,
 * they use the platform's overlay settings screen and Settings.canDrawOverlays, both reached by
 * reflection. The single shared instance holds no state, so the calls may come in any order.
 */
package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import app.overlay.rom.RomDetector;
import app.overlay.rom.RomOverlayA;
import app.overlay.rom.RomOverlayB;
import app.overlay.rom.RomOverlayC;
import app.overlay.rom.RomOverlayD;
import app.overlay.rom.RomOverlayE;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OverlayManager {
    /**
     * volatile makes the fully built instance visible to other threads once the double-checked
     * lock in getInstance publishes it.
     */
    private static volatile OverlayManager instance = null;

    public static OverlayManager getInstance() {
        if (instance == null) {
            synchronized (OverlayManager.class) {
                if (instance == null) {
                    instance = new OverlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * ROM 权限申请
     */
    public void requestOverlay(Context  context){
        // Below API 23, if no ROM matches, nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomDetector.isRomC()) {
                RomOverlayC.requestPermission(context);
            } else if (RomDetector.isRomB()) {
                RomOverlayB.requestPermission(context);
            } else if (RomDetector.isRomA()) {
                RomOverlayA.requestPermission(context);
            } else if (RomDetector.isRomE()) {
                RomOverlayE.requestPermission(context);
            }else if (RomDetector.isRomD()){
                RomOverlayD.requestPermission(context);
            }
        } else {//6.0 才用动态申请权限的方式
            // Reflection failures are printed and not rethrown, so callers cannot tell whether the
            // settings screen opened.
            try {
                requestOverlayPermission(context);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * return true if has window permission
     * 是否有悬浮窗权限，及全局弹窗权限
     */
    public boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomDetector.isRomC()) {
                return checkRomC(context);
            } else if (RomDetector.isRomB()) {
                return checkRomB(context);
            } else if (RomDetector.isRomA()) {
                return checkRomA(context);
            } else if (RomDetector.isRomE()) {
                return checkRomE(context);
            }else if (RomDetector.isRomD()){
                return checkRomD(context);
            }
        }

        // Reached on API 23 and up, and also below 23 when no ROM matched; in that second case the
        // result is true.
        return canDrawOverlaysByReflection(context);
    }

    /**
     * API >= 23
     * Opens the system overlay permission screen for this package.
     */
    public static void requestOverlayPermission(Context context) throws NoSuchFieldException, IllegalAccessException {
        // Reads the static Settings constant by name rather than referencing it directly; if the
        // field is missing, NoSuchFieldException goes to the caller.
        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(field.get(null).toString());
        // NEW_TASK is needed because context may be a non-Activity context, such as the
        // Application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package: URI opens the permission page for this app rather than the full list of
        // apps.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * before SDK < 23
     */
    private boolean checkRomA(Context context) {
        return RomOverlayA.hasPermission(context);
    }

    private boolean checkRomB(Context context) {
        return RomOverlayB.hasPermission(context);
    }

    private boolean checkRomC(Context context) {
        return RomOverlayC.hasPermission(context);
    }

    private boolean checkRomD(Context context) {
        return RomOverlayD.hasPermission(context);
    }

    private boolean checkRomE(Context context) {
        return RomOverlayE.hasPermission(context);
    }

    /**
     * API >= 23 has this method
     */
    private boolean canDrawOverlaysByReflection(Context context) {
        // ROM B keeps its own check on every API level, ahead of the platform call.
        if (RomDetector.isRomB()) {
            return checkRomB(context);
        }
        // Defaults to true, so an API below 23, or an exception in the reflective call, reports
        // the permission as granted.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e("FloatWindowManager", Log.getStackTraceString(e));
            }
        }
        return result;
    }

}
