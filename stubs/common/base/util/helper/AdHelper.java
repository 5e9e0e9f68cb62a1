package common.base.util.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's ad service: shows no ad.
 */
public class AdHelper {
    public static void show(Activity activity, int place) {
        Log.i("AdHelper", "no ad at place " + place);
    }

    public static void onNotificationClicked(Context context) {
        Log.i("AdHelper", "no ad for the notification click");
    }
}
