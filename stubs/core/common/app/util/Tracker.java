package core.common.app.util;

import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for the maker's tracker: shows a message as a toast; analytics events go to the log.
 */
public class Tracker {
    public static void show(int resId) {
        Toast.makeText(Utils.getApp(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void logEvent(String event) {
        Log.i("Tracker", "event " + event);
    }
}
