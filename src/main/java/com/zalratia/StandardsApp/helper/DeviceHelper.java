/*
 * Sorts the current device into one of three classes by its smallest screen width in dp. The three
 * checks never overlap, and together they cover every width.
 */
package com.zalratia.StandardsApp.helper;

import android.content.Context;

/**
 * Device classes by smallest screen width, matching the layout qualifiers: large tablets
 * (sw720dp and up) get the tablet layouts, small tablets (600 to 719dp) and phones the phone ones.
 */
public class DeviceHelper {

    private static final int LARGE_TABLET_MIN_WIDTH_DP = 720;
    private static final int SMALL_TABLET_MIN_WIDTH_DP = 600;

    public static boolean isLargeTablet(Context context) {
        return getSmallestWidthDp(context) >= LARGE_TABLET_MIN_WIDTH_DP;
    }

    public static boolean isSmallTablet(Context context) {
        int width = getSmallestWidthDp(context);
        // Example: widths of 600 and 719 are small tablets; 720 is not.
        return width >= SMALL_TABLET_MIN_WIDTH_DP && width < LARGE_TABLET_MIN_WIDTH_DP;
    }

    public static boolean isPhone(Context context) {
        return getSmallestWidthDp(context) < SMALL_TABLET_MIN_WIDTH_DP;
    }

    private static int getSmallestWidthDp(Context context) {
        // The smaller of the two screen sides, so rotating the device does not change its class.
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }
}
