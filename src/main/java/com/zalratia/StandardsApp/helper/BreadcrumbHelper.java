/*
 * Holds two static counters that list screens read and update to walk back several screens in a
 * row.
 */
package com.zalratia.StandardsApp.helper;

/**
 * Counts for unwinding several list screens at once: desiredBacks is how many screens should go
 * back, curBacks how many already have. Each list screen that starts while curBacks is below
 * desiredBacks counts one and goes back.
 */
public class BreadcrumbHelper {

    /**
     * Both are static, so every screen shares them for the life of the process. Nothing here
     * resets them or keeps curBacks at or below desiredBacks.
     */
    private static int curBacks = 0;
    private static int desiredBacks = 0;

    public static int getCurBacks() {
        return curBacks;
    }

    public static void setCurBacks(int backs) {
        curBacks = backs;
    }

    public static int getDesiredBacks() {
        return desiredBacks;
    }

    public static void setDesiredBacks(int backs) {
        desiredBacks = backs;
    }
}
