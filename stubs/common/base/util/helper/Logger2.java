package common.base.util.helper;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the maker's common logger: writes its arguments to the Android log.
 */
public class Logger2 {
    public static void log(Object... args) {
        Log.d("Logger2", Arrays.deepToString(args));
    }
}
