/*
 * Reads the width and height in pixels from the context's resources' current display metrics.
 */
package com.elnovik.gpxzwz.twolistview.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
