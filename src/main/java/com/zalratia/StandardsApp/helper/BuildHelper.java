/*
 * Reads the public static boolean Constants.NGSS_VERSION by reflection, so a build whose Constants
 * lacks it, or holds a non-boolean, counts as non-NGSS and returns false.
 */
package com.zalratia.StandardsApp.helper;

import com.zalratia.StandardsApp.app.Constants;

import java.lang.reflect.Field;

public class BuildHelper {

    public static boolean buildingForNgss() {
        Class<Constants> c = Constants.class;
        boolean ngssBuild = false;
        try {
            Field f = c.getField("NGSS_VERSION");
            try {
                ngssBuild = f.getBoolean(null);
            } catch (IllegalArgumentException|IllegalAccessException e) {
            }

        } catch(NoSuchFieldException nsfe) {
        }
        return ngssBuild;
    }
}
