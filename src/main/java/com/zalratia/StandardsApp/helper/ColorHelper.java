/*
 * Returns fixed, fully opaque colors as packed ARGB ints for drawing group borders.
 */
package com.zalratia.StandardsApp.helper;

import android.graphics.Color;

/**
 * Colors of the group borders, as color ints (see Group.getColorFromGroupNum).
 */
public class ColorHelper {

    public static int getNavyBlue() {
        // Color.rgb sets alpha to 255, so this returns 0xFF003366.
        return Color.rgb(0, 51, 102);
    }

    public static int getPink() {
        return Color.rgb(219, 68, 125);
    }

    public static int getTeal() {
        return Color.rgb(0, 128, 128);
    }

    public static int getBurgandy() {
        return Color.rgb(128, 0, 32);
    }

    public static int getBrown() {
        return Color.rgb(139, 90, 43);
    }

    public static int getPurple() {
        return Color.rgb(102, 51, 153);
    }

    public static int getMagenta() {
        return Color.rgb(190, 30, 140);
    }

    public static int getOrange() {
        // Each getter builds the int on every call, but equal calls give equal ints, so results
        // can be compared with ==.
        return Color.rgb(230, 126, 34);
    }
}
