package com.common.base.util;

import android.content.res.Resources;

/**
 * Stand-in for the maker's density helper.
 */
public class DensityUtil {
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
