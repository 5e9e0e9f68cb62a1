package core.common.app.util;

import android.util.Log;
import android.widget.Toast;

import c.b.a.a.j;

/**
 * Stand-in for the maker's tracker: shows a message as a toast; analytics events go to the log.
 */
public class Tracker {
    public static void show(int resId) {
        Toast.makeText(j.a(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void logEvent(String event) {
        Log.i("Tracker", "event " + event);
    }
}
